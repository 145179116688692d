/*
 * Shows a splash screen for three seconds and then moves on. It opens MainActivity if a language
 * has ever been saved and FirstTimeSettingsActivity if not, then finishes itself. Destroying the
 * activity cancels the timer.
 */
package com.zalsalor.tiktakbooom

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.zalsalor.tiktakbooom.utils.FIELD

import java.util.Timer
import java.util.TimerTask

class WelcomeActivity : AppCompatActivity() {

    /**
     * Kept as a field so that onDestroy can cancel it.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)

        timer = Timer()
        timerTask = object : TimerTask() {
            // run executes on the Timer's background thread, so startActivity and finish are
            // called from that thread.
            override fun run() {
                // A saved language key is taken as the sign that first-time setup has been done.
                val intent = if (PreferenceManager.getDefaultSharedPreferences(this@WelcomeActivity).contains(FIELD.LANGUAGE)) {
                    Intent(this@WelcomeActivity, MainActivity::class.java)
                } else {
                    Intent(this@WelcomeActivity, FirstTimeSettingsActivity::class.java)
                }
                startActivity(intent)
                finish()
            }
        }
        // The task runs once, 3000 ms after scheduling.
        timer!!.schedule(timerTask!!, 3000)
    }

    override fun onDestroy() {
        // Leaving the splash early drops the pending task, and the Timer's thread ends either way.
        timer?.cancel()
        super.onDestroy()
    }
}
