/*
 * Decides where the app goes after the splash screen. It reads an optional deep link from the
 * launch Intent and then either opens the password-reset login directly or checks the stored
 * session. A stored user with an id is signed in again through the model with its saved email and
 * password, and the server answer selects home or login. Card background downloads are started
 * through the model as soon as the presenter is built.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.SplashScreen;
import com.zalvomex.businesscard.model.SplashScreenModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

import java.util.List;

public class SplashScreenPresenter implements SplashScreen.PresenterSplashScreen {

    private final SplashScreen.ViewSplashScreen view;
    private final SplashScreen.ModelSplashScreen model;

    public SplashScreenPresenter(SplashScreen.ViewSplashScreen view) {

        this.view = view;
        this.model = new SplashScreenModel(this);
        model.downloadCardBackgrounds();
    }

    @Override
    public void parseBundle(Intent intent) {

        Uri uri = intent.getData();
        if (uri != null) {
            List<String> segments = uri.getPathSegments();
            // The first path segment names the kind of link and the last one carries its id; for
            // the path card/abc the indicator is "card" and the id is "abc".
            String indicator = segments.get(0);

            switch (indicator) {
                case "card":
                case "share":
                    // The link kind and id are saved through the model and the view is told a card
                    // is pending; the usual session check then picks the next screen.
                    model.savePendingIdCard(indicator, uri.getLastPathSegment());
                    view.setPandingCardId();
                    continueTheWorkFlow();
                    break;

                case "pass":
                    // Reset links skip the session check and pass the last path segment to the
                    // login screen.
                    view.launchLogInToResetPass(uri.getLastPathSegment());
                    break;

                default:
                    continueTheWorkFlow();
                    break;
            }
        } else {
            continueTheWorkFlow();
        }
    }

    private void continueTheWorkFlow() {

        User user = model.getUser();
        // A stored user without an id is treated as a broken session: it is removed and the login
        // screen opens.
        if (user != null && user.getId() != null) {
            logInUser(user.getEmail(), user.getPassword());
        } else {    // No session or there is a problem
            if(user != null && user.getId() == null){
                model.removeUser();
            }
            view.launchLogIn();
        }
    }

    private void logInUser(String email, String password) {

        APICallback<UserResponse> service = new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse userResponse) {
                // Any code other than SUCCESS clears the stored user and goes to login.
                switch (userResponse.getCode()) {
                    case APIResponses.SUCCESS:
                        if (userResponse.getUser() != null) {
                            model.saveUser(userResponse.getUser());
                            view.launchHome();
                        }
                        break;
                    default:
                        model.removeUser();
                        view.launchLogIn();
                        break;
                }
            }

            @Override
            public void onError(Object throwable) {
                // Errors that are not a UserResponse, null included since instanceof is false for
                // null, drop the stored session.
                if (!(throwable instanceof UserResponse)) {    // Not The Server's response
                    model.removeUser();
                    view.launchLogIn();
                } else {
                    UserResponse response = (UserResponse) throwable;

                    if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) { //Internet issues
                        // With no internet the stored user is kept and home opens anyway, so an
                        // offline start still enters the app; any other server code signs the user
                        // out.
                        view.launchHome();
                    } else {
                        model.removeUser();
                        view.launchLogIn();
                    }
                }
            }
        };
        model.singInUser(email, password, service);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }
}
