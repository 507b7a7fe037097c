/*
 * Reads bundled JSON assets and calls the station's api.php, returning parsed objects or null.
 * Every public fetch method names one API method and its query pairs, and passes them to request.
 * request builds the URL, runs a blocking call on one lazily built OkHttpClient and parses the
 * body into a PagedResult of the given item class. createApiService builds a Retrofit service on
 * that same client for the calls that use one. Every failure, whether a bad URL, a network error,
 * a non-2xx status or unreadable JSON, ends as a null result that callers must handle.
 */
package com.galmenix.fm.dataMng;

import android.content.Context;

import com.galmenix.fm.model.CountryModel;
import com.galmenix.fm.model.GenreModel;
import com.galmenix.fm.model.RadioModel;
import com.galmenix.fm.model.ThemeModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import unnamed.PagedResult;
import unnamed.PreferenceHelper;

/**
 * Loads the app's data from the bundled assets or from the station's API (api.php at the
 * configured end point). The network calls block: callers run them off the main thread.
 */
public final class DataLoader {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private DataLoader() {
    }

    /**
     * Parses the asset fileName as type; null on a missing asset or bad JSON.
     */
    public static <T> T loadAsset(Context context, String fileName, Type type) {
        // try-with-resources closes the reader and the asset stream even when parsing fails.
        try (Reader reader = new InputStreamReader(context.getAssets().open(fileName), StandardCharsets.UTF_8)) {
            // Gson returns null for an empty asset, the same result as a failed read.
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Built on first use by getHttpClient and shared by every request and every Retrofit service.
     */
    private static OkHttpClient httpClient;

    /**
     * Builds the Retrofit service for the station's API at the given end point.
     */
    public static RetroRadioApiService createApiService(String urlEndPoint) {
        // Retrofit requires the base URL to end with "/"; otherwise the builder throws before any
        // call is made. Every service gets a Gson converter and an RxJava 2 call adapter, so
        // service methods can return Observables.
        return new Retrofit.Builder().baseUrl(urlEndPoint).client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(RetroRadioApiService.class);
    }

    /**
     * The online radios of a single-radio app, in the server's order.
     */
    public static PagedResult<RadioModel> fetchRadios(Context context, String url, String apiKey, int offset, int limit) {
        // Sends offset before limit. The context is not used.
        return request(url, apiKey, "getRadios", RadioModel.class, "offset", offset, "limit", limit);
    }

    /**
     * The featured radios of the top chart.
     */
    public static PagedResult<RadioModel> loadTopChartRadios(Context context, String url, String apiKey, int offset, int limit) {
        return request(url, apiKey, "getTopRadios", RadioModel.class, "offset", offset, "limit", limit);
    }

    /**
     * The newest radios first.
     */
    public static PagedResult<RadioModel> loadOnline(String url, String apiKey, int offset, int limit) {
        return request(url, apiKey, "getNewRadios", RadioModel.class, "offset", offset, "limit", limit);
    }

    public static PagedResult<RadioModel> getRadiosByCategory(Context context, String url, String apiKey, long genreId, int offset, int limit) {
        return request(url, apiKey, "getRadiosByGenre", RadioModel.class, "genre_id", genreId, "offset", offset, "limit", limit);
    }

    public static PagedResult<RadioModel> getRadiosByCountry(Context context, String url, String apiKey, long countryId, int offset, int limit) {
        return request(url, apiKey, "getRadiosByCountry", RadioModel.class, "country_id", countryId, "offset", offset, "limit", limit);
    }

    /**
     * Radios whose name or tags hold the text, any case.
     */
    public static PagedResult<RadioModel> searchRadios(Context context, String url, String apiKey, String query, int offset, int limit) {
        return request(url, apiKey, "searchRadios", RadioModel.class, "q", query, "offset", offset, "limit", limit);
    }

    /**
     * The signed-in user's favourites stored in the account.
     */
    public static PagedResult<RadioModel> getCloudFavorites(Context context, String url, String apiKey, int offset, int limit) {
        // The account is identified by the user id and token stored in preferences, not by
        // arguments.
        return request(url, apiKey, "getFavorites", RadioModel.class, "user_id", PreferenceHelper.getUserId(context),
                "token", PreferenceHelper.getToken(context), "offset", offset, "limit", limit);
    }

    public static PagedResult<GenreModel> fetchAll(String url, String apiKey) {
        // Sends no paging pairs, so the method and key are the only query parameters.
        return request(url, apiKey, "getGenres", GenreModel.class);
    }

    public static PagedResult<CountryModel> getCountries(String url, String apiKey) {
        return request(url, apiKey, "getCountries", CountryModel.class);
    }

    public static PagedResult<ThemeModel> fetchThemes(String url, String apiKey) {
        return request(url, apiKey, "getThemes", ThemeModel.class);
    }

    public static PagedResult<ThemeModel> fetchThemes(String url, String apiKey, int offset, int limit) {
        // The paged form of the themes request.
        return request(url, apiKey, "getThemes", ThemeModel.class, "offset", offset, "limit", limit);
    }

    /**
     * GET api.php?method=...&api_key=... with the given name/value pairs; null when the server
     * can't be reached or its answer can't be read.
     */
    private static <T> PagedResult<T> request(String url, String apiKey, String method, Class<T> itemClass, Object... params) {
        try {
            HttpUrl.Builder builder = HttpUrl.get(url).newBuilder("api.php")
                    .addQueryParameter("method", method)
                    .addQueryParameter("api_key", apiKey);
            // Reads params as name/value pairs. For ("offset", 0, "limit", 20) the query gains
            // offset=0&limit=20. An odd last element is ignored, and addQueryParameter encodes the
            // values.
            for (int i = 0; i + 1 < params.length; i += 2) {
                builder.addQueryParameter(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
            Request request = new Request.Builder().url(builder.build()).build();
            try (Response response = getHttpClient().newCall(request).execute()) {
                // A non-2xx status or a missing body gives null, the same as a network failure.
                if (!response.isSuccessful() || response.body() == null) return null;
                // The parameterized type makes Gson build items of itemClass; with the raw
                // PagedResult class the items would come back as generic maps.
                Type type = TypeToken.getParameterized(PagedResult.class, itemClass).getType();
                // Parsing runs inside the try-with-resources, so the response is closed only after
                // its body has been read.
                return new Gson().fromJson(response.body().charStream(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized so that two threads making their first request together build only one client.
     * Connections time out after 15 seconds and reads after 30.
     */
    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return httpClient;
    }
}
