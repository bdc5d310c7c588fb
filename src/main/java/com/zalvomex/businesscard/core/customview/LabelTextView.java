/*
 * Displays the text of an Elem with its color, font, bold, italic and underline settings, and
 * writes every change back into an ElementHelper that wraps that Elem. Each constructor and
 * setElement run init, which pushes the helper's stored values through the public setters. Each
 * setter updates the helper first, then the view, then calls resizeControl. resizeControl sizes
 * the text from the view's layout height and sets the width to the measured text, so the view
 * follows its content and style.
 */
package com.zalvomex.businesscard.core.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.zalvomex.businesscard.core.ElementHelper;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.FontDemo;

public class LabelTextView extends AppCompatTextView {

    /**
     * Starts with the default element so the setters have values to read before setElement
     * supplies a real one.
     */
    private ElementHelper elementHelper = new ElementHelper(Elem.getDefault());

    public LabelTextView(Context context) {
        super(context);

        init();
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    /**
     * Replaces the helper rather than changing the old one, then reapplies every stored property
     * so the view matches the new element at once.
     */
    public void setElement(Elem element) {
        this.elementHelper = new ElementHelper(element);
        init();
    }

    public Elem getElement() {
        return elementHelper.getElement();
    }

    /**
     * setFontFamily already reapplies bold, italic and underline from the helper, so the three
     * style calls after it apply the same stored flags again.
     */
    private void init() {
        setText(elementHelper.getElement().getText());

        setTextColor(elementHelper.getElementTextColor());

        setFontFamily(elementHelper.getElementFontFamily(getContext()));

        setBoldStyle(elementHelper.isBold());
        setItalicStyle(elementHelper.isItalic());
        setUnderlinedStyle(elementHelper.isUnderlined());
    }

    /**
     * Skipped for empty or null text, which leaves the current text size and width untouched.
     */
    private void resizeControl() {

        if (!TextUtils.isEmpty(elementHelper.getElement().getText())) {

            // Text size is a fixed fraction of the layout height; for example, a height of 60 px
            // gives 60 × 0.7 = 42 px.
            float textSize = ((float) getLayoutParams().height) * Float.valueOf(getFontSizeFactor());
            textSize = Math.round(textSize);

            getPaint().setTextSize(textSize);
            // Width is the measured pixel width of the stored text plus 4 dp of slack.
            setWidth((int) getPaint().measureText(elementHelper.getElement().getText()) + Utils.dpToPx(4, getContext()));
        }
    }

    /**
     * Returns 0.7 for every font; the font that is looked up does not change the result.
     */
    private float getFontSizeFactor(){
        FontDemo font = elementHelper.getElementFontFamily(getContext());
        font.getId();

        // Every font currently uses the same factor
        return 0.7f;
    }

    /**
     * Overloads only the String variant; the text goes into the element first because
     * resizeControl measures the element's text, not the view's.
     */
    public void setText(String text) {
        elementHelper.setElementText(text);
        super.setText(text);
        resizeControl();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void setTextColor(int newTextColor) {
        // A color of 0, which is fully transparent in ARGB, counts as unset and becomes opaque
        // black.
        int textColor = (newTextColor == 0) ? Color.parseColor("#000000") : newTextColor;
        elementHelper.setElementTextColor(textColor);
        // Applies the value read back from the helper, so the view shows whatever the helper
        // stores.
        super.setTextColor(elementHelper.getElementTextColor());
    }

    public int getTextColor() {
        return elementHelper.getElementTextColor();
    }

    /**
     * Combines the requested bold flag with the stored italic flag so that toggling one never
     * drops the other; for example, bold=true with italic already on gives BOLD_ITALIC.
     */
    public void setBoldStyle(boolean bold) {
        int boldStyle = Typeface.NORMAL;

        if (bold) {
            boldStyle = elementHelper.isItalic() ? Typeface.BOLD_ITALIC : Typeface.BOLD;

        } else {
            boldStyle = elementHelper.isItalic() ? Typeface.ITALIC : Typeface.NORMAL;
        }

        // Rebuilds the typeface from the font family's base face each time, not from the currently
        // applied face.
        Typeface typeface = Typeface.create(getFontFamily().getFamily(), boldStyle);
        elementHelper.setBold(bold);
        setTypeface(typeface);

        // Re-measures because a change of weight changes the text width.
        resizeControl();
    }

    public boolean isBold() {
        return elementHelper.isBold();
    }

    public boolean isItalic() {
        return elementHelper.isItalic();
    }

    /**
     * Mirrors setBoldStyle: for example, italic=false with bold stored on gives BOLD.
     */
    public void setItalicStyle(boolean italic) {
        int italicStyle = Typeface.NORMAL;

        if (italic) {
            italicStyle = elementHelper.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC;
        } else {
            italicStyle = elementHelper.isBold() ? Typeface.BOLD : Typeface.NORMAL;
        }

        Typeface typeface = Typeface.create(getFontFamily().getFamily(), italicStyle);
        elementHelper.setItalic(italic);
        setTypeface(typeface);
        resizeControl();
    }

    public void setUnderlinedStyle(boolean underlined) {
        if (underlined) {
            this.setPaintFlags(this.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.setPaintFlags(this.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
        elementHelper.setUnderlined(underlined);

        resizeControl();
    }

    public boolean isUnderlined() {
        return elementHelper.isUnderlined();
    }


    public void setFontFamily(FontDemo font) {

        // A null font falls back to the default font.
        FontDemo  fontFamily = (font == null) ? FontDemo.getDefaulf(getContext()) : font;

        elementHelper.setElementFontFamily(fontFamily);

        FontDemo elemFontFamily = elementHelper.getElementFontFamily(this.getContext());

        // Applies the plain family face first; the calls that follow layer the stored styles on
        // top of it.
        setTypeface(elemFontFamily.getFamily());

        // Запрос на переотрисовку
        setBoldStyle(elementHelper.isBold());

        setItalicStyle(elementHelper.isItalic());

        setUnderlinedStyle(elementHelper.isUnderlined());

        resizeControl();
    }

    public FontDemo getFontFamily() {
        return elementHelper.getElementFontFamily(getContext());
    }

    /**
     * Resets the displayed face to the family's plain face and removes the underline. The stored
     * bold and italic flags are kept, so a later setFontFamily or setElement applies them again.
     */
    public void clearFormat() {
        // Сброс настроечек
        Typeface newTypeface  = getFontFamily().getFamily();

        setTypeface(newTypeface);
        setUnderlinedStyle(false);
        resizeControl();
    }

    /**
     * Only records the angle in the element; nothing here rotates the view.
     */
    public void setAngle(float angle) {
        elementHelper.setElementAngle(angle);
    }

    public float getAngle() {
        return elementHelper.getElementAngle();
    }


}
