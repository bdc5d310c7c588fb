package com.zalvomex.businesscard.db.model;

/**
 * Size in pixels of the view the card elements are laid out on; Utils turns element percentages
 * into pixels against it and back.
 */
public class MeasureBaseView {

    private float heigth;
    private float widht;

    public MeasureBaseView(float heigth, float widht) {
        this.heigth = heigth;
        this.widht = widht;
    }

    public float getHeigth() {
        return heigth;
    }

    public float getWidht() {
        return widht;
    }
}
