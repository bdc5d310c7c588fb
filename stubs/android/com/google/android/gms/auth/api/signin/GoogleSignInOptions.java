// Stand-in for Google Sign-In's GoogleSignInOptions (the sign-in service doesn't run here).
package com.google.android.gms.auth.api.signin;

/**
 * What a Google sign-in asks for; the stand-in's account picker always gives email and names.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    /**
     * Builds options from a starting set.
     */
    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions();
        }
    }
}
