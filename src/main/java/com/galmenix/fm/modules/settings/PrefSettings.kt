/*
 * Each constant wraps the literal preference key of one setting; the key property is the string to
 * store and read, while the constant's name is only the Kotlin handle.
 */
package com.galmenix.fm.modules.settings

/**
 * Keys of the settings screen in the default SharedPreferences.
 */
enum class PrefSettings(val key: String) {
    PANEL_CAT_TYPE("panel_cat_type"),
    PANEL_RADIO_TYPE("panel_radio_type"),
    PANEL_FAVORITE_TYPE("panel_favorite_type"),
    LANGUAGE("language"),
    THEME_BLACK("theme_black"),
    PANEL_MAIN("panel_main"),
    PANEL_MAIN_GENRES("panel_main_genres"),
    PANEL_MAIN_COUNTRIES("panel_main_countries"),
    BLUR_BACKGROUND("blur_background"),
    ROUNDED_ARTWORK("rounded_artwork")
}
