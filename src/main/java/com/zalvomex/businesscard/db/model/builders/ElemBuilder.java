/*
 * Collects card element values in mutable fields and turns them into a new Elem.
 * builderWithThisElem loads an existing element so a few setters can change it before createElem
 * makes the copy. createElem reads the current fields each time, so a reused builder keeps earlier
 * values unless they are overwritten.
 */
package com.zalvomex.businesscard.db.model.builders;

import com.zalvomex.businesscard.db.model.Elem;

/**
 * Builder class of the "Elem" (card element) entity; each setter returns this so calls can be
 * chained before createElem.
 */
public class ElemBuilder {

    /**
     * Fields start at Java defaults (null, 0, false), and anything never set reaches Elem with
     * those values; for example, show is false unless setShow(true) is called.
     */
    private String text;
    private String thumbnail;
    private float xPosition;
    private float yPosition;
    private float width;
    private float height;
    /**
     * angle, italic and underline have no setter here. They only take a value through
     * builderWithThisElem and otherwise stay 0 and false.
     */
    private float angle;
    private String font;
    private String color;
    private String iconColor;
    private int iconType;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean show;
    private int elementType;

    public ElemBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public ElemBuilder setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public ElemBuilder setxPosition(float xPosition) {
        this.xPosition = xPosition;
        return this;
    }

    public ElemBuilder setyPosition(float yPosition) {
        this.yPosition = yPosition;
        return this;
    }

    public ElemBuilder setWidth(float width) {
        this.width = width;
        return this;
    }

    public ElemBuilder setHeight(float height) {
        this.height = height;
        return this;
    }

    public ElemBuilder setFont(String font) {
        this.font = font;
        return this;
    }

    public ElemBuilder setColor(String color) {
        this.color = color;
        return this;
    }

    public ElemBuilder setIconColor(String iconColor) {
        this.iconColor = iconColor;
        return this;
    }

    public ElemBuilder setIconType(int iconType) {
        this.iconType = iconType;
        return this;
    }

    public ElemBuilder setBold(boolean bold) {
        this.bold = bold;
        return this;
    }

    public ElemBuilder setShow(boolean show) {
        this.show = show;
        return this;
    }

    public ElemBuilder setElementType(int elementType) {
        this.elementType = elementType;
        return this;
    }

    /**
     * @return new instance of {@link Elem}
     */
    public Elem createElem() {
        // Gives a new unmanaged Elem on each call. For example,
        // builderWithThisElem(e).setText("New").createElem() gives a copy of e with the new text
        // and leaves e unchanged. The argument order must match the Elem constructor.
        return new Elem(text, thumbnail, xPosition, yPosition, width, height, angle, font, color,
                iconColor, iconType, bold, italic, underline, show, elementType);
    }

    /**
     * Loads every field of elem (which must not be null) into this builder, overwriting what was
     * set before.
     * @param elem is the element to copy
     * @return "this" object with the information of the "elem" parameter
     */
    public ElemBuilder builderWithThisElem(Elem elem) {
        // Only reads from elem, so a Realm-managed element can be loaded without a write
        // transaction. Every field is overwritten, including the three that have no setter.
        this.text = elem.getText();
        this.thumbnail = elem.getThumbnail();
        this.xPosition = elem.getxPosition();
        this.yPosition = elem.getyPosition();
        this.width = elem.getWidth();
        this.height = elem.getHeight();
        this.angle = elem.getAngle();
        this.font = elem.getFont();
        this.color = elem.getColor();
        this.iconColor = elem.getIconColor();
        this.iconType = elem.getIconType();
        this.bold = elem.isBold();
        this.italic = elem.isItalic();
        this.underline = elem.isUnderline();
        this.show = elem.isShow();
        this.elementType = elem.getElementType();
        return this;
    }
}
