/*
 * Callback with a single method that receives a selected FontDemo.
 */
package com.zalvomex.businesscard.interfaces;

import com.zalvomex.businesscard.db.model.FontDemo;

public interface FontListener {
    void onFontSelect(FontDemo fontDemo);
}
