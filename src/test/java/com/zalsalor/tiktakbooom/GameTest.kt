/*
 * Drives both round screens under Robolectric and checks them through their views, timers and
 * MediaManager's sound pools. The tests cover the drawn warning moments, the warning state, the
 * explosion followed by play again, and leaving with back. Every round is built through round(),
 * which records its controller so that @After can shut it down. Time moves on in two ways. The
 * first warning task can be run directly through reflection. Otherwise waitFor idles the main
 * looper while the rounds' own timer threads post to it.
 */
package com.zalsalor.tiktakbooom

import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView

import com.zalsalor.tiktakbooom.utils.Languages
import com.zalsalor.tiktakbooom.utils.Letters
import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.zalsalor.tiktakbooom.utils.WaitingSounds

import java.time.Duration
import java.util.TimerTask

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class GameTest {

    /**
     * These controllers are pause/stop/destroyed after each test, so a round's timers do not keep
     * firing into the next test.
     */
    private val rounds = mutableListOf<ActivityController<out GameCrazyActivity>>()

    @Before
    fun resetSounds() {
        // MediaManager is reached through a shared instance; clearing it before each test keeps
        // one test's sound setup from carrying into the next.
        MediaManager.setInstance(null)
    }

    @After
    fun endRounds() {
        rounds.forEach { it.pause().stop().destroy() }
    }

    private fun <T : GameCrazyActivity> round(type: Class<T>, level: Int): T {
        // setup() runs create, start and resume, so the round and its timers are live when the
        // activity is returned.
        val intent = Intent(RuntimeEnvironment.getApplication(), type).putExtra("level", level)
        val controller = Robolectric.buildActivity(type, intent).setup()
        rounds.add(controller)
        return controller.get()
    }

    private fun GameCrazyActivity.visibility(id: Int): Int {
        return findViewById<View>(id).visibility
    }

    /** Runs the first warning as its timer does at the first drawn moment. */
    private fun GameCrazyActivity.startFirstWarning() {
        // The field is looked up on GameCrazyActivity itself, because getDeclaredField does not
        // search superclasses; this lets the helper work on a GameActivity too.
        val warning = GameCrazyActivity::class.java.getDeclaredField("speedingTimerTask1")
        warning.isAccessible = true
        (warning.get(this) as TimerTask).run()
    }

    @Test
    fun dynamiteRoundShowsLettersOfItsLevelAndWarns() {
        Settings.language = Languages.GREEK
        Settings.waitingSound = WaitingSounds.CLOCK_2
        val activity = round(GameCrazyActivity::class.java, 2)

        val letters = activity.findViewById<TextView>(R.id.lettersTextView).text.toString()
        // Level 2 in Greek must pick its letters from Letters.letters[GREEK.ordinal][2].
        assertTrue(letters in Letters.letters[Languages.GREEK.ordinal][2])
        // CLOCK_2 maps to the ticking_clock resource, played on the looping pool.
        assertTrue(played("_soundPoolLoop", R.raw.ticking_clock))

        activity.startFirstWarning()
        val clock = activity.findViewById<TextView>(R.id.bombClockTextView)
        // The warning state is reached once the clock reads 00:00:00. At that point the alert
        // image, the siren loop and the red clock colour must all be present.
        waitFor { clock.text.toString() == "00:00:00" }
        assertEquals(View.VISIBLE, activity.visibility(R.id.timeEndingAlertImageView))
        assertTrue(played("_soundPoolLoop", R.raw.siren1))
        assertEquals(activity.getColor(android.R.color.holo_red_light), clock.currentTextColor)
    }

    @Test
    fun drawnMomentsKeepTheirRules() {
        val dynamite = round(GameCrazyActivity::class.java, 0)
        val bomb = round(GameActivity::class.java, 0)
        val counts = mutableSetOf<Int>()
        // 300 draws make it very likely that all three moment counts appear. Each draw must keep
        // its moments at 10000 ms or later, before 70000 ms, and at least 10000 ms apart. For
        // example, three moments force the first below 50000, since the last is at least first +
        // 20000 and under 70000.
        repeat(300) {
            dynamite.initRandomTimes()
            bomb.initRandomTimes()
            assertEquals(1, bomb.random_times.size)
            assertTrue(bomb.random_times[0]!! in 10000 until 70000)
            val times = dynamite.random_times.map { it!! }
            counts.add(times.size)
            assertTrue(times[0] >= 10000 && times.last() < 70000)
            times.zipWithNext().forEach { (before, after) -> assertTrue(after - before >= 10000) }
        }
        assertEquals(setOf(1, 2, 3), counts)
    }

    @Test
    fun explosionEndsTheRoundAndPlayAgainStartsANewOne() {
        // With vibration off, the explosion must leave the vibrator at 0 ms. After play again with
        // vibration on, it must reach 1500 ms.
        Settings.vibration = false
        val activity = round(GameActivity::class.java, 0)
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))

        activity.showExplosion()

        assertEquals(View.INVISIBLE, activity.visibility(R.id.bombImageView))
        assertEquals(View.INVISIBLE, activity.visibility(R.id.bombClockTextView))
        assertEquals(View.VISIBLE, activity.visibility(R.id.damageImageView))
        assertTrue(played("_soundPool", R.raw.explode))
        assertEquals(0L, vibrator.milliseconds)
        // The letters disappear only after a delay; 400 ms of looper time is enough for that step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.GONE, activity.visibility(R.id.lettersTextView))
        waitFor { activity.visibility(R.id.playAgainImageView) == View.VISIBLE }
        val frame = activity.findViewById<ImageView>(R.id.photoFrameImageView)
        assertTrue(shadowOf(frame).animations.last() is RotateAnimation)

        Settings.vibration = true
        activity.findViewById<ImageView>(R.id.playAgainImageView).performClick()

        assertEquals(View.GONE, activity.visibility(R.id.playAgainImageView))
        assertEquals(View.VISIBLE, activity.visibility(R.id.bombImageView))
        assertEquals(View.VISIBLE, activity.visibility(R.id.lettersTextView))
        // A non-null explosionTimer shows that play again scheduled a new explosion.
        assertNotNull(activity.explosionTimer)
        activity.showExplosion()
        assertEquals(1500L, vibrator.milliseconds)
    }

    @Test
    fun backStopsTheRoundAndClosesTheScreen() {
        Settings.waitingSound = WaitingSounds.SPARKS
        val activity = round(GameCrazyActivity::class.java, 1)
        // Back during the first of two warnings, while the end of its blink is pending.
        activity.random_times = arrayOf(20000, 45000)
        activity.startFirstWarning()
        // clockBlinking is polled until the blink is actually under way before back is pressed.
        waitFor { activity.clockBlinking }

        activity.findViewById<ImageView>(R.id.backImageView).performClick()

        assertTrue(played("_soundPool", R.raw.button))
        assertTrue(activity.isFinishing)
        // Back must null all three timers.
        assertNull(activity.explosionTimer)
        assertNull(activity.clockNumbersTimer)
        assertNull(activity.speedingTimer)
        // The blink's end would start the waiting sound again.
        Settings.waitingSound = WaitingSounds.CLOCK_1
        // The sleep waits past the blink's length (SPEEDING_TIME) in real time. The new sound
        // setting would then show up as tick_tock in the loop pool.
        Thread.sleep(activity.SPEEDING_TIME + 500L)
        assertFalse(played("_soundPoolLoop", R.raw.tick_tock))
    }
}
