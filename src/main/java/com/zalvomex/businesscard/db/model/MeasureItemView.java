package com.zalvomex.businesscard.db.model;

/**
 * Position and size of an element, either in pixels or in percent of a MeasureBaseView, as Utils
 * converts them.
 */
public class MeasureItemView {

    private float x;
    private float y;
    private float heigth;
    private float widht;

    public MeasureItemView(float x, float y, float heigth, float widht) {
        this.x = x;
        this.y = y;
        this.heigth = heigth;
        this.widht = widht;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getHeigth() {
        return heigth;
    }

    public float getWidht() {
        return widht;
    }
}
