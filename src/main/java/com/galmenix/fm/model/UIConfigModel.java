/*
 * Holds ui.json as Gson fills it, read through getters. A key missing from the file reads as 0 or
 * false. So an absent ui_genre or ui_themes hides that tab, an absent ui_player gives 0, outside
 * 1-6, and an absent multi_app reads as false.
 */
package com.galmenix.fm.model;

import com.google.gson.annotations.SerializedName;

/**
 * The screen configuration from ui.json.
 */
public class UIConfigModel {

    /**
     * Player style 1-6.
     */
    @SerializedName("ui_player")
    private int uiPlayer;

    /**
     * 0 hides the genres tab.
     */
    @SerializedName("ui_genre")
    private int uiGenre;

    /**
     * 0 hides the themes tab; otherwise the themes layout mode 1-5.
     */
    @SerializedName("ui_themes")
    private int uiThemes;

    /**
     * 1 shows the background image full screen.
     */
    @SerializedName("is_full_bg")
    private int isFullBg;

    /**
     * False for the single-radio app.
     */
    @SerializedName("multi_app")
    private boolean multiApp;

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiThemes() {
        return uiThemes;
    }

    public int getIsFullBg() {
        return isFullBg;
    }

    public boolean isMultiApp() {
        return multiApp;
    }
}
