/*
 * Runs one round of a bomb game: a random letter group for the chosen level appears beside a bomb
 * whose clock flickers random digits, then the clock blinks red with an alert one to three times,
 * and the bomb explodes when the last alert ends. Three java.util.Timer objects drive the round on
 * background threads and pass UI work back through handler or runOnUiThread; they share
 * random_times, current_index and clockBlinking. startTimer must run before stopGame, because it
 * creates the tasks that stopGame cancels. An interstitial ad sits between rounds and before
 * leaving, and backPressed decides what follows when it closes.
 */
package com.zalsalor.tiktakbooom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.drawable.AnimationDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zalsalor.tiktakbooom.utils.FIELD
import com.zalsalor.tiktakbooom.utils.Letters
import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds

import java.util.Timer
import java.util.TimerTask

import kotlin.random.Random

/**
 * warningCount is the one member here declared open, so a subclass can change how many warnings a
 * round has.
 */
open class GameCrazyActivity : AppCompatActivity()
{
    /**
     * Created while the activity is constructed on the main thread, so every Runnable posted to it
     * from a timer thread runs on the main thread, where views may be touched.
     */
    internal val handler = Handler()

    /**
     * Each startTimer call replaces the explosion, clock and warning timers with fresh Timer
     * objects, and they are set to null once cancelled, which is why they are nullable and read
     * with ?. or !!.
     */
    internal var explosionTimer: Timer? = null
    private lateinit var timerTask: TimerTask
    internal var clockNumbersTimer: Timer?  = null
    internal var speedingTimer: Timer?  = null
    private lateinit var mInterstitialAd: InterstitialAd
    private lateinit var explosionAnimation: AnimationDrawable
    internal var photoFrameTimer: Timer?  = null
    /**
     * Set only by onBackPressed; onAdClosed reads it to choose between finishing the screen and
     * starting another round.
     */
    private var backPressed = false

