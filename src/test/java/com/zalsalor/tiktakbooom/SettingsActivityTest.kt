/*
 * Changes two preferences in SettingsActivity's fragment, leaves with the back icon and expects
 * both values in Settings afterwards.
 */
package com.zalsalor.tiktakbooom

import android.widget.ImageView

import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat

import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.zalsalor.tiktakbooom.utils.WaitingSounds

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    @Test
    fun leavingPutsTheChosenValuesIntoSettings() {
        MediaManager.setInstance(null)
        // The starting values differ from the ones chosen below, so the asserts can only pass if
        // the new choices were copied.
        Settings.waitingSound = WaitingSounds.SPARKS
        Settings.vibration = true
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val activity = controller.get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat

        fragment.findPreference<ListPreference>("waiting_sound")!!.value = "CLOCK_1"
        // Clicking the switch flips vibration from the stored true to false.
        fragment.findPreference<SwitchPreferenceCompat>("vibration")!!.performClick()
        activity.findViewById<ImageView>(R.id.backImageView).performClick()

        assertTrue(played("_soundPool", R.raw.button))
        assertTrue(activity.isFinishing)
        // The asserts come after destroy, so they hold whether the back click or the lifecycle
        // copies the values into Settings.
        controller.pause().stop().destroy()
        assertEquals(WaitingSounds.CLOCK_1, Settings.waitingSound)
        assertFalse(Settings.vibration)
    }
}
