/*
 * Sets up the home screen. It copies the saved language, waiting sound and vibration choices from
 * the default shared preferences into Settings, wires the buttons and loads a banner ad. Each
 * level button starts GameCrazyActivity when bombTypeSwitch is checked and GameActivity when it is
 * not, and passes the level read from the button's tag. Tapping the bomb or dynamite thumbnail
 * sets the switch, and the switch's listener dims the type that is not selected. The options menu
 * and the gear image both open SettingsActivity.
 */
package com.zalsalor.tiktakbooom

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CompoundButton

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager

import com.zalsalor.tiktakbooom.utils.FIELD
import com.zalsalor.tiktakbooom.utils.Languages
import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.zalsalor.tiktakbooom.utils.WaitingSounds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        // If the key is missing, getString returns the given default. valueOf throws
        // IllegalArgumentException if the stored text is not the name of a Languages constant, and
        // the same holds for WaitingSounds below.
        val languageString = sharedPreferences.getString(FIELD.LANGUAGE, Languages.ENGLISH.name)!!
        Settings.language = Languages.valueOf(languageString)

        val waitingSoundString = sharedPreferences.getString(FIELD.WAITING_SOUND, WaitingSounds.SPARKS.name)!!
        Settings.waitingSound = WaitingSounds.valueOf(waitingSoundString)

        // Vibration is on when it has never been saved.
        Settings.vibration = sharedPreferences.getBoolean(FIELD.VIBRATION, true)

        setupListeners()

        // The completion callback is empty, so the ad load below does not wait for initialization.
        MobileAds.initialize(this) { }

        val adView = findViewById<AdView>(R.id.adView)
        // Devices whose ids are passed to addTestDevice receive test ads instead of live ones.
        val adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("36DE7866EC5AF247AADFEFF0D8C9E716")
                .addTestDevice("6512FE41AA526D8654F33D3CFABCCC8F")
                .build()
        adView.loadAd(adRequest)

        // The result of MediaManager.instance is read and thrown away. SettingsActivity later
        // calls this accessor with !!.
        MediaManager.instance
    }

    private fun setupListeners() {
        val mainButtonsClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Checked means the dynamite type is selected, which opens the crazy game.
                val intent = if (bombTypeSwitch.isChecked) {
                    Intent(this@MainActivity, GameCrazyActivity::class.java)
                } else {
                    Intent(this@MainActivity, GameActivity::class.java)
                }
                // The tag must be a String holding an integer, so a tag of "2" puts LEVEL 2 in the
                // intent. Any other tag type throws ClassCastException, and text that is not a
                // number throws NumberFormatException.
                intent.putExtra(FIELD.LEVEL, Integer.parseInt(v.tag as String))
                startActivity(intent)
            }
        }
        // The three level buttons share one listener and differ only by their tags.
        level1Button.setOnClickListener(mainButtonsClickListener)
        level2Button.setOnClickListener(mainButtonsClickListener)
        level3Button.setOnClickListener(mainButtonsClickListener)

        gameRulesImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MainActivity, GameRulesActivity::class.java)
                startActivity(intent)
            }
        })

        settingsImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@MainActivity, SettingsActivity::class.java)
                startActivity(intent)
            }
        })

        bombThumbImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Changing isChecked here fires the switch listener below, which updates both
                // alphas.
                bombTypeSwitch.isChecked = false
            }
        })

        dynamiteThumbImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                bombTypeSwitch.isChecked = true
            }
        })

        bombTypeSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(v: CompoundButton, isChecked: Boolean) {
                // The selected type is drawn at full opacity and the other at half.
                if (isChecked) {
                    dynamiteThumbImageView.alpha = 1.0f
                    bombThumbImageView.alpha = 0.5f
                } else {
                    dynamiteThumbImageView.alpha = 0.5f
                    bombThumbImageView.alpha = 1.0f
                }
            }
        })
        // The listener is registered first, so this assignment goes through it whenever it changes
        // the state. Each creation therefore starts on the bomb type.
        bombTypeSwitch.isChecked = false

        //Show what's new
        DialogWhatsNew(this).show()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only action_settings is handled here. Every other item goes to the superclass.
        return when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
