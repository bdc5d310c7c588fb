/*
 * Lists the selectable font families with their display names; ElementHelper indexes values() by
 * position, so reordering entries changes which font a stored index selects.
 */
package com.zalvomex.businesscard.core;

public enum FontEnum {

    ArialFont("Arial"), GandhiSansFont("Gandhi Sans"), BaskervilleFont("Baskerville"),
    GillSansFont("Gill Sans"), GothamFont("Gotham"), HelveticaFont("Helvetica"),
    OptimaFont("Optima"), RobotoFont("Roboto"), TimesNewRomanFont("Times New Roman");

    private String fontName;

    FontEnum(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }

}
