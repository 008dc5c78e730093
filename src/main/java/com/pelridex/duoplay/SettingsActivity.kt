/*
 * Shows the app settings: the activity sets a toolbar with Up enabled and places SettingsFragment
 * in the settings container. The fragment builds its screen from the preferences XML and attaches
 * a DelegatingTask as the change listener of the card_size_type list.
 */
package com.pelridex.duoplay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import app.tasks2.DelegatingTask

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // replace() clears any fragment already in the container, so a recreated activity holds
        // only one SettingsFragment.
        supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        supportActionBar?.title = "Configuración"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            // findPreference returns null when the XML has no preference with this key; the ?.
            // call then attaches no listener.
            var categoryPreference: ListPreference? =
                    preferenceScreen.findPreference("card_size_type")
            categoryPreference?.onPreferenceChangeListener = DelegatingTask(this)
        }
    }
}
