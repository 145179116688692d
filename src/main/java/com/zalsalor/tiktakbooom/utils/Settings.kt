/*
 * Keeps app-wide mutable settings, defaulting to Greek, sparks and vibration on.
 */
package com.zalsalor.tiktakbooom.utils

class Settings
{
    companion object
    {
        var language = Languages.GREEK
        var waitingSound = WaitingSounds.SPARKS
        var vibration = true
    }
}
