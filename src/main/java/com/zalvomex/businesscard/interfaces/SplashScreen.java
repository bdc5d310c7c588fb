/*
 * Defines the splash screen contract. The presenter reads the launching Intent in parseBundle, and
 * the view then moves to login, home, or login for a password reset with an email. The model
 * stores a pending card id, signs in through an email link, saves the user and downloads card
 * backgrounds.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;
import android.content.Intent;

import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * This class contains the interfaces that used by Splash Screen activity.
 */
public interface SplashScreen {

    interface ViewSplashScreen{
        Context getContext();
        void launchLogIn();
        void launchHome();
        void setPandingCardId();
        void launchLogInToResetPass(String email);
    }
    interface PresenterSplashScreen{
        void parseBundle(Intent intent);
        Context getContext();
    }
    interface ModelSplashScreen{
        User getUser();
        void removeUser();
        /**
         * Stores the card id together with a path string.
         */
        void savePendingIdCard(String path, String cardId);
        /**
         * Signs in with an email link and a password, and answers through the callback with a
         * UserResponse.
         */
        void singInUser(String emailLink, String password, APICallback<UserResponse> callback);

        void saveUser(User user);

        void downloadCardBackgrounds();
    }

}
