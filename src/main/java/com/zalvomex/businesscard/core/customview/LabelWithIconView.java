/*
 * Shows an icon beside a text label, both driven by an Elem wrapped in an ElementHelper. The two
 * child views are bound from the inflated layout in onFinishInflate, so setElement and every
 * setter must run after inflation. setElement runs initControl, which pushes text, color, font,
 * styles and icon from the helper into the children. Each setter writes its value into the helper
 * first and then applies the helper's value to the child. Text and style changes end in
 * resizeControl, which sizes the label's text from this view's layout height and sets the label
 * width to the measured text.
 */
package com.zalvomex.businesscard.core.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvomex.businesscard.core.ElementHelper;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.FontDemo;

public class LabelWithIconView extends LinearLayout
{


    /**
     * The default element lets the getters return values before setElement is called.
     */
    private ElementHelper elementHelper = new ElementHelper(Elem.getDefault());

    private ImageView imageView;
    private TextView textView;

    /**
     * None of the constructors run initControl, because the children are not bound until
     * onFinishInflate.
     */
    public LabelWithIconView(Context context)
    {
        super(context);

    }

    public LabelWithIconView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

    }

    public LabelWithIconView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

    }


    public LabelWithIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    /**
     * The icon color is set before the icon image; both go to the same ImageView.
     */
    private void initControl() {
        setText(elementHelper.getElement().getText());

        setTextColor(elementHelper.getElementTextColor());

        setFontFamily(elementHelper.getElementFontFamily(getContext()));

        setBoldStyle(elementHelper.isBold());
        setItalicStyle(elementHelper.isItalic());
        setUnderlinedStyle(elementHelper.isUnderlined());

        setIconColor(elementHelper.getElementIconColor());
        setIcon(elementHelper.getElementIcon());
    }

    private void resizeControl() {

        if (!TextUtils.isEmpty(elementHelper.getElement().getText())) {
            // Here the text takes 80% of this view's layout height; for example, a height of 50 px
            // gives 40 px text.
            float textSize = ((float) getLayoutParams().height) * 0.8f;
            textSize = Math.round(textSize);

            textView.getPaint().setTextSize(textSize);
            // Adds no padding, so the label width equals the measured text width.
            textView.setWidth((int) textView.getPaint().measureText(elementHelper.getElement().getText()));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The first child is either the ImageView itself or a ConstraintLayout whose first child
        // is the ImageView; any other layout throws ClassCastException here.
        if(getChildAt(0) instanceof ImageView) {
            imageView = (ImageView) getChildAt(0);
        }
        else {
            imageView = (ImageView) ((ConstraintLayout) getChildAt(0)).getChildAt(0);
        }


        // The second child must be the TextView.
        textView = (TextView) getChildAt(1);


        // Makes the label as tall as this view, whose height resizeControl uses for the text size,
        // and as wide as its content.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
    }


    /**
     * Rebuilds the helper around the new element and reapplies every property; the children must
     * already be bound.
     */
    public void setElement(Elem element) {
        this.elementHelper = new ElementHelper(element);
        initControl();
    }

    public Elem getElement() {
        return elementHelper.getElement();
    }

    /**
     * Stores the text in the element before showing it, since resizeControl measures the element's
     * text.
     */
    public void setText(String newText) {
        elementHelper.setElementText(newText);
        textView.setText(newText);
        resizeControl();
    }

    public void setTextColor(int newTextColor) {
        // Zero, which is transparent, counts as unset and becomes opaque black.
        int textColor = (newTextColor == 0) ? Color.parseColor("#000000") : newTextColor;
        elementHelper.setElementTextColor(textColor);
        textView.setTextColor(elementHelper.getElementTextColor());
    }

    public int getTextColor() {
        return elementHelper.getElementTextColor();
    }

    public void setBoldStyle(boolean bold) {
        int boldStyle = Typeface.NORMAL;

        // Starts from the family's base face so the new style does not stack on a face that is
        // already styled.
        Typeface typeface = getFontFamily().getFamily();

        if (bold) {
            // Combines the request with the stored italic flag; for example, bold with italic on
            // gives BOLD_ITALIC.
            boldStyle = elementHelper.isItalic() ? Typeface.BOLD_ITALIC : Typeface.BOLD;
            typeface = Typeface.create(typeface, boldStyle);
        } else if (!bold) {
            boldStyle = elementHelper.isItalic() ? Typeface.ITALIC : Typeface.NORMAL;
            typeface = Typeface.create(typeface, boldStyle);
        }

        // Stores the flag after the face is built, so a later setItalicStyle reads the new bold
        // value.
        elementHelper.setBold(bold);
        textView.setTypeface(typeface);

        resizeControl();
    }

    public boolean isBold() {
        return elementHelper.isBold();
    }

    public boolean isItalic() {
        return elementHelper.isItalic();
    }

    public void setItalicStyle(boolean italic) {
        int italicStyle = Typeface.NORMAL;

        Typeface typeface = getFontFamily().getFamily();

        if (italic) {
            // With bold stored on, italic=true gives BOLD_ITALIC and italic=false gives BOLD.
            italicStyle = elementHelper.isBold() ? Typeface.BOLD_ITALIC : Typeface.ITALIC;
            typeface = Typeface.create(typeface, italicStyle);
        } else if (!italic) {
            italicStyle = elementHelper.isBold() ? Typeface.BOLD : Typeface.NORMAL;
            typeface = Typeface.create(typeface, italicStyle);
        }

        elementHelper.setItalic(italic);
        textView.setTypeface(typeface);
        resizeControl();
    }

    public void setUnderlinedStyle(boolean underlined) {
        if (underlined) {
            // Sets or clears only the underline bit and leaves the label's other paint flags as
            // they are.
            this.textView.setPaintFlags(this.textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            this.textView.setPaintFlags(this.textView.getPaintFlags() & (~Paint.UNDERLINE_TEXT_FLAG));
        }
        elementHelper.setUnderlined(underlined);

        resizeControl();
    }

    public boolean isUnderlined() {
        return elementHelper.isUnderlined();
    }


    public void setFontFamily(FontDemo font) {

        // A null font falls back to the default font.
        FontDemo fontFamily = (font == null) ? FontDemo.getDefaulf(getContext()) : font;

        elementHelper.setElementFontFamily(fontFamily);

        FontDemo elemFontFamily = elementHelper.getElementFontFamily(getContext());

        textView.setTypeface(elemFontFamily.getFamily());

        // Reapplies the stored styles over the new family, because the setTypeface call above used
        // the plain face.
        setBoldStyle(elementHelper.isBold());
        setItalicStyle(elementHelper.isItalic());
        setUnderlinedStyle(elementHelper.isUnderlined());

        resizeControl();
    }

    public FontDemo getFontFamily() {
        return elementHelper.getElementFontFamily(getContext());
    }

    /**
     * Resets the label to the family's plain face and removes the underline; the stored bold and
     * italic flags are kept.
     */
    public void clearFormat() {
        // Сброс настроечек
        Typeface newTypeface = getFontFamily().getFamily();

        textView.setTypeface(newTypeface);
        setUnderlinedStyle(false);
        resizeControl();
    }

    public void setIconColor(int iconColor) {
        elementHelper.setElementIconColor(iconColor);
        // SRC_IN tints the icon's opaque pixels with the color and keeps its transparent areas, so
        // the icon's shape shows in the chosen color.
        imageView.setColorFilter(elementHelper.getElementIconColor(), PorterDuff.Mode.SRC_IN);
    }

    /**
     * The icon is a drawable resource id that is passed to setImageResource.
     */
    public void setIcon(int icon) {
        elementHelper.setElementIcon(icon);
        imageView.setImageResource(elementHelper.getElementIcon());
    }

    public int getIcon() {
        return elementHelper.getElementIcon();
    }

    public int getIconColor() {
        return elementHelper.getElementIconColor();
    }

    /**
     * Stored on the element only; nothing here rotates the view.
     */
    public void setAngle(float angle) {
        elementHelper.setElementAngle(angle);
    }

    public float getAngle() {
        return elementHelper.getElementAngle();
    }

}
