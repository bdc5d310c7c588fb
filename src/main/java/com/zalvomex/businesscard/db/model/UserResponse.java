package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the user calls: result code (see services.APIResponses), message and the user,
 * which is null when the code is not a success.
 */
public class UserResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("user")
    private User user;

    public UserResponse(int code, String message, User user) {
        this.code = code;
        this.message = message;
        this.user = user;
    }

    public int getCode() {
        return code;
    }

    public User getUser() {
        return user;
    }
}
