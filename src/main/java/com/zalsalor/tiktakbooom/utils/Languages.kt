/*
 * Lists the two languages that Settings.language can hold.
 */
package com.zalsalor.tiktakbooom.utils

enum class Languages { ENGLISH, GREEK }
