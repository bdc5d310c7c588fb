/*
 * Starts the app. It configures the Realm database and shows the splash images, then, only when
 * Google Play Services is available, creates the presenter, starts Crashlytics and hands the
 * launching intent to the presenter. The presenter answers by calling one of the launch methods,
 * each of which opens the next screen after a one-second delay and finishes this one.
 * setPandingCardId raises a flag that the login and home launches pass on as an extra. When Play
 * Services needs fixing, the result of its dialog brings control back to init.
 */
package com.zalvomex.businesscard.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.interfaces.SplashScreen;
import com.zalvomex.businesscard.presenter.SplashScreenPresenter;
import com.zalvomex.businesscard.view.home.HomeActivity;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;

public class SplashScreenActivity extends AppCompatActivity implements SplashScreen.ViewSplashScreen {

    /**
     * Request code of the Play Services error dialog; onActivityResult matches it to run init
     * again.
     */
    private static final int GOOGLE_SERVICES_DIALOG_ERROR_RESULT = 11;

    private final String TAG = SplashScreenActivity.class.getSimpleName();
    private SplashScreen.PresenterSplashScreen presenter;
    // Create a variable as message flag
    private boolean pendingCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Realm must be set up here, before the presenter is created in init, so the default
        // configuration is ready when the presenter uses it. Schema version 4 with the migration
        // upgrades data stored under older schema versions.
        Realm.init(this);
        Realm.setDefaultConfiguration(new io.realm.RealmConfiguration.Builder().schemaVersion(4)
                .migration(new com.zalvomex.businesscard.db.controller.RealmMigration()).build());
        GlideApp.with(this).load(R.drawable.splash_bg).centerCrop()
                .into((ImageView) findViewById(R.id.SplashScreen_ivBackground));
        GlideApp.with(this).load(R.drawable.brand)
                .into((ImageView) findViewById(R.id.SplashScreen_ivBrand));

        init();
    }

    private void init() {
        if (checkPlayServices()) {
            presenter = new SplashScreenPresenter(this);
            Fabric.with(this, new Crashlytics());
            // The presenter may call setPandingCardId while parsing. The launch runnables read
            // pendingCard only after their 1000 ms delay, so the flag is seen whether it was set
            // before or after the launch call.
            presenter.parseBundle(getIntent());
        }
    }


    private boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable error shows the Play Services dialog, and a
        // non-resolvable one finishes this activity; both return false, so init stops.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        GOOGLE_SERVICES_DIALOG_ERROR_RESULT).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }


    @Override
    public void launchLogIn() {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Intent logInActivity = new Intent(SplashScreenActivity.this, LogInActivity.class);
                // The pending card flag travels to the login screen so it can be acted on after
                // signing in.
                logInActivity.putExtra(Constants.PendingCardFlag, pendingCard);
                startActivity(logInActivity);
                finish();
            }
        }, 1000);
    }

    @Override
    public void launchLogInToResetPass(final String reset_pass) {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Intent logInActivity = new Intent(SplashScreenActivity.this, LogInActivity.class);
                // This route passes only the reset id, not the pending card flag.
                logInActivity.putExtra("ID_RESET_PASS", reset_pass);
                startActivity(logInActivity);
                finish();
            }
        }, 1000);
    }

    @Override
    public void launchHome() {
        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                Intent home = new Intent(SplashScreenActivity.this, HomeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is added only when a card is pending; the flag is passed
                // as an extra in both cases.
                if (pendingCard)home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                home.putExtra(Constants.PendingCardFlag, pendingCard);
                startActivity(home);
                finish();
            }
        }, 1000);
    }

    @Override
    public void setPandingCardId() {
        // Called by the presenter while it parses the launching intent; the flag is never cleared
        // here.
        this.pendingCard = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GOOGLE_SERVICES_DIALOG_ERROR_RESULT) init();
    }


    @Override
    public Context getContext() {
        // Returns the activity itself, which the Realm and Glide calls above can also use.
        return this;
    }

}
