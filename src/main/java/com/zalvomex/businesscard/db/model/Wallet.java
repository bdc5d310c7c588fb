package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the user's wallet as the server lists it: the entry id (used to open or remove it),
 * the card's id (used to share it), its thumbnail, company name, and preview, the text the search
 * looks in.
 */
public class Wallet {

    @SerializedName("id")
    private Long id;

    @SerializedName("bCardId")
    private Long bCardId;

    @SerializedName("cardThumbnail")
    private String cardThumbnail;

    @SerializedName("companyName")
    private String companyName;

    @SerializedName("preview")
    private String preview;

    //region Getters and Setters

    public Long getId() {
        return id;
    }

    public Long getbCardId() {
        return bCardId;
    }

    public String getCardThumbnail() {
        return cardThumbnail;
    }

    public void setCardThumbnail(String cardThumbnail) {
        this.cardThumbnail = cardThumbnail;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPreview() {
        return preview;
    }

    //endregion
}
