/*
 * Declares Retrofit multipart POST calls to api.php, chosen by its method query parameter, for
 * signing in, updating a favorite and deleting an account. Each argument is sent as a named form
 * part, and each call returns an RxJava Observable that emits a PagedResult.
 */
package com.galmenix.fm.dataMng;

import com.galmenix.fm.model.UserModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import unnamed.Favoritable;
import unnamed.PagedResult;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Every call sends an api_key part; updateFav and deleteAccount also send the user_id and token
 * parts that identify the signed-in account.
 */
public interface RetroRadioApiService {
    @POST("api.php?method=signIn")
    @Multipart
    Observable<PagedResult<UserModel>> signIn(@Part("api_key") RequestBody requestBody, @Part("email") RequestBody requestBody2, @Part("password") RequestBody requestBody3, @Part("img") RequestBody requestBody4, @Part("name") RequestBody requestBody5, @Part("sign") RequestBody requestBody6);

    @POST("api.php?method=updateFav")
    @Multipart
    Observable<PagedResult<Favoritable>> updateFav(@Part("api_key") RequestBody requestBody, @Part("user_id") RequestBody requestBody2, @Part("token") RequestBody requestBody3, @Part("radio_id") RequestBody requestBody4, @Part("value") RequestBody requestBody5);

    @POST("api.php?method=deleteAccount")
    @Multipart
    Observable<PagedResult<Favoritable>> deleteAccount(@Part("api_key") RequestBody requestBody, @Part("user_id") RequestBody requestBody2, @Part("token") RequestBody requestBody3, @Part("sign") RequestBody requestBody4);
}
