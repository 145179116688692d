/*
 * The first-launch screen offers two language buttons. Either button stores the choice in the
 * default shared preferences, opens MainActivity and finishes this screen. Finishing keeps back on
 * MainActivity from returning to the language choice.
 */
package com.zalsalor.tiktakbooom

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.zalsalor.tiktakbooom.utils.FIELD
import com.zalsalor.tiktakbooom.utils.Languages

import kotlinx.android.synthetic.main.activity_first_time_settings.*

class FirstTimeSettingsActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first_time_settings)

        englishButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseLanguage(Languages.ENGLISH)
            }
        })

        greekButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                chooseLanguage(Languages.GREEK)
            }
        })
    }

    private fun chooseLanguage(language: Languages) {
        // Once the "language" key is stored, WelcomeActivity goes straight to MainActivity, which
        // reads it back with Languages.valueOf.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(FIELD.LANGUAGE, language.name).apply()
        // The stored value is the enum's name, for example "GREEK". apply() updates the in-memory
        // preferences at once and writes to disk in the background, so MainActivity can already
        // read the key.
        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)
        finish()
    }
}
