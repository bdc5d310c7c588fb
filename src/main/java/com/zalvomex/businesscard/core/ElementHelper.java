/*
 * Wraps one Elem and translates between editor values and the forms the Elem stores. Colors pass
 * through the Utils conversions, the font is kept as a numeric string, and the icon drawable is
 * kept as a small type number. Every getter and setter reads or writes the wrapped Elem directly,
 * and getElement returns that same instance.
 */
package com.zalvomex.businesscard.core;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.FontDemo;

public class ElementHelper {

    private Elem element;

    public ElementHelper(Elem element)
    {
        this.element = element;
    }

    // color
    public void setElementTextColor(int color){
        this.element.setColor(Utils.parseIntColor(color));
    }

    public int getElementTextColor(){
        return Utils.parseStringColor(this.element.getColor());
    }

    // icon color
    public void setElementIconColor(int color) {
        this.element.setIconColor(Utils.parseIntColor(color));
    }

    public int getElementIconColor(){
        return Utils.parseStringColor(this.element.getIconColor());
    }

    // font family
    public void setElementFontFamily(FontDemo font){
        // Stores the font's id as text; getElementFontFamily later parses that text back as an
        // index into FontEnum.values().
        this.element.setFont(String.valueOf(font.getId()));
    }

    public FontDemo getElementFontFamily(Context context){
        // An empty or null font string defaults to index 7, which is RobotoFont in FontEnum's
        // declaration order; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        int position = !TextUtils.isEmpty(element.getFont()) ? Integer.valueOf(element.getFont()) : 7;
        FontEnum fontEnum = FontEnum.RobotoFont;

        // Any index past the last enum entry also falls back to RobotoFont; a negative index
        // would throw.
        if( position < FontEnum.values().length )
            fontEnum = FontEnum.values()[position];
        return new FontDemo(fontEnum, context);
    }

    // bold
    public void setBold(boolean bold){
        this.element.setBold(bold);
    }

    public boolean isBold(){
        return this.element.isBold();
    }

    // italic
    public void setItalic(boolean italic){
        this.element.setItalic(italic);
    }

    public boolean isItalic(){
        return this.element.isItalic();
    }

    // underline
    public void setUnderlined(boolean underline){
        this.element.setUnderline(underline);
    }

    public boolean isUnderlined(){
        return this.element.isUnderline();
    }

    public Elem getElement() {
        return element;
    }

    /**
     * Maps the three supported drawables to types 3, 2 and 1; any other drawable stores 0.
     */
    public void setElementIcon(@DrawableRes int icon) {
        int iconType = 0;
        switch (icon){
            case R.drawable.ic_language_black_24dp:
                iconType = 3;
                break;
            case R.drawable.ic_mail_outline_black_24dp:
                iconType = 2;
                break;
            case R.drawable.ic_svg_whatsapp_black_24dp:
                iconType = 1;
                break;
        }
        this.element.setIconType(iconType);
    }

    /**
     * Inverse of setElementIcon: types 1 to 3 give back their drawable, and 0 or any other value
     * returns 0, which is no resource, so an unsupported drawable set earlier reads back as 0.
     */
    @DrawableRes
    public int getElementIcon(){
        @DrawableRes int icon = 0;
        switch (this.element.getIconType()){
            case 1:
                icon = R.drawable.ic_svg_whatsapp_black_24dp;
                break;
            case 2:
                icon = R.drawable.ic_mail_outline_black_24dp;
                break;
            case 3:
                icon = R.drawable.ic_language_black_24dp;
                break;
        }

        return icon;
    }

    public void setElementAngle(float angle) {
        this.element.setAngle(angle);
    }

    public float getElementAngle(){
        return this.element.getAngle();
    }

    public void setElementText(String text) {
        this.element.setText(text);
    }
}
