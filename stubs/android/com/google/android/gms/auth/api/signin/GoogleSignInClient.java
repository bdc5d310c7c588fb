// Stand-in for Google Sign-In's GoogleSignInClient (the sign-in service doesn't run here).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Starts the Google sign-in and signs out.
 */
public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    /** The account picker's intent; its answer goes to GoogleSignIn.getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
