/*
 * Hosts the settings screen: the activity applies locale and theme around inflating its layout,
 * then places SettingsFragment in the settings container. The fragment builds its preference tree
 * from XML and routes clicks on the action preferences to handlers that open an in-app page, an
 * email or the store listing. While its view exists, the fragment listens for preference changes.
 * For a fixed set of keys it offers a snackbar whose action relaunches the app from the splash
 * screen and ends the process. The listener is registered in onViewCreated and removed in
 * onDestroyView.
 */
package com.galmenix.fm

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.google.android.material.snackbar.Snackbar
import com.galmenix.fm.modules.settings.AppSettings
import com.galmenix.fm.modules.settings.PrefSettings
import com.galmenix.fm.modules.settings.utils.BaseActivity
import kotlin.system.exitProcess
import unnamed.MailUtils
import unnamed.ThemeColors

class SettingsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppSettings.run {
            applyLocale()
            setContentView(R.layout.settings_activity)
            // Only on first creation: after a configuration change the fragment manager restores
            // the existing SettingsFragment, and replacing it would discard that restored
            // instance.
            if (savedInstanceState == null) {
                supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.settings, SettingsFragment())
                    .commit()
            }
            setSupportActionBar(findViewById(R.id.toolbar))
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setTitle(getString(R.string.settings_title))
            applyTheme()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {

        /**
         * Kept in a field because SharedPreferences holds change listeners only weakly, so an
         * unreferenced lambda could be collected and stop firing; onDestroyView also needs this
         * same instance to unregister.
         */
        private var sharedPrefListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

        /**
         * A click handler is attached only if its key exists in the inflated XML; a missing
         * preference is skipped by the safe call.
         */
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)

            findPreference<Preference>("action_website")?.apply {
                setOnPreferenceClickListener { handleWebsiteClick(it) }
            }

            findPreference<Preference>("action_contact_us")?.apply {
                setOnPreferenceClickListener { handleContactClick(it) }
            }

            findPreference<Preference>("action_privacy_policy")?.apply {
                setOnPreferenceClickListener { handlePrivacyClick(it) }
            }

            findPreference<Preference>("action_term_of_use")?.apply {
                setOnPreferenceClickListener { handleTermsClick(it) }
            }


            findPreference<Preference>("action_google_play")?.apply {
                setOnPreferenceClickListener { handleRateClick(it) }
            }
        }

        /**
         * Each handler returns true to report the click as handled; the Preference argument is not
         * used.
         */
        private fun handleWebsiteClick(it: androidx.preference.Preference): Boolean {
            showUrl(getString(R.string.title_website), "https://station.example/")
            return true
        }

        private fun handleContactClick(it: androidx.preference.Preference): Boolean {
            MailUtils.sendEmail(requireActivity(), "info@station.example", "", "")
            return true
        }

        private fun handlePrivacyClick(it: androidx.preference.Preference): Boolean {
            showUrl(
                getString(R.string.title_privacy_policy),
                "https://station.example/privacy_policy.html"
            )
            return true
        }

        private fun handleTermsClick(it: androidx.preference.Preference): Boolean {
            showUrl(
                getString(R.string.title_term_of_use),
                "https://station.example/term_of_use.html"
            )
            return true
        }

        private fun handleRateClick(it: androidx.preference.Preference): Boolean {
            openPlayStore()
            return true
        }

        /**
         * Reacts only to the listed keys, covering panel types, language, the black theme and
         * main-panel options; any other key, including null, does nothing. For a match it shows a
         * snackbar whose action calls restartApp.
         */
        private fun onSharedPrefChanged(
            sharedPrefs: SharedPreferences?,
            key: String?
        ) {
            if (key == PrefSettings.PANEL_CAT_TYPE.key
                || key == PrefSettings.PANEL_RADIO_TYPE.key
                || key == PrefSettings.PANEL_FAVORITE_TYPE.key
                || key == PrefSettings.LANGUAGE.key
                || key == PrefSettings.THEME_BLACK.key
                || key == PrefSettings.PANEL_MAIN.key
                || key == PrefSettings.PANEL_MAIN_GENRES.key
                || key == PrefSettings.PANEL_MAIN_COUNTRIES.key
            ) {
                // If view is null, no snackbar is shown.
                view?.apply {
                    // The third argument is a custom duration of 3000 milliseconds rather than a
                    // LENGTH_ constant; the background uses the theme's colorPrimaryDark, falling
                    // back to black.
                    Snackbar.make(
                        this, R.string.settings_snack_bar_restart,
                        3000
                    )
                        .setAction(
                            R.string.settings_restart_action
                        ) { view ->
                            restartApp(view)
                        }
                        .setTextColor(ContextCompat.getColor(requireContext(), R.color.gnt_red))
                        .setBackgroundTint(ThemeColors.getColor(requireContext(), R.attr.colorPrimaryDark, Color.BLACK))
                        .show()
                }
            }
        }

        // Relaunches the app from the splash screen in a fresh task, then kills the process.
        private fun restartApp(view: View) {
            val mStartActivity = Intent(context, XRadioSplashActivity::class.java)
            // NEW_TASK allows starting from a plain context, and CLEAR_TASK drops the existing
            // back stack so the splash screen opens in a clean task.
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            requireContext().startActivity(mStartActivity)
            exitProcess(0)
        }

        /**
         * Opens XRadioShowUrlActivity with the page title and URL passed as the KEY_HEADER and
         * KEY_SHOW_URL extras.
         */
        fun showUrl(title: String?, url: String?) {
            val intent = Intent(requireContext(), XRadioShowUrlActivity::class.java)
            intent.putExtra("KEY_HEADER", title)
            intent.putExtra("KEY_SHOW_URL", url)
            startActivity(intent)
        }

        private fun openPlayStore() {
            val packageName: String = requireContext().packageName
            // Tries the market scheme first; if no activity handles it, ActivityNotFoundException
            // leads to the same listing as an https URL.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (anfe: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }
        }

        @SuppressLint("WrongConstant")
        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // The listener is created once the view exists, so onSharedPrefChanged can find a view
            // to anchor its snackbar.
            sharedPrefListener =
                SharedPreferences.OnSharedPreferenceChangeListener { sharedPrefs, key ->
                    onSharedPrefChanged(
                        sharedPrefs,
                        key
                    )
                }

            preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(
                sharedPrefListener
            )

        }

        override fun onDestroyView() {
            // Unregisters before the view is torn down, so changes stop reaching this fragment; a
            // later onViewCreated registers a new listener.
            preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(sharedPrefListener)
            super.onDestroyView()
        }
    }
}
