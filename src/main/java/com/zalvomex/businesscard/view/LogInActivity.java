/*
 * Runs the sign-in screen, which offers Facebook, Google and email/password login and hands every
 * credential check to a LogInPresenter. Each path ends in presenter.signIn with a User. Google
 * arrives through onActivityResult and handleSignInResult, Facebook through the LoginManager
 * callback and a Graph request in onSuccess, and email/password through the sign-in button. The
 * presenter answers through the ViewLogIn methods (showProgress, the field error setters,
 * askToSignUp, showNextActivity, onSuccessResetPassword). The flags pendingCard, resetPassword and
 * inProcessToAddBCard, read from the launching intent, decide where a successful login leads.
 * onCreate runs setUpView before parseBundle, so the dialog, fields and SDK clients exist before a
 * reset link is passed to the presenter.
 */
package com.zalvomex.businesscard.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.MessagesUI;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.interfaces.LogIn;
import com.zalvomex.businesscard.presenter.LogInPresenter;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Acts as the presenter's view, the click handler for every button and the Facebook login
 * callback, all registered on this one instance.
 */
public class LogInActivity extends AppCompatActivity implements LogIn.ViewLogIn, View.OnClickListener,
        FacebookCallback<LoginResult> {

    //Presenter
    private LogIn.PresenterLogIn presenter;

    //Facebook SDK Objects
    private CallbackManager mCallbackManager;

    // Google SDK Objects
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Separates the Google account-picker result from the sign-up screen result in
     * onActivityResult.
     */
    private static final int RC_SIGN_UP = 11, RC_SIGN_IN = 10;

    //Views
    private TextInputLayout tilEmail, tilPassword;

    //Dialogs
    private ProgressDialog progressDialog;

    //FLAGS
    private boolean pendingCard, resetPassword, isNormalLogInShown;

    //IN PROCESS TO ADD BUSINESS CARD TO WALLET
    private boolean inProcessToAddBCard = false;
    /**
     * The first input layout flagged with an error during the current email sign-in, or null if
     * none was flagged; hasError reads it.
     */
    private View viewError;
    /**
     * The shared Facebook LoginManager with this activity registered as its callback; other
     * methods call LoginManager.getInstance() directly instead.
     */
    private LoginManager logInManager;

    /**
     * setUpView must come first because parseBundle may already start a presenter login that uses
     * the progress dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_in);

        presenter = new LogInPresenter(this);
        setUpView();
        parseBundle();
    }

    /**
     * Every result goes to the Facebook CallbackManager first, which calls onSuccess, onCancel or
     * onError when the result belongs to a Facebook login; the switch then handles this activity's
     * own request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        mCallbackManager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case RC_SIGN_IN:
                // A failed or cancelled Google sign-in is not detected here; it surfaces as an
                // ApiException inside handleSignInResult.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;

            case RC_SIGN_UP:
                // When sign-up is cancelled or fails, the spinner is closed and the presenter is
                // asked to remove the user it had stored for that attempt.
                if (resultCode != RESULT_OK) {
                    progressDialog.dismiss();
                    presenter.removeUserFromDB();
                } else {
                    Intent homeIntent = new Intent(this, HomeActivity.class);
                    homeIntent.putExtra(Constants.PendingCardFlag, pendingCard);
                    homeIntent.putExtra("FromLogIn", true);

                    // With a pending card, Home starts in a new task and this screen finishes;
                    // otherwise this screen stays on the back stack behind Home, unlike
                    // showNextActivity, which always finishes.
                    if (pendingCard) homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    startActivity(homeIntent);

                    if (pendingCard) finish();
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dismisses a still-visible progress dialog so its window is not left attached to a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * getResult throws ApiException for a failed or cancelled sign-in; the catch then leaves the
     * screen unchanged with no message shown.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // An account without an email is not sent to the presenter, but the Google session is
            // still signed out below.
            if (!TextUtils.isEmpty(account.getEmail())) {
                User user = new User();
                user.setEmail(account.getEmail());
                user.setName(account.getGivenName());
                user.setLastName(account.getFamilyName());

                // The second argument is false on the Google and Facebook paths and true only on
                // the email/password button.
                presenter.signIn(user, false);
            }

            // Clears the Google session right after its data is read, so the app keeps no Google
            // login and the next tap opens the picker again.
            signOut();
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
        }
    }

    /**
     * The completion listener does nothing, so the outcome of the sign-out is ignored.
     */
    private void signOut() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });
    }

    /**
     * Loads the images, shows the social buttons, builds the Google client that asks for the
     * email, wires every click to onClick and registers the Facebook callback.
     */
    private void setUpView() {
        GlideApp.with(this)
                .load(R.drawable.splash_bg)
                .centerCrop()
                .into((ImageView) findViewById(R.id.LogIn_ivBackground));

        GlideApp.with(this)
                .load(R.drawable.brand)
                .into((ImageView) findViewById(R.id.LogIn_ivBrand));

        findViewById(R.id.LogIn_llSocial).setVisibility(View.VISIBLE);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        findViewById(R.id.LogIn_btnFacebookLogin).setOnClickListener(this);
        findViewById(R.id.LogIn_btnGooglePlusLogin).setOnClickListener(this);
        findViewById(R.id.btnSignIn).setOnClickListener(this);
        findViewById(R.id.LogInActivity_btnLogin).setOnClickListener(this);
        findViewById(R.id.LogIn_btnSignUpWithPass).setOnClickListener(this);
        findViewById(R.id.LogIn_tvForgotPassword).setOnClickListener(this);

        tilEmail = findViewById(R.id.LogIn_tilEmail);
        tilPassword = findViewById(R.id.LogIn_tilPassword);

        mCallbackManager = CallbackManager.Factory.create();

        logInManager = LoginManager.getInstance();
        logInManager.registerCallback(mCallbackManager, this);

        // Not cancelable, so only code can close it: showProgress(false), showNextActivity,
        // askToSignUp, a failed sign-up result or onDestroy.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    /**
     * Prefills the dialog with whatever is typed in the email field; on accept the text has all
     * whitespace removed and is lowercased, so " Foo Bar " becomes "foobar" before it reaches the
     * presenter.
     */
    private void showRecoveryPasswordDialog() {
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_recovery_password, null);
        final EditText etEmail = view.findViewById(R.id.RecoveryPassword_etEmail);
        etEmail.setText(tilEmail.getEditText().getText());

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_recovery_password)
                .setView(view)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.resetPassword(etEmail.getText().toString().replaceAll("\\s", "")
                                .toLowerCase());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Shown from onSuccessResetPassword once the presenter reports that the reset request
     * succeeded.
     */
    private void showRecoveredPaswordDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_recovery_success)
                .setMessage(R.string.message_dialog_recovered_password)
                .setCancelable(false)
                .setPositiveButton(R.string.accept, null)
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.LogIn_btnFacebookLogin:
                LoginManager.getInstance().logInWithReadPermissions(LogInActivity.this,
                        Arrays.asList("email"));
                break;
            case R.id.LogIn_btnGooglePlusLogin:
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
                break;
            // Swaps the social buttons for the email form; isNormalLogInShown lets the back button
            // swap them back rather than leave.
            case R.id.LogInActivity_btnLogin:
                isNormalLogInShown = true;
                findViewById(R.id.LogIn_llSocial).setVisibility(View.GONE);
                findViewById(R.id.LogIn_llEmail).setVisibility(View.VISIBLE);
                break;
            case R.id.LogIn_btnSignUpWithPass:
                Intent intent = new Intent(LogInActivity.this, EditProfileActivity.class);
                intent.putExtra(Constants.SignUpFlag, true);
                startActivityForResult(intent, RC_SIGN_UP);
                break;
            case R.id.btnSignIn:
                // Unlike the recovery dialog, the typed email is passed as entered, with no
                // trimming or lowercasing.
                String email = ((TextInputLayout) findViewById(R.id.LogIn_tilEmail))
                        .getEditText().getText().toString();

                User user = new User();
                user.setEmail(email);
                // The presenter gets the MD5 hex from Utils.md5 here, while getPassword still
                // exposes the raw typed text.
                user.setPassword(Utils.md5(((TextInputLayout) findViewById(R.id.LogIn_tilPassword))
                        .getEditText().getText().toString()));

                // Clears the previous attempt's error marker so hasError reflects only errors set
                // during this sign-in.
                viewError = null;
                presenter.signIn(user, true);
                break;
            case R.id.LogIn_tvForgotPassword:
                showRecoveryPasswordDialog();
                break;
        }
    }

    /**
     * The message changes only when textId is non-zero and resolves to a non-empty string;
     * otherwise the previous message stays. The finally block shows the dialog even if getString
     * throws, and the exception still propagates afterwards.
     */
    @Override
    public void showProgress(boolean show, int textId) {
        if (show) {
            try {
                if (textId != 0) {
                    getString(textId);
                    if (!TextUtils.isEmpty(getString(textId))) {
                        progressDialog.setMessage(getString(textId));
                    }
                }
            } finally {
                progressDialog.show();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showProgress(boolean show) {
        showProgress(show, 0);
    }

    /**
     * The error state is switched on or off, but viewError only ever records the first flagged
     * field and is not cleared by error=false. An errorId of 0 leaves the current error text
     * unchanged.
     */
    @Override
    public void setEmailError(boolean error, int errorId) {
        tilEmail.setErrorEnabled(error);

        if (error && viewError == null) {
            viewError = tilEmail;
        }

        if (errorId != 0) {
            tilEmail.setError(getString(errorId));
        }
    }

    /**
     * Chooses the destination in priority order. First, the add-card flow returns RESULT_OK to its
     * caller. Next, a reset-link login opens Home with CLEAR_TOP and the update-password flag.
     * Otherwise Home opens with the pending-card flag.
     */
    @Override
    public void showNextActivity() {
        progressDialog.dismiss();
        if (inProcessToAddBCard) {
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        } else if (resetPassword) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(Constants.UpdatePasswordFlag, true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra(Constants.PendingCardFlag, pendingCard);
            intent.putExtra("FromLogIn", true);

            if (pendingCard) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            finish();
        }
    }

    /**
     * Not cancelable, so the user must choose. Yes opens sign-up for a result handled under
     * RC_SIGN_UP; No asks the presenter to remove the stored user.
     */
    @Override
    public void askToSignUp() {
        progressDialog.dismiss();

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_dialog_user_not_exist)
                .setMessage(R.string.message_dialog_want_to_sign_up)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LogInActivity.this,
                                EditProfileActivity.class);
                        intent.putExtra(Constants.SignUpFlag, true);
                        startActivityForResult(intent, RC_SIGN_UP);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.removeUserFromDB();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showErrorDialog(int message) {
        MessagesUI.showMessage(this, message, R.string.ok);
    }

    /**
     * Facebook cancel callback; nothing happens and the screen stays as it is.
     */
    @Override
    public void onCancel() {

    }

    /**
     * Facebook error callback; the error is not shown to the user.
     */
    @Override
    public void onError(FacebookException error) {

    }

    @Override
    public void onSuccessResetPassword() {
        showRecoveredPaswordDialog();
    }

    @Override
    public void setPasswordError(boolean error, int errorId) {
        tilPassword.setErrorEnabled(error);

        if (error && viewError == null) {
            viewError = tilPassword;
        }

        if (errorId != 0) {
            tilPassword.setError(getString(errorId));
        }
    }

    /**
     * True once setEmailError or setPasswordError has flagged an error since the last email
     * sign-in started.
     */
    @Override
    public boolean hasError() {
        return viewError != null;
    }

    /**
     * Steps back in this order: the email form returns to the social buttons, the add-card flow
     * returns RESULT_CANCELED to its caller, and otherwise the default back behaviour runs.
     */
    @Override
    public void onBackPressed() {
        if (isNormalLogInShown) {
            findViewById(R.id.LogIn_llSocial).setVisibility(View.VISIBLE);
            findViewById(R.id.LogIn_llEmail).setVisibility(View.GONE);
            isNormalLogInShown = false;
        } else if (inProcessToAddBCard) {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Fetches the user's own Graph profile asynchronously; the result is handled in onCompleted
     * after this method has returned.
     */
    @Override
    public void onSuccess(final LoginResult loginResult) {
        if (loginResult.getAccessToken() == null) return;

        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String name, firstName, lastName, email;
                        if (object != null) {
                            name = object.optString("name");
                            firstName = object.optString("first_name");
                            lastName = object.optString("last_name");
                            email = object.optString("email");

                            // Without an email there is no User to sign in, so the Facebook
                            // session is dropped and an error is shown.
                            if (TextUtils.isEmpty(email)) {
                                LoginManager.getInstance().logOut();
                                showErrorDialog(R.string.login_error_facebook_without_email);
                                return;
                            }

                            User user = new User();
                            Profile profile = Profile.getCurrentProfile();

                            // Names are picked in this order: the cached Profile when both its
                            // first and last names are non-empty, then the single "name" field,
                            // then first_name and last_name. For example, with no Profile and name
                            // "A B", the whole "A B" becomes the name and the last name is left
                            // unset.
                            if ((profile != null) &&
                                    !TextUtils.isEmpty(profile.getFirstName()) &&
                                    !TextUtils.isEmpty(profile.getLastName())) {
                                user.setName(profile.getFirstName());
                                user.setLastName(profile.getLastName());
                            } else if (!TextUtils.isEmpty(name)) {
                                user.setName(name);
                            } else {
                                user.setName(firstName);
                                user.setLastName(lastName);
                            }

                            user.setEmail(email);
                            // Social logins carry an empty password; only the email/password path
                            // sets a hash.
                            user.setPassword("");

                            showProgress(true);
                            presenter.signIn(user, false);
                        }
                        // Logs out after the User has been handed to the presenter, and also when
                        // the response object is null, so no Facebook session is kept.
                        LoginManager.getInstance().logOut();
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph response to the fields that onCompleted reads, plus id.
        parameters.putString("fields", "id,name,email,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Returns the raw typed password, not the MD5 value sent with the email sign-in.
     */
    @Override
    public String getPassword() {
        return tilPassword.getEditText().getText().toString();
    }

    /**
     * A reset-link id sets resetPassword and starts a presenter login at once, so a successful
     * result takes the update-password branch of showNextActivity. Missing extras leave every flag
     * false.
     */
    private void parseBundle() {
        Bundle extras = getIntent().getExtras();
        String idResetPass;

        if (extras != null) {
            idResetPass = extras.getString("ID_RESET_PASS", null);

            if (idResetPass != null) {
                resetPassword = true;
                presenter.loginWithLink(idResetPass);
            }

            if (extras.getBoolean("In_Process_Add_BCard_To_Wallet", false))
                inProcessToAddBCard = true;

            pendingCard = extras.getBoolean(Constants.PendingCardFlag, false);
        }
    }

    /**
     * Gives the presenter this activity as its Context.
     */
    @Override
    public Context getContext() {
        return this;
    }
}
