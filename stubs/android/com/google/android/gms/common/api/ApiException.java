// Stand-in for Google Play services' ApiException (the sign-in service doesn't run here).
package com.google.android.gms.common.api;

/**
 * Failure of a Play services call, such as a sign-in without an account.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
