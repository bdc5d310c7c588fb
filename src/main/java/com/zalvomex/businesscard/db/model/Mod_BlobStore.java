package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the file upload: whether it worked and the two URLs the stored file is served at.
 */
public class Mod_BlobStore {

    @SerializedName("success")
    private boolean success;

    @SerializedName("mainUrl")
    private String mainUrl;

    @SerializedName("secondaryUrl")
    private String secondaryUrl;

    public boolean isSuccess() {
        return success;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }
}
