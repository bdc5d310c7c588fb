/*
 * Defines the login contract. The presenter takes signIn with a guest flag, password reset and
 * email-link login. The model offers matching server calls that answer through an APICallback,
 * plus local user calls (getUserInsession, saveUser, deleteUser). The view reports field errors
 * with a flag and an int message, and moves on with showNextActivity or askToSignUp.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;

import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * This class contains the interfaces that used by Log In activity.
 */
public interface LogIn {
    interface ViewLogIn{
        Context getContext();
        String getPassword();

        void setEmailError(boolean error, int message);
        void setPasswordError(boolean error, int message);
        void onSuccessResetPassword();
        void showProgress(boolean show, int message);
        void showProgress(boolean show);
        void showErrorDialog(int message);
        void showNextActivity();
        void askToSignUp();

        boolean hasError();
    }
    interface PresenterLogIn{
        Context getContext();
        /**
         * The boolean marks whether this sign-in is a guest login.
         */
        void signIn(User user, boolean loggedInAsGuest);
        void removeUserFromDB();
        void resetPassword(String email);
        void loginWithLink(String email);
    }
    interface ModelLogIn{
        User getUserInsession();
        void saveUser(User user);
        void logIn(String email, String password, APICallback<UserResponse> callback);

        /**
         * The answer comes back as a UserResponse, not as a boolean.
         */
        void isUserExist(String email, APICallback<UserResponse> callback);

        void resetPassword(String email, APICallback<BasicResponse> callback);

        void deleteUser();

        void loginWithLink(String email, APICallback<UserResponse> callback);
    }
}
