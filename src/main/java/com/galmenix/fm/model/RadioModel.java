/*
 * Holds a station as Gson reads it, with accessors for the lists, the player, sharing and Cast.
 * Favourite state is kept twice: the transient favorite for runtime and the serialized isFav for
 * stored JSON. Both setters update both copies, and isFavorite accepts either. cloneObject copies
 * through a Gson round trip, which drops transient fields, so it restores them by hand. Equality
 * and hash use only the id, so collections treat two models with the same id as one station.
 */
package com.galmenix.fm.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.Favoritable;

/**
 * A radio station as read from radios.json, the API and the stored lists. Two models are equal
 * when their ids are.
 */
public class RadioModel implements Favoritable {

    /**
     * -1 means no id; such models are never stored as favorites.
     */
    @SerializedName("id")
    private long id = -1;

    @SerializedName("name")
    private String name;

    @SerializedName("tags")
    private String tags;

    @SerializedName("img")
    private String img;

    @SerializedName("link")
    private String link;

    @SerializedName("url_facebook")
    private String urlFacebook;

    @SerializedName("url_twitter")
    private String urlTwitter;

    @SerializedName("url_website")
    private String urlWebsite;

    @SerializedName("url_instagram")
    private String urlInstagram;

    /**
     * 1 marks a featured station.
     */
    @SerializedName("featured")
    private int featured;

    @SerializedName("country")
    private SimpleCountryModel country;

    /**
     * Null when the JSON has no genres key. getListGenres returns this list itself, not a copy.
     */
    @SerializedName("genres")
    private ArrayList<SimpleGenreModel> genres;

    /**
     * Integer copy of the favorite flag, kept in the stored JSON.
     */
    @SerializedName("is_fav")
    private int isFav;

    @SerializedName("uploaded")
    private boolean uploaded;

    // Runtime state, not serialized.
    private transient boolean favorite;
    /**
     * Never written to JSON, so stored lists don't keep the last song.
     */
    private transient String metaData;

    public RadioModel() {
    }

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

    public String getTags() {
        return tags;
    }

    /**
     * The artwork URL: img as is when absolute, else resolved against urlEndPoint; null when empty.
     */
    public String getArtWork(String urlEndPoint) {
        if (TextUtils.isEmpty(img))
            return null;
        if (img.startsWith("http") || TextUtils.isEmpty(urlEndPoint))
            return img;
        return urlEndPoint + img;
    }

    /**
     * The stream URL to play.
     */
    public String getLinkToPlay(Context context) {
        // Returns link unchanged. The context is not used.
        return link;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getUrlInstagram() {
        return urlInstagram;
    }

    public int getFeatured() {
        return featured;
    }

    public SimpleCountryModel getCountry() {
        return country;
    }

    public List<SimpleGenreModel> getListGenres() {
        return genres;
    }

    /**
     * The ids of the station's genres; entries without an id are skipped.
     */
    public ArrayList<Integer> getListGenreIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        if (genres != null) {
            for (SimpleGenreModel genre : genres) {
                // The genre id is a nullable Integer. For genres [{id 3}, {no id}, {id 5}] the
                // result is [3, 5].
                if (genre != null && genre.getId() != null)
                    ids.add(genre.getId());
            }
        }
        return ids;
    }

    /**
     * Also true for a model read back from JSON with is_fav 1.
     */
    @Override
    public boolean isFavorite() {
        // A model parsed with is_fav 1 has favorite false but still counts here, because isFav is
        // checked too.
        return favorite || isFav == 1;
    }

    @Override
    public void setFavorite(boolean favorite) {
        // Both copies change together, so the flag also reaches JSON written from this model.
        this.favorite = favorite;
        this.isFav = favorite ? 1 : 0;
    }

    /**
     * Sets the integer copy of the flag (1 = favorite) and the flag itself.
     */
    public void setIsFav(int isFav) {
        this.isFav = isFav;
        // Only exactly 1 counts as favourite; any other value clears the flag.
        this.favorite = isFav == 1;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    /**
     * Live stream metadata (the current song), set while playing.
     */
    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * The text shared for this station: its name and stream link.
     */
    public String getShareStr() {
        return name + " " + link;
    }

    /**
     * The live stream as a Cast receiver plays it, with the name, tags and artwork.
     */
    public MediaInfo getMediaInfo(Context context, String urlEndPoint) {
        // Cast gets the station name as the title and its tags in the artist slot.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
        metadata.putString(MediaMetadata.KEY_TITLE, name);
        metadata.putString(MediaMetadata.KEY_ARTIST, tags);
        String artwork = getArtWork(urlEndPoint);
        // With no artwork the metadata carries no image.
        if (artwork != null)
            metadata.addImage(new WebImage(Uri.parse(artwork)));
        // The stream type is live, with a generic audio content type, so the receiver plays the
        // link as a live audio stream.
        return new MediaInfo.Builder(getLinkToPlay(context))
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("audio/*")
                .setMetadata(metadata)
                .build();
    }

    /**
     * A deep copy; the runtime-only state is copied by hand.
     */
    public RadioModel cloneObject() {
        Gson gson = new Gson();
        // The round trip builds new country and genre objects but skips transient fields, so
        // favorite and metaData are set again below.
        RadioModel copy = gson.fromJson(gson.toJson(this), RadioModel.class);
        copy.favorite = favorite;
        copy.metaData = metaData;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof RadioModel))
            return false;
        // Compares only the id, so two models without an id (-1) are equal to each other.
        return id == ((RadioModel) o).id;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, which keeps hash-based collections in step with
        // equals.
        return Long.hashCode(id);
    }
}
