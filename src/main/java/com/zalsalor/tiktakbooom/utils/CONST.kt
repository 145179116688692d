/*
 * Declares an empty class whose companion object holds no members.
 */
package com.zalsalor.tiktakbooom.utils

class CONST {
    companion object
}
