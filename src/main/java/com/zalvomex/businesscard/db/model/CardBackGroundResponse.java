/*
 * Gson target for a JSON reply whose items array lists card backgrounds, ready for
 * RealmInstance.saveCardBackgrounds.
 */
package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;
import com.zalvomex.businesscard.db.CardBackground;

import java.util.ArrayList;

public class CardBackGroundResponse {

    /**
     * Null when the reply has no items key.
     */
    @SerializedName("items")
    private ArrayList<CardBackground> list;

    //region Getters and Setters


    public ArrayList<CardBackground> getList() {
        return list;
    }

    public void setList(ArrayList<CardBackground> list) {
        this.list = list;
    }

    //endregion
}
