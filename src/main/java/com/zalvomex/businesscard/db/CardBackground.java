/*
 * Card background record persisted by Realm and mapped by Gson through the serialized field names.
 * The two factories build unsaved objects that differ only in their thumbnail marker constant,
 * leaving id, design and color at 0.
 */
package com.zalvomex.businesscard.db;

import com.google.gson.annotations.SerializedName;
import com.zalvomex.businesscard.core.Constants;

import io.realm.RealmObject;

public class CardBackground extends RealmObject {

    @SerializedName("id")
    private long id;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("design")
    private int design;

    @SerializedName("color")
    private int color;


    /**
     * Realm requires a public no-argument constructor.
     */
    public CardBackground() {
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * The thumbnail holds the ColorPalette constant as a marker; color stays 0 until set.
     */
    public static CardBackground getColorCardBackground() {

        CardBackground background = new CardBackground();

        background.setThumbnail(Constants.ColorPalette);

        return background;
    }

    /**
     * The thumbnail holds the CustomImage constant as a marker; every other field keeps its
     * default.
     */
    public static CardBackground getCustomImageCardBackground() {

        CardBackground background = new CardBackground();

        background.setThumbnail(Constants.CustomImage);

        return background;
    }
}
