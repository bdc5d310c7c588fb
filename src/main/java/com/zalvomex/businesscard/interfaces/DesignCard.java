/*
 * Declares view, presenter and model interfaces for card design. Only the view has methods,
 * covering background changes and image options.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;

public interface DesignCard {

    interface ViewDesignCard {
        void onChangeBackgroundCard(String name);
        void displayOptionsImage();
        void openBottomCard();
        Context getAppContext();
    }

    interface PresenterDesignCard {

    }

    interface ModelDesignCard {

    }

}
