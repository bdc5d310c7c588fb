/*
 * Checks the log-in input from the view, calls the model's asynchronous user calls and turns their
 * answers into view updates. Each public action shows progress first. Its callback then either
 * reaches signedIn, which saves the returned user and opens the next screen, or ends in a field
 * error, a dialog or the sign-up prompt. Failures go to showError, which tells a code-0 (no
 * connection) response apart from any other failure.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.interfaces.LogIn;
import com.zalvomex.businesscard.model.LogInModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * Presenter for the log in screen: sign in with email and password, with a Facebook or Google
 * account or with a mailed link, and the request for that link.
 */
public class LogInPresenter implements LogIn.PresenterLogIn {

    private final LogIn.ViewLogIn view;
    private final LogIn.ModelLogIn model;

    public LogInPresenter(LogIn.ViewLogIn view) {
        this.view = view;
        // Must come after the view is assigned: LogInModel's constructor calls getContext, which
        // reads view.
        this.model = new LogInModel(this);
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    /**
     * withPassword is true for the email and password form (password already md5) and false for
     * a Facebook or Google account, whose email is only looked up.
     */
    @Override
    public void signIn(User user, boolean withPassword) {
        if (withPassword) {
            signInWithPassword(user);
        } else {
            signInWithAccount(user);
        }
    }

    private void signInWithPassword(final User user) {
        final String email = user.getEmail() == null ? "" : user.getEmail().trim();
        user.setEmail(email);

        if (TextUtils.isEmpty(email)) {
            view.setEmailError(true, R.string.error_field_required);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            view.setEmailError(true, R.string.error_invalid_email);
        } else {
            view.setEmailError(false, 0);
        }
        // Checks the text typed in the view, not user.getPassword, which already holds the hashed
        // value.
        if (TextUtils.isEmpty(view.getPassword())) {
            view.setPasswordError(true, R.string.error_field_required);
        } else {
            view.setPasswordError(false, 0);
        }
        // Both fields are checked before this return so both errors can show at once. The decision
        // rests on view.hasError, so the view must track the errors set above.
        if (view.hasError()) return;

        view.showProgress(true, R.string.login_progress_signing_in);
        model.logIn(email, user.getPassword(), new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                switch (response.getCode()) {
                    case APIResponses.SUCCESS:
                        signedIn(response.getUser());
                        break;
                    case APIResponses.INCORRECT_PASS:
                        view.showProgress(false);
                        // A wrong password becomes an error on the password field, not a dialog.
                        view.setPasswordError(true, R.string.login_error_wrong_password);
                        break;
                    case APIResponses.NOT_EXISTS:
                        // The sign-up form is filled from this user and hashes its password
                        // field, so it gets the password as typed.
                        user.setPassword(view.getPassword());
                        model.saveUser(user);
                        view.askToSignUp();
                        break;
                    default:
                        // Passing null means this case always shows the communication error, never
                        // the no-connection one.
                        showError(null);
                        break;
                }
            }

            @Override
            public void onError(Object response) {
                showError(response);
            }
        });
    }

    private void signInWithAccount(final User user) {
        view.showProgress(true, R.string.login_progress_signing_in);
        model.isUserExist(user.getEmail(), new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                // There is no input check on this path. Every code other than NOT_EXISTS goes to
                // signedIn, which shows the generic error when the response carries no user.
                if (response.getCode() == APIResponses.NOT_EXISTS) {
                    model.saveUser(user);
                    view.askToSignUp();
                } else {
                    signedIn(response.getUser());
                }
            }

            @Override
            public void onError(Object response) {
                showError(response);
            }
        });
    }

    @Override
    public void removeUserFromDB() {
        // Removes whichever user Realm holds, including one saved by a NOT_EXISTS branch for
        // sign-up.
        model.deleteUser();
    }

    @Override
    public void resetPassword(String email) {
        // The email is sent without the trimming and format checks done when signing in.
        view.showProgress(true, R.string.login_progress_sending_link);
        model.resetPassword(email, new APICallback<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse response) {
                if (response.getCode() == APIResponses.SUCCESS) {
                    view.showProgress(false);
                    view.onSuccessResetPassword();
                } else if (response.getCode() == APIResponses.NOT_EXISTS) {
                    view.showProgress(false);
                    view.showErrorDialog(R.string.login_error_email_not_registered);
                } else {
                    showError(null);
                }
            }

            @Override
            public void onError(Object response) {
                showError(response);
            }
        });
    }

    /**
     * id is the one-time id of the mailed link (https://cards.example/pass/ID).
     */
    @Override
    public void loginWithLink(String id) {
        view.showProgress(true, R.string.login_progress_signing_in);
        model.loginWithLink(id, new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                // Both checks are needed so that a SUCCESS without a user shows the invalid-link
                // dialog instead of signedIn's generic error.
                if (response.getCode() == APIResponses.SUCCESS && response.getUser() != null) {
                    signedIn(response.getUser());
                } else {
                    view.showProgress(false);
                    view.showErrorDialog(R.string.login_error_invalid_link);
                }
            }

            @Override
            public void onError(Object response) {
                showError(response);
            }
        });
    }

    private void signedIn(User user) {
        // Needed because signInWithAccount sends every code but NOT_EXISTS here, and those can
        // carry no user; nothing is saved in that case.
        if (user == null) {
            showError(null);
            return;
        }
        model.saveUser(user);
        view.showNextActivity();
    }

    /**
     * A response with code 0 comes from the model when there is no connection; anything else is
     * a failed call.
     */
    private void showError(Object response) {
        view.showProgress(false);
        // The model returns a UserResponse or a BasicResponse depending on the call, so both types
        // are checked. For example, resetPassword while offline gives a BasicResponse with code 0
        // and the no-connection message, while null from an HTTP error falls to the communication
        // error.
        boolean noConnection = (response instanceof UserResponse
                && ((UserResponse) response).getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE)
                || (response instanceof BasicResponse
                && ((BasicResponse) response).getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE);
        view.showErrorDialog(noConnection ? R.string.internet_connection_unavailable
                : R.string.message_dialog_error_communication);
    }
}
