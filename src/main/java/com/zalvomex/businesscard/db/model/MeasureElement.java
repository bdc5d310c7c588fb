package com.zalvomex.businesscard.db.model;

/**
 * Position and size of a view on the card in percent of the card view, as measured by
 * Utils.getPercentFromPosition(View, View, Context).
 */
public class MeasureElement {

    private float x;
    private float y;
    private float height;
    private float width;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
