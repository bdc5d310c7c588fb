package com.zalvomex.businesscard.db.model;

import android.content.Context;
import android.graphics.Typeface;

import com.zalvomex.businesscard.core.FontEnum;
import com.zalvomex.businesscard.core.Utils;

/**
 * A font the user can pick for a card element: its id (the FontEnum ordinal, stored as the
 * element's font), its display name and its typeface.
 */
public class FontDemo {

    private int id;
    private String name;
    private Typeface family;

    public FontDemo(FontEnum fontEnum, Context context) {
        this.id = fontEnum.ordinal();
        this.name = fontEnum.getFontName();
        this.family = Utils.getFontFromId(id, context);
    }

    /**
     * The default font, Roboto (id 7), the one used when an element has none.
     */
    public static FontDemo getDefaulf(Context context) {
        return new FontDemo(FontEnum.RobotoFont, context);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Typeface getFamily() {
        return family;
    }
}
