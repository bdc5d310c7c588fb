// Stand-in for the Facebook SDK's LoginManager (the sign-in service doesn't run here).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Facebook login: starts the login activity for a result, whose OK answer carries the account in
 * the string extras named here (the Graph field names).
 */
public class LoginManager {

    /** Action and request code of the login activity. */
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xface;
    /** String-list extra of the login intent: the asked read permissions. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.PERMISSIONS";
    /** String extras of the login answer. */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_NAME = "name";
    public static final String EXTRA_FIRST_NAME = "first_name";
    public static final String EXTRA_LAST_NAME = "last_name";
    public static final String EXTRA_EMAIL = "email";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(EXTRA_ID) == null) {
                    callback.onError(new FacebookException("The login result carries no account"));
                } else {
                    Bundle account = new Bundle(data.getExtras());
                    Profile.setCurrentProfile(new Profile(account.getString(EXTRA_FIRST_NAME),
                            account.getString(EXTRA_LAST_NAME)));
                    callback.onSuccess(new LoginResult(new AccessToken(account)));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }
}
