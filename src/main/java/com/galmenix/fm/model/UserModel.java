/*
 * Holds the account the API's signIn returns, read-only through getters. A key missing from the
 * answer leaves the id at 0 and the strings null.
 */
package com.galmenix.fm.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account returned by the API's signIn.
 */
public class UserModel {

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("email")
    private String email;

    @SerializedName("avatar")
    private String avatar;

    /**
     * Sent with every account request.
     */
    @SerializedName("token")
    private String token;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getToken() {
        return token;
    }
}
