/*
 * Robolectric tests for what the splash screen does at start. It stores the card backgrounds, sets
 * up the Realm database, and routes to login or Home depending on the stored user, the backend's
 * answer and the connection. start launches the splash, lets StartApp wait it out, and returns the
 * activity that StartApp.next reports; each routing test checks that activity's class.
 */
package com.zalvomex.businesscard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.controller.RealmMigration;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.SplashScreenActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;

import org.junit.Test;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start stores the backgrounds and routes to login or Home. */
public class SplashScreenTest extends AppTest {

    private Activity start(Intent intent) throws Exception {
        Activity splash = launch(SplashScreenActivity.class, intent);
        StartApp.waitForSplash(splash);
        return StartApp.next(splash);
    }

    @Test
    public void withNobodySignedInStoresBackgroundsAndOpensLogin() throws Exception {
        Activity next = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(LogInActivity.class, next.getClass());
        // The backgrounds may still be arriving when the next screen opens, so the count of four
        // is checked only once the list is no longer empty.
        idleUntil(() -> !RealmInstance.getInstance().getCardBackgrounds().isEmpty());
        assertEquals(4, RealmInstance.getInstance().getCardBackgrounds().size());
    }

    /** The local database opens with its schema version and the app's migration. */
    @Test
    public void opensTheDatabaseWithSchemaVersionAndMigration() {
        launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
        // Launching the splash sets Realm's default configuration, which the app opens the
        // database with: schema version 4 and an instance of RealmMigration as the migration.
        assertEquals(4, Realm.getDefaultConfiguration().getSchemaVersion());
        assertTrue(Realm.getDefaultConfiguration().getMigration() instanceof RealmMigration);
    }

    @Test
    public void storedUserIsSignedInAgainAndGoesHome() throws Exception {
        signedIn("ana@example.com");
        Activity next = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class, next.getClass());
    }

    @Test
    public void storedUserTheServerRefusesGoesToLogin() throws Exception {
        User user = signedIn("ana@example.com");
        // Changing only the stored password makes the saved credentials disagree with the backend,
        // so the backend refuses the sign-in at start.
        user.setPassword("otra");
        RealmInstance.getInstance().saveUser(user);
        Activity next = start(new Intent(Intent.ACTION_MAIN));
        assertEquals(LogInActivity.class, next.getClass());
        // A refused sign-in also removes the stored user.
        assertNull(RealmInstance.getInstance().getUser());
    }

    @Test
    public void storedUserWhoseServerStallsGoesToLoginAfterTheTimeout() throws Exception {
        signedIn("ana@example.com");
        Activity splash;
        synchronized (server) { // the backend answers nothing while its lock is held
            splash = launch(SplashScreenActivity.class, new Intent(Intent.ACTION_MAIN));
            // Each pass advances StartApp by 1000 ms and pauses 50 ms of real time. The loop stops
            // when the splash starts something or after 15 s of real time, and leaving the block
            // lets the backend answer again.
            long end = System.currentTimeMillis() + 15_000;
            while (shadowOf(splash).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                StartApp.advance(1000);
                Thread.sleep(50);
            }
        }
        assertEquals(LogInActivity.class, StartApp.next(splash).getClass());
    }

    @Test
    public void withoutConnectionStoredUserGoesHome() throws Exception {
        signedIn("ana@example.com");
        // Offline, the stored user still goes to Home, although the backend cannot confirm the
        // sign-in.
        goOffline();
        assertEquals(HomeActivity.class, start(new Intent(Intent.ACTION_MAIN)).getClass());
    }
}
