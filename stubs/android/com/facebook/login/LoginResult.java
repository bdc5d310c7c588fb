// Stand-in for the Facebook SDK's LoginResult (the sign-in service doesn't run here).
package com.facebook.login;

import com.facebook.AccessToken;

/**
 * The outcome of a successful Facebook login.
 */
public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
