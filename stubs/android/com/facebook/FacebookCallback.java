// Stand-in for the Facebook SDK's FacebookCallback (the sign-in service doesn't run here).
package com.facebook;

/**
 * Receives the outcome of a Facebook operation such as the login.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