    /**
     * All four durations are in milliseconds: warnings start between INIT_TIME and MAX_TIME, at
     * least BETWEEN_TIME apart, and each one lasts SPEEDING_TIME.
     */
    private val MAX_TIME = 70 * 1000
    private val BETWEEN_TIME = 10 * 1000
    private val INIT_TIME = 10 * 1000
    internal val SPEEDING_TIME = 5 * 1000
    /**
     * Planned start offsets of the warnings in ms, in ascending order; it holds a single 0 only
     * until initRandomTimes replaces it.
     */
    internal var random_times = arrayOf<Int?>(0)
    /**
     * Index into random_times of the warning that is running or due next; it reaches
     * random_times.size once the last warning has ended.
     */
    internal var current_index = 0
    /**
     * While true, the clock task shows a blinking red 00:00:00 instead of random green digits.
     */
    internal var clockBlinking = false

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_crazy)

        /* Explosion */
        val explosionImageView = findViewById<ImageView>(R.id.explosionImageView)
        explosionImageView.setBackgroundResource(R.drawable.explosion)
        // The frame animation is kept so that newGame can stop it and showExplosion can start it.
        explosionAnimation = explosionImageView.background as AnimationDrawable

        /* Setup buttons */
        setupListeners()

        /* Google mobile adds */
        MobileAds.initialize(this) {}

        // Banner ad request; the listed test devices receive test ads instead of live ones.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("36DE7866EC5AF247AADFEFF0D8C9E716").addTestDevice("6512FE41AA526D8654F33D3CFABCCC8F").build()
        val mAdView = findViewById<AdView>(R.id.adView)
        mAdView.loadAd(adRequest)

        /* Interstitial mobile add */
        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        // Closing the ad carries out what the user chose before it was shown: leave the screen
        // after a back press, otherwise start the next round.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                if(backPressed){
                    finish()
                }else{
                    newGame()
                }
            }
        }

        /* Initialize new game */
        newGame()
    }

    private fun requestNewInterstitial() {
        // Loads the next interstitial; callers show it only if isLoaded is true by then, and
        // otherwise go on without an ad.
        val adRequest = AdRequest.Builder().addTestDevice("36DE7866EC5AF247AADFEFF0D8C9E716").addTestDevice("6512FE41AA526D8654F33D3CFABCCC8F").build()
        mInterstitialAd.loadAd(adRequest)
    }

    /**
     * Resets the views left by a previous explosion, picks new letters and starts fresh timers; it
     * runs from onCreate, from the play-again button when no ad is ready, and after an ad closes.
     */
    private fun newGame(){
        /* Init values */
        current_index = 0

        /* Play again image view */
        findViewById<ImageView>(R.id.playAgainImageView).visibility = View.GONE

        /* Time ending alert image view */
        clockBlinking=false
        findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.GONE

        /* Clock image view */
        findViewById<TextView>(R.id.bombClockTextView).visibility = View.VISIBLE

        /* Individual bomb image view */
        findViewById<ImageView>(R.id.bombImageView).visibility = View.VISIBLE

        /* Damage image view */
        findViewById<ImageView>(R.id.damageImageView).visibility = View.GONE

        /* Photo frame image view */
        findViewById<ImageView>(R.id.photoFrameImageView).animation?.reset()
        // rotatePhotoFrame left an endlessly repeating rotation on the frame, so the rotation is
        // reset, cancelled and detached before the next round.
        findViewById<ImageView>(R.id.photoFrameImageView).animation?.cancel()
        findViewById<ImageView>(R.id.photoFrameImageView).animation = null

        /* Explosion */
        explosionAnimation.stop()

        /* Init letters */
        initLetters()

        /* Sparks sound */
        with (MediaManager.instance!!) {
            playSparks()
        }

        /* Initialize explosion timer */
        startTimer()

        // Loading at the start of a round gives the ad time to be ready when the round ends or the
        // user presses back.
        requestNewInterstitial()
    }

    private fun initLetters(){
        // The launching intent must carry extras; a missing LEVEL key reads as 0 through
        // Bundle.getInt.
        val extras = intent.extras!!
        val level = extras.getInt(FIELD.LEVEL)
        // nextInt excludes its upper bound, so the index stays inside the list for the current
        // language and level as long as that list is not empty.
        val randomIndex = Random.nextInt(0, Letters.letters[Settings.language.ordinal][level].size)
        findViewById<TextView>(R.id.lettersTextView).text = Letters.letters[Settings.language.ordinal][level][randomIndex]
        // Alpha returns to 1 because showExplosion fades the letters to 0 and removes them from
        // the layout.
        findViewById<TextView>(R.id.lettersTextView).alpha = 1.0f
        findViewById<TextView>(R.id.lettersTextView).visibility = View.VISIBLE
    }

    private fun setupListeners(){
        findViewById<ImageView>(R.id.backImageView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?)
            {
                MediaManager.instance!!.playButton()
                // Goes through the back-key path, so the on-screen back button gets the same
                // ad-then-finish handling.
                onBackPressed()
            }
        })

        findViewById<ImageView>(R.id.playAgainImageView).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?)
            {
                MediaManager.instance!!.playButton()
                // With an ad ready, the next round starts from onAdClosed after the ad is
                // dismissed, since backPressed is still false; without one the round restarts at
                // once.
                mInterstitialAd.let {
                    if (it.isLoaded) {
                        it.show()
                    } else {
                        newGame()
                    }
                }
            }
        })
    }

    /*Init timer*/
    private fun startTimer() {
        // Order matters: the task objects must exist before scheduling, and random_times must be
        // filled before the delays below are computed from it.
        explosionTimer = Timer()
        clockNumbersTimer = Timer()
        speedingTimer = Timer()
        initializeTimerTask()
        initRandomTimes()
        initializeSpeedingTimerTask()
        // The bomb goes off when the last warning ends. Warning k starts at random_times[k] plus
        // one SPEEDING_TIME for each earlier warning, because each chained delay is counted from
        // the end of the previous warning. For [15000, 40000], the first warning runs from 15000
        // to 20000, and the second starts at 20000 + 25000 = 45000 and ends at 50000, which equals
        // 40000 + 5000 × 2.
        explosionTimer!!.schedule(timerTask, (random_times[random_times.size - 1]!! + (SPEEDING_TIME * random_times.size)).toLong(), 10000)
        // Only the first warning is scheduled here; each warning task schedules the next one
        // itself.
        speedingTimer!!.schedule(speedingTimerTask1, random_times[current_index]!!.toLong())
        // Every 500 ms the clock either shows new green digits or, during a warning, toggles the
        // red 00:00:00 between visible and gone, so it blinks once per second.
        clockNumbersTimer!!.schedule(object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        if (!clockBlinking) {
                            findViewById<TextView>(R.id.bombClockTextView).text = randomClock()
                            findViewById<TextView>(R.id.bombClockTextView).setTextColor(resources.getColor(android.R.color.holo_green_light))
                            findViewById<TextView>(R.id.bombClockTextView).visibility = View.VISIBLE
                        }else{
                            findViewById<TextView>(R.id.bombClockTextView).text = "00:00:00"
                            findViewById<TextView>(R.id.bombClockTextView).setTextColor(resources.getColor(android.R.color.holo_red_light))
                            findViewById<TextView>(R.id.bombClockTextView).visibility = if(findViewById<TextView>(R.id.bombClockTextView).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                        }
                    }
                })
            }
        }, 0, 500)
    }

    /*Stop timer*/
    private fun stopTimerTask(v: View) {
        if (explosionTimer != null) {
            explosionTimer!!.cancel()
            explosionTimer = null
        }
    }

    /*Initialize timer task*/
    private fun initializeTimerTask() {
        // On the main thread it cancels its own repeating schedule and the explosion and clock
        // timers, nulls them so stopGame skips them, and then shows the explosion.
        timerTask = object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        timerTask.cancel()
                        explosionTimer?.let {
                            it.cancel()
                        }
                        clockNumbersTimer?.let {
                            it.cancel()
                        }
                        explosionTimer = null
                        clockNumbersTimer = null
                        showExplosion()
                    }
                })
            }
        }
    }

    /*Initialize speeding timer task*/
    private lateinit var speedingTimerTask1: TimerTask
    private lateinit var speedingTimerTask2: TimerTask
    private lateinit var speedingTimerTask3: TimerTask

    /**
     * Builds three warning tasks that chain in order. Each one turns on the blinking clock and the
     * alert and plays the time-ending sound. After SPEEDING_TIME it advances current_index and
     * either schedules the next task or, after the last warning, stops the sound and the warning
     * timer. A TimerTask can be scheduled only once, so three separate objects are needed, and at
     * most three warnings can chain.
     */
    private fun initializeSpeedingTimerTask() {
        speedingTimerTask1 = object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        clockBlinking = true
                        this@GameCrazyActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.VISIBLE
                            }
                        })
                        MediaManager.instance!!.playTimeEnding()
                        // This end-of-warning task runs on the timer thread, not through handler,
                        // so its view changes go through runOnUiThread.
                        speedingTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                current_index = current_index + 1
                                clockBlinking = false
                                // With two warnings, current_index becomes 1 after the first,
                                // which is below 2, so the second task is scheduled; after the
                                // second it becomes 2, and the else branch ends the chain.
                                if (current_index < random_times.size) {
                                    this@GameCrazyActivity.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.INVISIBLE
                                        }
                                    })
                                    MediaManager.instance!!.playSparks()
                                    speedingTimerTask1.cancel()
                                    // The delay is the gap between the two planned moments,
                                    // counted from the end of this warning, which shifts every
                                    // later warning by SPEEDING_TIME.
                                    speedingTimer?.schedule(speedingTimerTask2, random_times[current_index]!! - random_times[current_index - 1]!!.toLong())
                                } else {
                                    // No warning is left, so the sound stops and the warning timer
                                    // is dropped; the explosion timer is due at about this same
                                    // moment.
                                    MediaManager.instance?.stop()
                                    speedingTimer?.let {
                                        it.cancel()
                                    }
                                    speedingTimer = null
                                }
                            }
                        }, SPEEDING_TIME.toLong())
                    }
                })
            }
        }

        speedingTimerTask2 = object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        clockBlinking = true
                        this@GameCrazyActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.VISIBLE
                            }
                        })
                        MediaManager.instance!!.playTimeEnding()
                        speedingTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                current_index = current_index + 1
                                clockBlinking = false
                                if (current_index < random_times.size) {
                                    this@GameCrazyActivity.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.INVISIBLE
                                        }
                                    })
                                    MediaManager.instance!!.playSparks()
                                    speedingTimerTask2.cancel()
                                    // Same pattern as the first task, here chaining into the third
                                    // warning.
                                    speedingTimer?.schedule(speedingTimerTask3, random_times[current_index]!! - random_times[current_index - 1]!!.toLong())
                                } else {
                                    MediaManager.instance?.stop()
                                    speedingTimer?.let {
                                        it.cancel()
                                    }
                                    speedingTimer = null
                                }
                            }
                        }, SPEEDING_TIME.toLong())
                    }
                })
            }
        }

        speedingTimerTask3 = object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        clockBlinking = true
                        this@GameCrazyActivity.runOnUiThread(object : Runnable {
                            override fun run() {
                                findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.VISIBLE
                            }
                        })
                        MediaManager.instance!!.playTimeEnding()
                        // The third task ends the chain without checking current_index, since no
                        // fourth warning exists.
                        speedingTimer?.schedule(object : TimerTask() {
                            override fun run() {
                                current_index = current_index + 1
                                clockBlinking = false
                                this@GameCrazyActivity.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.INVISIBLE
                                    }
                                })
                                MediaManager.instance?.stop()
                                speedingTimerTask3.cancel()
                                speedingTimer?.let {
                                    it.cancel()
                                }
                                speedingTimer = null
                            }
                        }, SPEEDING_TIME.toLong())
                    }
                })
            }
        }
    }

    /* Random moments (1 to 3) at which the clock starts blinking */
    internal fun initRandomTimes(){
        // The exclusive upper bound of nextInt keeps every later moment at least BETWEEN_TIME
        // after the one before it. With three warnings, t0 falls below 35000 or about 23333,
        // depending on the inner draw; t1 falls in [t0+10000, 50000) and t2 in [t1+10000, 60000).
        // The largest t0, 34999, still leaves t1 a non-empty range. warningCount must return 1, 2
        // or 3, since other sizes leave slots null or the array empty, and startTimer reads them
        // with !!.
        random_times = arrayOfNulls(warningCount())

        when(random_times.size){
            1 -> {
                random_times[0] = Random.nextInt(INIT_TIME, MAX_TIME)
            }
            2 -> {
                random_times[0] = Random.nextInt(INIT_TIME, MAX_TIME-BETWEEN_TIME*2)
                random_times[1] = Random.nextInt(random_times[0]!!+BETWEEN_TIME, MAX_TIME-BETWEEN_TIME)
            }
            3 -> {
                random_times[0] = Random.nextInt(INIT_TIME, MAX_TIME/(Random.nextInt(2,4)))
                random_times[1] = Random.nextInt(random_times[0]!!+BETWEEN_TIME, MAX_TIME-BETWEEN_TIME*2)
                random_times[2] = Random.nextInt(random_times[1]!!+BETWEEN_TIME, MAX_TIME-BETWEEN_TIME)
            }
        }
    }

    /* How many moments the clock blinks at: dynamite warns one to three times */
    internal open fun warningCount(): Int {
        // The upper bound is excluded, so the result is 1, 2 or 3, each equally likely.
        return Random.nextInt(1, 4)
    }

    /**
     * Builds three colon-separated two-digit fields. Each field draws 0 to 58, and every digit 1
     * in it is replaced by one digit drawn from 2 to 8, so the clock never shows a 1. For example,
     * 11 with a draw of 5 becomes 55, and 7 becomes 07 after padding.
     */
    internal fun randomClock(): String{
        var ret = ""
        for(i in 0..1){
            ret += Random.nextInt(0, 59).toString().replace("1", Random.nextInt(2,9).toString()).padStart(2, '0') + ":"
        }
        ret += Random.nextInt(0, 59).toString().replace("1", Random.nextInt(2,9).toString()).padStart(2, '0')
        return ret
    }

    /*Show explosion*/
    internal fun showExplosion() {
        // Hides the bomb, clock and alert, shows the damage image and the explosion frames, plays
        // the explosion sound and vibrates if enabled. It also fades out the letters and, one
        // second later, starts the frame rotation that offers play again.
        MediaManager.instance?.release()
        findViewById<ImageView>(R.id.timeEndingAlertImageView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.bombImageView).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.bombClockTextView).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.damageImageView).visibility = View.VISIBLE
        explosionAnimation.start()
        with (MediaManager.instance!!) {
            playExplosion()
        }
        /* Vibrations */
        if(Settings.vibration) {
            val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
            // VibrationEffect exists only from API 26; older versions use the millisecond
            // overload.
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(1500, VibrationEffect.DEFAULT_AMPLITUDE))
            } else vibrator.vibrate(500)
        }
        // The letters fade over 300 ms and are then removed from the layout; initLetters restores
        // their alpha and visibility.
        findViewById<TextView>(R.id.lettersTextView).animate().setDuration(300).alpha(0f).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                findViewById<TextView>(R.id.lettersTextView).visibility = View.GONE
            }
        })
        photoFrameTimer = Timer()
        // Scheduled with a 10 s period, but the first run, after 1000 ms, cancels both the task
        // and the timer before rotating the frame, so it acts only once.
        photoFrameTimer!!.schedule(object : TimerTask() {
            override fun run() {
                handler.post(object : Runnable {
                    override fun run() {
                        // This cancel() resolves to the enclosing TimerTask, since Runnable has no
                        // such method.
                        cancel()
                        photoFrameTimer!!.cancel()
                        photoFrameTimer = null
                        rotatePhotoFrame()
                    }
                })
            }
        }, 1000, 10000)
    }

    internal fun rotatePhotoFrame() {
        // The rotation loops until newGame clears it; the play-again button becomes visible only
        // at this point.
        val rotate = AnimationUtils.loadAnimation(this, R.anim.photo_frame_rotate)
        rotate.repeatCount = Animation.INFINITE
        findViewById<ImageView>(R.id.photoFrameImageView).startAnimation(rotate)
        rotate.repeatCount = 0
        findViewById<ImageView>(R.id.playAgainImageView).visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        // Set before the ad is shown, so that onAdClosed finishes the activity instead of starting
        // a round.
        backPressed = true
        mInterstitialAd.let {
            if (it.isLoaded) {
                // The timers and sound stop so the round does not go on behind the ad; without an
                // ad the activity is left directly, and onDestroy stops them.
                stopGame()
                it.show()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun stopGame(){
        // The four tasks are lateinit, so this call requires startTimer to have run, which newGame
        // in onCreate ensures. Each timer is also nulled, so later ?. calls skip it.
        timerTask.cancel()
        speedingTimerTask1.cancel()
        speedingTimerTask2.cancel()
        speedingTimerTask3.cancel()
        speedingTimer?.let {
            it.cancel()
            speedingTimer = null
        }
        explosionTimer?.let {
            it.cancel()
            explosionTimer = null
        }
        clockNumbersTimer?.let {
            it.cancel()
            clockNumbersTimer = null
        }
        photoFrameTimer?.let {
            it.cancel()
            photoFrameTimer = null
        }
        MediaManager.instance!!.stop()
    }

    override fun onDestroy() {
        // Stops every timer and the sound before the activity goes away, so no timer keeps firing
        // afterwards.
        stopGame()
        super.onDestroy()
    }
}
