/*
 * Holds config.json as Gson fills it, one field per SerializedName key, with getters and no
 * setters. A key missing from the file leaves null strings, false and 0. A missing
 * cache_expiration therefore means a refresh on every load, and a missing online_app means the
 * lists come from the bundled assets.
 */
package com.galmenix.fm.model;

import com.google.gson.annotations.SerializedName;

/**
 * The app configuration from config.json.
 */
public class ConfigureModel {

    @SerializedName("url_endpoint")
    private String urlEndPoint;

    @SerializedName("api_key")
    private String apiKey;

    /**
     * True when the lists come from the API instead of the bundled assets.
     */
    @SerializedName("online_app")
    private boolean onlineApp;

    @SerializedName("lastfm_api_key")
    private String lastFmApiKey;

    /**
     * Hours between refreshes: 0 refreshes on every load, a negative value never does.
     */
    @SerializedName("cache_expiration")
    private int cacheExpiration;

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    public boolean isOnlineApp() {
        return onlineApp;
    }

    public String getLastFmApiKey() {
        return lastFmApiKey;
    }

    public int getCacheExpiration() {
        return cacheExpiration;
    }
}
