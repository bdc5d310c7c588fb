package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Geographic point (degrees) of a user's or card's company address, stored in Realm and sent as
 * JSON.
 */
public class GeoPt extends RealmObject {

    @SerializedName("latitude")
    private float latitude;

    @SerializedName("longitude")
    private float longitude;

    public GeoPt() {
    }

    public GeoPt(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
