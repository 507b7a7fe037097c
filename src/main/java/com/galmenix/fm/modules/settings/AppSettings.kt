/*
 * Reads the settings from the default SharedPreferences on every call, so a change on the settings
 * screen shows on the next read. List preferences are stored as strings, so number settings are
 * parsed with a fallback: getInt turns "5" into 5 and "abc" or "" into the default. Booleans are
 * read directly. The language and theme are applied through Activity extensions, and
 * SettingsInitializer exposes them to Java as statics. The theme and language must be applied
 * before a screen inflates its views.
 */
package com.galmenix.fm.modules.settings

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * Reads the user's choices from the settings screen (default SharedPreferences, keys of
 * PrefSettings) and applies the language and theme to the screens.
 *
 * Layout modes of the lists: 1 grid with the large divider, 2 list, 3 grid with the small
 * divider, 4 list with a divider, 5 two-column grid.
 */
object AppSettings {
    /** Home tab values of PrefSettings.PANEL_MAIN; anything else is the top chart. */
    private const val HOME_TOP_CHART = "top"

    /**
     * Genre and country lists default to the grid with the large divider.
     */
    private const val DEFAULT_CAT_MODE = 1
    /**
     * Radio and favourite lists default to the list with a divider.
     */
    private const val DEFAULT_RADIO_MODE = 4
    private const val DEFAULT_FAVORITE_MODE = 4

    /**
     * Nothing is cached; every getter calls this again.
     */
    private fun prefs(ctx: Context): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)

    /**
     * getString may return null for a stored null, so the elvis falls back to def.
     */
    private fun getString(ctx: Context, key: PrefSettings, def: String): String =
        prefs(ctx).getString(key.key, def) ?: def

    /** A list-preference number; def when unset or unreadable. */
    private fun getInt(ctx: Context, key: PrefSettings, def: Int): Int =
        getString(ctx, key, def.toString()).toIntOrNull() ?: def

    /**
     * True when a language other than the system default is chosen ("" and "default" mean none).
     */
    fun hasLanguageSetting(ctx: Context): Boolean {
        val lang = getLanguageSetting(ctx)
        // Both "" and "default" mean the system language, so neither is applied.
        return lang.isNotEmpty() && lang != "default"
    }

    /**
     * The chosen language code, e.g. "de"; "" when none is stored.
     */
    fun getLanguageSetting(ctx: Context): String = getString(ctx, PrefSettings.LANGUAGE, "")

    /** Layout mode of the favourites lists, local and cloud. */
    fun getFavoriteLayoutMode(ctx: Context): Int = getInt(ctx, PrefSettings.PANEL_FAVORITE_TYPE, DEFAULT_FAVORITE_MODE)

    /** Layout mode of the radio lists: top chart, new, and the radios of a genre, a country or a search. */
    fun getRadioLayoutMode(ctx: Context): Int = getInt(ctx, PrefSettings.PANEL_RADIO_TYPE, DEFAULT_RADIO_MODE)

    /** Layout mode of the genre and country lists. */
    fun getCategoryLayoutMode(ctx: Context): Int = getInt(ctx, PrefSettings.PANEL_CAT_TYPE, DEFAULT_CAT_MODE)

    /**
     * Number of columns of the grid layouts: 3, or 4 on screens 600dp wide and more.
     */
    fun getGridColumns(ctx: Context): Int = if (ctx.resources.configuration.screenWidthDp >= 600) 4 else 3

    /** "country", "genre", "fav", "new" or the top chart (HOME_TOP_CHART). */
    fun getHomeTab(ctx: Context): String = getString(ctx, PrefSettings.PANEL_MAIN, HOME_TOP_CHART)

    /** The country shown on the "country" home tab (the first of the list when none is chosen). */
    fun getCountryId(ctx: Context): Long = getString(ctx, PrefSettings.PANEL_MAIN_COUNTRIES, "1").toLongOrNull() ?: 1

    /** The genre shown on the "genre" home tab (the first of the list when none is chosen). */
    fun getGenreId(ctx: Context): Long = getString(ctx, PrefSettings.PANEL_MAIN_GENRES, "1").toLongOrNull() ?: 1

    /** Rounded corners on the player's artwork. */
    fun isRoundedEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(PrefSettings.ROUNDED_ARTWORK.key, true)

    /** The blurred artwork behind the player. */
    fun isBlurEnabled(ctx: Context): Boolean = prefs(ctx).getBoolean(PrefSettings.BLUR_BACKGROUND.key, true)

    /** Dark theme chosen. */
    private fun isDarkTheme(ctx: Context): Boolean = prefs(ctx).getBoolean(PrefSettings.THEME_BLACK.key, false)

    /** Applies the chosen language once the main screen is set up. */
    fun applyOnCreate(activity: Activity) = activity.applyLocale()

    /** Applies the chosen language again when the main screen comes back (e.g. from the settings). */
    fun applyOnStart(activity: Activity) = activity.applyLocale()



    /**
     * Sets the chosen language on this screen and the app (nothing when none is chosen).
     */
    fun Activity.applyLocale() {
        if (!hasLanguageSetting(this))
            return
        // Built from the stored code alone, e.g. "de" gives German with no region.
        val locale = Locale(getLanguageSetting(this))
        // Also changes the process default, so later default-locale formatting uses it too.
        Locale.setDefault(locale)
        // Updates both the screen's and the application's resources; otherwise strings loaded
        // through the application context would stay in the old language.
        for (res in listOf(resources, applicationContext.resources)) {
            // Changes a copy of the current configuration rather than the live object.
            val config = Configuration(res.configuration)
            config.setLocale(locale)
            @Suppress("DEPRECATION")
            res.updateConfiguration(config, res.displayMetrics)
        }
    }

    /**
     * Switches the app to the dark (night) or light theme as chosen; a screen already shown is
     * recreated when the choice changed.
     */
    fun Activity.applyTheme() {
        // The dark option defaults to false, so the light theme applies until it is chosen.
        val mode = if (isDarkTheme(this)) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        // Compares first, so calling this on every screen does nothing while the choice is
        // unchanged; a real change makes AppCompat recreate the screens already shown.
        if (AppCompatDelegate.getDefaultNightMode() != mode)
            AppCompatDelegate.setDefaultNightMode(mode)
    }

    /**
     * The settings as every screen reads them (static for Java).
     */
    object SettingsInitializer {

        /** Applies the chosen theme and language to a screen before its views are made. */
        @JvmStatic
        fun apply(activity: Activity) {
            // Sets the night mode first, then the language.
            activity.applyTheme()
            activity.applyLocale()
        }

        /** The blurred artwork behind the single-radio player. */
        @JvmStatic
        fun isBackgroundImageEnabled(ctx: Context): Boolean = isBlurEnabled(ctx)
    }
}
