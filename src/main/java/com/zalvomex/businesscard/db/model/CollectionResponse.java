package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Gson wrapper of a server list, which comes under the items key; when the key is left out (an
 * empty list) getObjects gives an empty list.
 */
public class CollectionResponse<T> {

    @SerializedName("items")
    private ArrayList<T> objects = new ArrayList<>();

    public ArrayList<T> getObjects() {
        return objects;
    }
}
