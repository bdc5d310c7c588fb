package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * Server answer of the card calls: result code (see services.APIResponses), message and the card,
 * which is null when there is none.
 */
public class BCardResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    @SerializedName("bCard")
    private BCard bCard;

    public BCardResponse(int code, String message, BCard bCard) {
        this.code = code;
        this.message = message;
        this.bCard = bCard;
    }

    public int getCode() {
        return code;
    }

    public BCard getBCard() {
        return bCard;
    }
}
