package com.galmenix.fm.dataMng;

import com.galmenix.fm.model.UserModel;

import io.reactivex.d;

import okhttp3.RequestBody;

import unnamed.Favoritable;
import unnamed.PagedResult;
import unnamed.f80;
import unnamed.i80;
import unnamed.k80;

public interface RetroRadioApiService {
    @i80("api.php?method=signIn")
    @f80
    d<PagedResult<UserModel>> signIn(@k80("api_key") RequestBody requestBody, @k80("email") RequestBody requestBody2, @k80("password") RequestBody requestBody3, @k80("img") RequestBody requestBody4, @k80("name") RequestBody requestBody5, @k80("sign") RequestBody requestBody6);

    @i80("api.php?method=updateFav")
    @f80
    d<PagedResult<Favoritable>> updateFav(@k80("api_key") RequestBody requestBody, @k80("user_id") RequestBody requestBody2, @k80("token") RequestBody requestBody3, @k80("radio_id") RequestBody requestBody4, @k80("value") RequestBody requestBody5);

    @i80("api.php?method=deleteAccount")
    @f80
    d<PagedResult<Favoritable>> deleteAccount(@k80("api_key") RequestBody requestBody, @k80("user_id") RequestBody requestBody2, @k80("token") RequestBody requestBody3, @k80("sign") RequestBody requestBody4);
}
