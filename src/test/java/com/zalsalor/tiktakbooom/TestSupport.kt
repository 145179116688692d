/*
 * Shared test helpers. waitFor lets timer-driven UI changes happen in real time; played reads
 * MediaManager's static sound pools through Robolectric's shadow.
 */
package com.zalsalor.tiktakbooom

import android.media.SoundPool
import android.os.Looper

import com.zalsalor.tiktakbooom.utils.MediaManager

import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs what the app's timers post to the main thread until the condition holds, for at most 5 s.
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 5000
    while (System.currentTimeMillis() < end) {
        // Runs every task posted to the main looper so far; the sleep below lets timer threads
        // post more.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) {
            return
        }
        Thread.sleep(20)
    }
    fail("condition not met within 5 s")
}

/**
 * Whether MediaManager played the raw resource in its pool "_soundPool" (effects) or
 * "_soundPoolLoop" (loops).
 */
fun played(pool: String, rawResource: Int): Boolean {
    // field.get(null) reads the pool as a static field of MediaManager.
    val field = MediaManager::class.java.getDeclaredField(pool)
    field.isAccessible = true
    // wasResourcePlayed is Robolectric's record of which raw resources were played through this
    // pool.
    return shadowOf(field.get(null) as SoundPool).wasResourcePlayed(rawResource)
}
