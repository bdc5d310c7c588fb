// Stand-in for the Facebook SDK's FacebookException (the sign-in service doesn't run here).
package com.facebook;

/**
 * A failed Facebook operation.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
