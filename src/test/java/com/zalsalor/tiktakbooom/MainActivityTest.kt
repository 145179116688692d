/*
 * Checks the main screen right after setup: the what's-new dialog, the mode thumbnails and switch,
 * the level buttons and the rules and settings entries. opened() pops each started intent in turn
 * and asserts its target.
 */
package com.zalsalor.tiktakbooom

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * JUnit makes a new test instance for each test, so every test gets a freshly set-up
     * MainActivity.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
    }

    private fun opened(type: Class<out Activity>): Int {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // -1 marks an intent without a level; the rules and settings checks ignore it.
        return intent.getIntExtra("level", -1)
    }

    @Test
    fun whatsNewClosesOnItsButton() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is DialogWhatsNew && dialog.isShowing)

        (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the dismissal finish before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(dialog.isShowing)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun thumbnailsSwitchModeAndDimTheOther() {
        val bomb = activity.findViewById<ImageView>(R.id.bombThumbImageView)
        val dynamite = activity.findViewById<ImageView>(R.id.dynamiteThumbImageView)
        // Bomb mode is the starting choice: its thumbnail is fully opaque and dynamite's is at
        // half alpha.
        assertEquals(1.0f, bomb.alpha)
        assertEquals(0.5f, dynamite.alpha)

        // Tapping a thumbnail sets the switch (checked means dynamite) and swaps the two alphas.
        click(R.id.dynamiteThumbImageView)
        assertTrue(activity.findViewById<CompoundButton>(R.id.bombTypeSwitch).isChecked)
        assertEquals(0.5f, bomb.alpha)
        assertEquals(1.0f, dynamite.alpha)

        click(R.id.bombThumbImageView)
        assertFalse(activity.findViewById<CompoundButton>(R.id.bombTypeSwitch).isChecked)
        assertEquals(1.0f, bomb.alpha)
        assertEquals(0.5f, dynamite.alpha)
    }

    @Test
    fun levelButtonsOpenTheRoundOfTheChosenMode() {
        click(R.id.level2Button)
        // Levels are zero-based in the extra: the second button sends 1.
        assertEquals(1, opened(GameActivity::class.java))

        // Checking the switch moves the level buttons to GameCrazyActivity.
        activity.findViewById<CompoundButton>(R.id.bombTypeSwitch).isChecked = true
        click(R.id.level1Button)
        assertEquals(0, opened(GameCrazyActivity::class.java))
        click(R.id.level3Button)
        assertEquals(2, opened(GameCrazyActivity::class.java))
    }

    @Test
    fun iconsAndMenuOpenRulesAndSettings() {
        click(R.id.gameRulesImageView)
        opened(GameRulesActivity::class.java)
        val rules = Robolectric.buildActivity(GameRulesActivity::class.java).setup().get()
        // The layout's root, under android.R.id.content, is a container whose first child is the
        // rules text.
        val scroll = rules.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(rules.getString(R.string.game_rules), (scroll.getChildAt(0) as TextView).text.toString())

        click(R.id.settingsImageView)
        opened(SettingsActivity::class.java)
        // clickMenuItem returns true only if the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings))
        opened(SettingsActivity::class.java)
    }
}
