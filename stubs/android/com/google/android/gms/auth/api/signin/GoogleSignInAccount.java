// Stand-in for Google Sign-In's GoogleSignInAccount (the sign-in service doesn't run here).
package com.google.android.gms.auth.api.signin;

/**
 * The Google account picked in the sign-in.
 */
public class GoogleSignInAccount {

    private final String email, givenName, familyName, displayName;

    GoogleSignInAccount(String email, String givenName, String familyName, String displayName) {
        this.email = email;
        this.givenName = givenName;
        this.familyName = familyName;
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
