/*
 * Holds string key constants for language, level, waiting sound and vibration.
 */
package com.zalsalor.tiktakbooom.utils

class FIELD
{
    companion object
    {
        const val LANGUAGE = "language"
        const val LEVEL = "level"
        const val WAITING_SOUND = "waiting_sound"
        const val VIBRATION = "vibration"
    }
}
