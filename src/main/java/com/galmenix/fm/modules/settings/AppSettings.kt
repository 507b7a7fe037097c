package com.galmenix.fm.modules.settings

import android.content.Context
import androidx.preference.PreferenceManager

/**
 * Reads the user's choices from the settings screen (default SharedPreferences).
 */
object AppSettings {

    /**
     * True when a language other than the system default is chosen ("" and "default" mean none).
     */
    fun hasLanguageSetting(ctx: Context): Boolean {
        val lang = getLanguageSetting(ctx)
        return lang.isNotEmpty() && lang != "default"
    }

    /**
     * The chosen language code, e.g. "de"; "" when none is stored.
     */
    fun getLanguageSetting(ctx: Context): String =
        PreferenceManager.getDefaultSharedPreferences(ctx).getString(PrefSettings.LANGUAGE.key, "") ?: ""
}
