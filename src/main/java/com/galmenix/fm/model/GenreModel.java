/*
 * Holds a genre as Gson reads it from genres.json or the API. The image path is resolved the same
 * way as for countries. The favourite flag lives only in memory and starts false after every
 * parse, since Gson skips transient fields.
 */
package com.galmenix.fm.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import unnamed.Favoritable;

/**
 * A genre from genres.json or the API.
 */
public class GenreModel implements Favoritable {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("img")
    private String img;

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
     * The image URL: img as is when absolute, else resolved against urlEndPoint; null when empty.
     */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(img))
            return null;
        // Absolute "http"/"https" paths, and any path when no end point is given, are returned
        // unchanged.
        if (img.startsWith("http") || TextUtils.isEmpty(urlEndPoint))
            return img;
        return urlEndPoint + img;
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
