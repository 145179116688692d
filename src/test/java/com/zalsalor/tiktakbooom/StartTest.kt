/*
 * Covers the launcher path. WelcomeActivity shows its splash, then opens MainActivity if a
 * language is stored, or FirstTimeSettingsActivity otherwise. Back on the splash opens nothing.
 * launch() runs the splash until it finishes and returns the intent it started. open() checks that
 * intent's target and builds that activity.
 */
package com.zalsalor.tiktakbooom

import android.app.Activity
import android.content.Intent
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.zalsalor.tiktakbooom.utils.Languages
import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.zalsalor.tiktakbooom.utils.WaitingSounds

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * These are the default preferences the app itself reads the stored language from.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(app)

    /** Starts WelcomeActivity from the launcher and returns the screen it opens after its splash. */
    private fun launch(): Intent {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelcomeActivity::class.java.name, launcher.component!!.className)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, launcher).setup().get()
        // The splash's timer starts the next screen, then finishes.
        waitFor { welcome.isFinishing }
        return shadowOf(app).nextStartedActivity
    }

    private fun <T : Activity> open(intent: Intent, type: Class<T>): T {
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun welcomeOpensMainScreenWhenALanguageIsStored() {
        // commit() writes synchronously, so the values are stored before the splash reads them.
        preferences.edit().putString("language", "ENGLISH").putString("waiting_sound", "CLOCK_2")
            .putBoolean("vibration", false).commit()
        // Settings starts with the other language, so ENGLISH afterwards proves it was loaded from
        // preferences.
        Settings.language = Languages.GREEK

        open(launch(), MainActivity::class.java)

        assertEquals(Languages.ENGLISH, Settings.language)
        assertEquals(WaitingSounds.CLOCK_2, Settings.waitingSound)
        assertEquals(false, Settings.vibration)
        assertTrue(ShadowDialog.getLatestDialog() is DialogWhatsNew)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // MainActivity must have created the shared MediaManager instance.
        assertNotNull(MediaManager.instance)
    }

    @Test
    fun firstLaunchAsksForTheLanguage() {
        // With no stored language, the splash must lead to the language screen.
        Settings.language = Languages.ENGLISH

        val firstTime: AppCompatActivity = open(launch(), FirstTimeSettingsActivity::class.java)
        firstTime.findViewById<Button>(R.id.greekButton).performClick()

        assertEquals("GREEK", preferences.getString("language", null))
        assertTrue(firstTime.isFinishing)
        open(shadowOf(app).nextStartedActivity, MainActivity::class.java)
        assertEquals(Languages.GREEK, Settings.language)
    }

    @Test
    fun backOnTheSplashOpensNothing() {
        // Built without the launcher intent, since only the splash's timer matters here.
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup()

        welcome.get().onBackPressed()
        welcome.pause().stop().destroy()

        // Gives the splash's timer 3.5 s of real time to fire, in case back had left it scheduled.
        Thread.sleep(3500)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
