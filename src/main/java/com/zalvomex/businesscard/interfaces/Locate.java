package com.zalvomex.businesscard.interfaces;

import android.os.Bundle;

public interface Locate {

    /**
     * View contract for the locate screen; its presenter and model declare nothing yet.
     */
    interface ViewLocate { // update the view.
        //Use this activity setup things such as home activity.
        void setUpController();

        //Update and display any new information to the user.
        void updateView();

        //Use this activity set up things such as views by using the reference to initialize etc.
        void setUpView();

        //Request data for other activities.
        void getLocationFromApi();

        /**
         * Reads the screen's arguments, which must be parsed before the view is set up.
         */
        void parseBundle(Bundle arguments);
    }

    interface PresenterLocate { // Handle logic.

    }

    interface ModelLocate { // Data storage.

    }
}
