/*
 * Holds a theme as Gson reads it from themes.json or the API: a background image path and two
 * gradient colours. getArtWork resolves the image like the other models. The colours are returned
 * as the raw strings from the JSON, and turning them into colour values is left to the caller. The
 * favourite flag is transient and resets on every parse.
 */
package com.galmenix.fm.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import unnamed.Favoritable;

/**
 * A theme from themes.json or the API: a background image and a gradient.
 */
public class ThemeModel implements Favoritable {

    /**
     * 0 means no theme.
     */
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("img")
    private String img;

    /**
     * Gradient colours as "#RRGGBB".
     */
    @SerializedName("grad_start_color")
    private String startColor;

    /**
     * The same format as the start colour, and null when the key is absent.
     */
    @SerializedName("grad_end_color")
    private String endColor;

    private transient boolean favorite;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    /**
     * The background URL: img as is when absolute, else resolved against urlEndPoint; null when empty.
     */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(img))
            return null;
        // A path starting with "http" is already absolute; with an empty end point the path is
        // returned unresolved.
        if (img.startsWith("http") || TextUtils.isEmpty(urlEndPoint))
            return img;
        return urlEndPoint + img;
    }

    public String getStartColor() {
        return startColor;
    }

    public String getEndColor() {
        return endColor;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
}
