/*
 * Holds one card element as a Realm object whose fields Gson also reads and writes as JSON.
 * Instances come from the no-argument constructor (used by Realm and Gson), from the full
 * constructor that ElemBuilder.createElem calls, from the copy constructor or from getDefault.
 * Beyond these, the class has only plain getters and setters.
 */
package com.zalvomex.businesscard.db.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * One element drawn on a card (logo, name, company, e-mail...). Position and size are percentages
 * of the card; colours are hex strings without '#'; font is a FontEnum ordinal as text.
 */
public class Elem extends RealmObject {

    //region Atributes

    @SerializedName("text")
    private String text;

    /**
     * Image URL or path, used by the logo element (type 1).
     */
    @SerializedName("thumbnail")
    private String thumbnail;

    /**
     * With yPosition, this places the element on the card as a percentage of the card view. Utils
     * converts it to pixels against a MeasureBaseView, so the same value works for a card view of
     * any pixel size.
     */
    @SerializedName("xPosition")
    private float xPosition;

    @SerializedName("yPosition")
    private float yPosition;

    @SerializedName("width")
    private float width;

    @SerializedName("height")
    private float height;

    @SerializedName("angle")
    private float angle;

    /**
     * Kept as text although it holds a number: FontDemo.getId gives the same FontEnum ordinal as
     * an int, so the default Roboto font (ordinal 7) is stored as "7", as getDefault does.
     */
    @SerializedName("font")
    private String font;

    /**
     * Six hex digits with no '#', e.g. "000000" for black in getDefault. iconColor uses the same
     * format for the icon that is drawn when iconType is not 0.
     */
    @SerializedName("color")
    private String color;

    @SerializedName("iconColor")
    private String iconColor;

    /**
     * 0 no icon, 1 WhatsApp, 2 mail, 3 website (see ElementHelper).
     */
    @SerializedName("iconType")
    private int iconType;

    @SerializedName("bold")
    private boolean bold;

    @SerializedName("italic")
    private boolean italic;

    @SerializedName("underline")
    private boolean underline;

    /**
     * A primitive, so it stays false unless set, for example by the no-argument constructor or by
     * an ElemBuilder that never calls setShow; getDefault sets it to true.
     */
    @SerializedName("show")
    private boolean show;

    /**
     * 1 logo, 2 company, 3 name, 4 work position, 5 WhatsApp, 6 e-mail, 7 website.
     */
    @SerializedName("elementType")
    private int elementType;

    //endregion

    public Elem() {
    }

    /**
     * Copy constructor: a new, unmanaged element with the same values.
     */
    public Elem(Elem elem) {
        // Delegates to the full constructor so every field is copied. A field added to Elem has to
        // be added to that constructor, to this call and to ElemBuilder, or copies lose it.
        this(elem.text, elem.thumbnail, elem.xPosition, elem.yPosition, elem.width, elem.height,
                elem.angle, elem.font, elem.color, elem.iconColor, elem.iconType, elem.bold,
                elem.italic, elem.underline, elem.show, elem.elementType);
    }

    /**
     * The copy constructor and ElemBuilder.createElem pass all sixteen values by position. Five
     * floats, three Strings and four booleans sit side by side, so swapping two of them still
     * compiles.
     */
    public Elem(String text, String thumbnail, float xPosition, float yPosition, float width, float height, float angle, String font, String color, String iconColor, int iconType, boolean bold, boolean italic, boolean underline, boolean show, int elementType) {
        this.text = text;
        this.thumbnail = thumbnail;
        this.xPosition = xPosition;
        this.yPosition = yPosition;
        this.width = width;
        this.height = height;
        this.angle = angle;
        this.font = font;
        this.color = color;
        this.iconColor = iconColor;
        this.iconType = iconType;
        this.bold = bold;
        this.italic = italic;
        this.underline = underline;
        this.show = show;
        this.elementType = elementType;
    }

    /**
     * Placeholder the custom views start from before an element is set: no text, black, default
     * font (7), shown.
     */
    public static Elem getDefault() {
        // Text, thumbnail, iconType and elementType stay null or 0, so the placeholder matches
        // none of the element types 1 to 7 and draws no icon.
        Elem elem = new Elem();
        elem.setFont("7");
        elem.setColor("000000");
        elem.setIconColor("000000");
        elem.setShow(true);
        return elem;
    }

    //region Getters and Setters

    public String getText() {
        return text;
    }

    /**
     * On an Elem that Realm manages, every setter must run inside a Realm write transaction or
     * Realm throws. An unmanaged copy made with the copy constructor can be edited freely.
     */
    public void setText(String text) {
        this.text = text;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public float getxPosition() {
        return xPosition;
    }

    public void setxPosition(float xPosition) {
        this.xPosition = xPosition;
    }

    public float getyPosition() {
        return yPosition;
    }

    public void setyPosition(float yPosition) {
        this.yPosition = yPosition;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getIconColor() {
        return iconColor;
    }

    public void setIconColor(String iconColor) {
        this.iconColor = iconColor;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    //endregion
}
