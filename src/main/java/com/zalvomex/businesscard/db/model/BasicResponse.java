package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer that carries only a result code (see services.APIResponses) and a message; code 0
 * is made locally to mean "no connection".
 */
public class BasicResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    public BasicResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }
}
