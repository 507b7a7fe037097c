/*
 * Sends favourite changes to the station's server through the Retrofit service from DataLoader.
 * updateFavorite takes the end point and API key from DataManager and the user id and token from
 * preferences, and wraps every value, the radio id and flag included, as a text part with
 * textPart.
 */
package com.galmenix.fm.dataMng;

import android.content.Context;

import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import unnamed.Favoritable;
import unnamed.PagedResult;
import unnamed.PreferenceHelper;

/**
 * Keeps the signed-in user's favourites on the station's server (api.php?method=updateFav).
 */
public class FavoriteApi {

    /**
     * Adds (value 1) or removes (value 0) a radio from the user's server favourites. The request
     * runs when the returned observable is subscribed.
     */
    public static Observable<PagedResult<Favoritable>> updateFavorite(Context context, long radioId, int value) {
        DataManager dataManager = DataManager.getInstance(context);
        // Builds a new service for each call from the end point current at that moment.
        return DataLoader.createApiService(dataManager.getUrlEndPoint()).updateFav(
                textPart(dataManager.getApiKey()),
                textPart(String.valueOf(PreferenceHelper.getUserId(context))),
                textPart(PreferenceHelper.getToken(context)),
                textPart(String.valueOf(radioId)),
                textPart(String.valueOf(value)));
    }

    /**
     * One plain-text part of a multipart request.
     */
    public static RequestBody textPart(String value) {
        // A null value becomes an empty part, so a missing token or key is sent as "" rather than
        // failing when the body is built.
        return RequestBody.create(MediaType.parse("text/plain"), value != null ? value : "");
    }
}
