/*
 * Hosts a preference fragment built from root_preferences. When the activity is destroyed, it
 * reads the language, waiting sound and vibration preferences back into Settings, using the same
 * keys and defaults as MainActivity, so edits made here take effect for the rest of the app.
 */
package com.zalsalor.tiktakbooom

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import com.zalsalor.tiktakbooom.utils.FIELD
import com.zalsalor.tiktakbooom.utils.Languages
import com.zalsalor.tiktakbooom.utils.MediaManager
import com.zalsalor.tiktakbooom.utils.Settings
import com.zalsalor.tiktakbooom.utils.WaitingSounds

import kotlinx.android.synthetic.main.activity_settings.*

class SettingsActivity : AppCompatActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // replace puts the fragment into the R.id.settings container and drops any fragment
        // already there.
        supportFragmentManager.beginTransaction().replace(R.id.settings, SettingsFragment()).commit()

        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The !! throws if instance returns null.
                MediaManager.instance!!.playButton()
                // The back image plays the button sound and then behaves like the system back key.
                onBackPressed()
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish() ends the activity, which leads to onDestroy and the refresh of Settings.
        finish()
    }

    override fun onDestroy() {
        // Preference edits are already saved by the fragment, so reading them here picks up
        // whatever the user changed. The conversions can throw in the same ways as in
        // MainActivity.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        val languageString = sharedPreferences.getString(FIELD.LANGUAGE, Languages.ENGLISH.name)!!
        Settings.language = Languages.valueOf(languageString)

        val waitingSoundString = sharedPreferences.getString(FIELD.WAITING_SOUND, WaitingSounds.SPARKS.name)!!
        Settings.waitingSound = WaitingSounds.valueOf(waitingSoundString)

        Settings.vibration = sharedPreferences.getBoolean(FIELD.VIBRATION, true)

        super.onDestroy()
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // A null rootKey shows the whole preference hierarchy from the XML.
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }
    }
}
