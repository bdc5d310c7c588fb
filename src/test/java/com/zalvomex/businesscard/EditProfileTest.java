/*
 * Drives the sign-up and profile-editing screen under Robolectric against the test server. Each
 * outcome is checked in the local Realm copy of the user and also in the server's copy, which is
 * fetched through UserService. Each test first sets up its starting state: a registered user, a
 * stored session, or no connection. It then clicks views, answers started pickers with result
 * intents and confirms dialogs, waiting with idleUntil wherever the screen finishes network work.
 * The private helpers at the end wrap the repeated lookups: TextInputLayout fields and errors,
 * picker round trips, the logo crop flow and dialog messages.
 */
package com.zalvomex.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.UserService;
import com.zalvomex.businesscard.view.CropImageActivity;
import com.zalvomex.businesscard.view.LocateAddressOnMapActivity;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;
import com.zalvomex.businesscard.view.profile.SelectCountryCodeActivity;
import com.zalvomex.businesscard.view.profile.SelectSectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign up, edit profile (fields, logo, password, pickers' results, save), sign out, and their no-connection cases. */
public class EditProfileTest extends AppTest {

    /**
     * Exact texts the screen shows, compared with equals, so any change in the app's wording
     * breaks the assertions that use them.
     */
    private static final String EXISTS = "Ya existe una cuenta con este correo";
    private static final String REQUIRED = "Este campo es obligatorio";
    private static final String OFFLINE = "No hay conexión a internet";

    /**
     * Walks the whole sign-up path from the login screen: an empty save flags every required
     * field, a malformed email flags only the email, and a valid form stores the user, creates it
     * on the server and hands RESULT_OK back so that login opens Home.
     */
    @Test
    public void signUpChecksTheFieldsThenCreatesTheUserAndGoesHome() throws Exception {
        LogInActivity login = launch(LogInActivity.class);
        login.findViewById(R.id.LogIn_btnSignUpWithPass).performClick();
        // The sign-up form is started for a result, so this same request intent is fed back to
        // login at the end of the test.
        IntentForResult signUpIntent = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(signUpIntent.intent.getBooleanExtra(Constants.SignUpFlag, false));
        EditProfileActivity signUp = launch(EditProfileActivity.class, signUpIntent.intent);

        // Saving the untouched form must put the required-field message on each of the listed
        // layouts.
        save(signUp);
        for (int til : new int[]{R.id.SignUp_tilName, R.id.SignUp_tilEmail, R.id.SignUp_tilPassword,
                R.id.SignUp_tilWorkPosition, R.id.SignUp_tilPhone, R.id.SignUp_tilCompany})
            assertEquals(REQUIRED, error(signUp, til));
        // The sector's error sits on the EditText itself rather than on its TextInputLayout, hence
        // the lookup through field() instead of error().
        assertEquals(REQUIRED, String.valueOf(field(signUp, R.id.SignUp_tilSector).getError()));

        // fillSignUp fills every required field, the sector included, so the email without an at
        // sign is the only invalid value left.
        fillSignUp(signUp, "ana.example.com");
        save(signUp);
        assertEquals("Correo electrónico no válido", error(signUp, R.id.SignUp_tilEmail));
        // The earlier required error on the name is cleared once the name is filled, so error()
        // now returns null.
        assertNull(error(signUp, R.id.SignUp_tilName));

        field(signUp, R.id.SignUp_tilEmail).setText("ana@example.com");
        save(signUp);
        // This save goes over the network, so the test idles until the activity finishes instead
        // of checking right after the click.
        idleUntil(signUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(signUp).getResultCode());
        User stored = RealmInstance.getInstance().getUser();
        assertEquals("ana@example.com", stored.getEmail());
        // The stored password is the md5 hash of the typed "secreto", not the plain text.
        assertEquals(Utils.md5("secreto"), stored.getPassword());
        // 24 is the SECTOR_CODE that fillSignUp passed back from the sector picker.
        assertEquals(Integer.valueOf(24), stored.getIndustryCode());
        // Asks the server directly, so this checks that the account was created there and not only
        // in Realm.
        assertEquals(1, service(UserService.class).getUserByEmail("ana@example.com").execute().body().getCode());

        // Feeding the sign-up's RESULT_OK back to the login activity is what makes login start
        // Home.
        shadowOf(login).receiveResult(signUpIntent.intent, Activity.RESULT_OK, null);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two rejected sign-ups on one form. First the email belongs to an account already on the
     * server, then the connection is gone. In both cases the form stays open and nothing is stored
     * in Realm.
     */
    @Test
    public void signUpWithAnExistingEmailOrWithoutConnectionSaysSo() throws Exception {
        registeredUser("ana@example.com");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra(Constants.SignUpFlag, true);
        EditProfileActivity signUp = launch(EditProfileActivity.class, intent);
        fillSignUp(signUp, "ana@example.com");

        save(signUp);
        // The existing-email message arrives after a server round trip, so the test waits for it
        // on the email layout.
        idleUntil(() -> EXISTS.equals(error(signUp, R.id.SignUp_tilEmail)));
        assertFalse(signUp.isFinishing());
        assertNull(RealmInstance.getInstance().getUser());

        // The filled form is reused offline with only the email changed, so a duplicate account
        // cannot be what stops this save.
        goOffline();
        field(signUp, R.id.SignUp_tilEmail).setText("otra@example.com");
        save(signUp);
        // Without a connection the message comes in a dialog, not as a field error.
        idleUntil(() -> dialogSays(OFFLINE));
        assertFalse(signUp.isFinishing());
        assertNull(RealmInstance.getInstance().getUser());
    }

    /**
     * Opens the profile from Home's menu and changes the company and the choices of all three
     * pickers. After confirming the save, it checks that both the local and the server copies hold
     * the new values while the password stays as it was.
     */
    @Test
    public void profileFromHomeMenuSavesFieldsAndThePickersChoices() throws Exception {
        User user = profileUser();
        HomeActivity home = launch(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_profile);
        // StartApp.next returns the activity Home started from the menu click; its fields come
        // from the user profileUser stored.
        EditProfileActivity profile = (EditProfileActivity) StartApp.next(home);
        assertEquals("Ana", field(profile, R.id.SignUp_tilName).getText().toString());
        // The sector field shows the name for the stored code 24, which is "Salud", matching what
        // the sector picker pairs in fillSignUp.
        assertEquals("Salud", field(profile, R.id.SignUp_tilSector).getText().toString());

        field(profile, R.id.SignUp_tilCompany).setText("Nueva S.A.");
        answer(profile, R.id.SignUp_etSector, SelectSectorActivity.class,
                new Intent().putExtra("SECTOR", "Minería").putExtra("SECTOR_CODE", 21));
        answer(profile, R.id.SignUp_etSelectCountry, SelectCountryCodeActivity.class,
                new Intent().putExtra("COUNTRY", "Argentina").putExtra("COUNTRY_CODE", 54));
        // The picker answered 54; the field shows it as "+54", while the saved country code
        // checked below is the bare "54".
        assertEquals("+54", field(profile, R.id.SignUp_tilCountryCode).getText().toString());
        assertEquals("Argentina", field(profile, R.id.SignUp_tilSelectCountry).getText().toString());
        IntentForResult locate = answer(profile, R.id.SignUp_etAddressCompany, LocateAddressOnMapActivity.class,
                new Intent().putExtra("GeocoderApiResponseObject", new LatLng(20.6767, -103.3475))
                        .putExtra("AddressComponentsObject", "Avenida Hidalgo 400, Centro, Guadalajara."));
        // The map picker was started with the user's stored location: latitude 19.4326, as set in
        // profileUser, before any new point was chosen.
        assertEquals(19.4326, ((LatLng) locate.intent.getParcelableExtra("PropertyLocationObject")).latitude, 1e-3);
        assertEquals("Avenida Hidalgo 400, Centro, Guadalajara.",
                field(profile, R.id.SignUp_tilAddressCompany).getText().toString());

        save(profile);
        // Saving an existing profile here asks for confirmation, and the positive button goes on
        // with the update.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(profile::isFinishing);

        // The same checks run against the Realm copy and the server copy, so the update must reach
        // both.
        for (User saved : new User[]{RealmInstance.getInstance().getUser(), serverUser(user.getEmail())}) {
            assertEquals("Nueva S.A.", saved.getCompanyName());
            assertEquals(Integer.valueOf(21), saved.getIndustryCode());
            assertEquals("54", saved.getCountryCode());
            assertEquals("Avenida Hidalgo 400, Centro, Guadalajara.", saved.getCompanyAddress());
            // Latitude 20.6767 comes from the LatLng the map picker returned and replaces the
            // stored 19.4326.
            assertEquals(20.6767, saved.getLocation().getLatitude(), 1e-3);
            // Editing other fields must keep the hashed password unchanged in both copies.
            assertEquals(user.getPassword(), saved.getPassword());
        }
    }

    /**
     * Picks a logo through the crop flow and saves. It then checks that the image sits under the
     * server's /files/ path, is linked in both user copies and downloads at the same size. A later
     * save without a new logo must keep that link.
     */
    @Test
    public void logoIsCroppedUploadedAndSaved() throws Exception {
        User user = profileUser();
        EditProfileActivity profile = openProfile();
        File png = pickLogo(profile);
        save(profile);
        idleUntil(profile::isFinishing);

        String logo = RealmInstance.getInstance().getUser().getUrlLogo();
        assertTrue(logo, logo.startsWith(server.baseUrl() + "/files/"));
        assertEquals(logo, serverUser(user.getEmail()).getUrlLogo());
        // Downloading the uploaded file and comparing its length with the written PNG checks that
        // the upload kept the file's size.
        try (java.io.InputStream in = new java.net.URL(logo).openStream()) {
            assertEquals(png.length(), in.readAllBytes().length);
        }

        // A second session with no logo picked: saving only the company must leave the existing
        // logo URL as it was.
        EditProfileActivity again = openProfile();
        field(again, R.id.SignUp_tilCompany).setText("Nueva S.A.");
        save(again);
        idleUntil(again::isFinishing);
        assertEquals("Nueva S.A.", serverUser(user.getEmail()).getCompanyName());
        assertEquals(logo, RealmInstance.getInstance().getUser().getUrlLogo());
    }

    /**
     * Updates the password through its dialog. A wrong current password, and then a mismatched
     * repeat, each keep the dialog open with an error. The matching pair closes it, and saving the
     * profile stores the new hash locally and lets the server sign in with it.
     */
    @Test
    public void newPasswordNeedsTheCurrentOneAndIsSaved() throws Exception {
        User user = profileUser();
        EditProfileActivity profile = openProfile();
        field(profile, R.id.SignUp_btnUpdatePassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // "otra" is not the current "secreto", so the error lands on the current-password layout.
        text(dialog, R.id.UpdatePassword_etCurrentPassword, "otra");
        text(dialog, R.id.UpdatePassword_et1, "nueva1");
        text(dialog, R.id.UpdatePassword_et2, "nueva1");
        accept(dialog);
        assertEquals("Contraseña actual incorrecta",
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.UpdatePassword_currentPassword)).getError()));

        text(dialog, R.id.UpdatePassword_etCurrentPassword, "secreto");
        // With the right current password, the repeat "nueva2" differs from "nueva1", so the
        // mismatch error shows on the repeat layout.
        text(dialog, R.id.UpdatePassword_et2, "nueva2");
        accept(dialog);
        assertEquals("Las contraseñas no coinciden",
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.UpdatePassword_tilRepeatPassword)).getError()));
        assertTrue(dialog.isShowing());

        text(dialog, R.id.UpdatePassword_et2, "nueva1");
        accept(dialog);
        // Once both entries match the dialog closes; the new hash reaches Realm and the server
        // through the profile save that follows.
        assertFalse(dialog.isShowing());
        save(profile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(profile::isFinishing);

        assertEquals(Utils.md5("nueva1"), RealmInstance.getInstance().getUser().getPassword());
        // The server accepting the md5 of "nueva1" with code 1 shows it holds the new hash.
        assertEquals(1, service(UserService.class).signInUser(user.getEmail(), Utils.md5("nueva1")).execute().body().getCode());
    }

    /**
     * Offline saves. A plain edit ends in the no-connection dialog, with the activity still open
     * and the stored company unchanged. A save with a new logo ends the same way and leaves no
     * progress dialog showing.
     */
    @Test
    public void profileSaveWithoutConnectionSaysSoAndKeepsTheUser() throws Exception {
        profileUser();
        EditProfileActivity profile = openProfile();
        field(profile, R.id.SignUp_tilCompany).setText("Nueva S.A.");
        goOffline();
        save(profile);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> dialogSays(OFFLINE));
        assertFalse(profile.isFinishing());
        // "Salud y Más" is the company set in profileUser, so the failed save changed nothing in
        // Realm.
        assertEquals("Salud y Más", RealmInstance.getInstance().getUser().getCompanyName());

        EditProfileActivity withLogo = openProfile();
        pickLogo(withLogo);
        save(withLogo);
        idleUntil(() -> dialogSays(OFFLINE));
        // Scans every dialog shown so far, so a progress dialog still open behind the message
        // dialog fails the test.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * Signing out from Home's menu and confirming clears the stored user and starts the login
     * screen.
     */
    @Test
    public void signOutFromHomeMenuRemovesTheStoredUserAndOpensLogin() throws Exception {
        signedIn("ana@example.com");
        HomeActivity home = launch(HomeActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_sign_out);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmed sign-out run on the main looper before Realm is checked.
        idle();
        assertNull(RealmInstance.getInstance().getUser());
        assertEquals(LogInActivity.class, StartApp.next(home).getClass());
    }

    /** A user signed up with every profile field, stored as the session. */
    private static User profileUser() throws Exception {
        User user = new User();
        user.setEmail("ana@example.com");
        // The hash of "secreto" matches the text the password test types as the current password.
        user.setPassword(Utils.md5("secreto"));
        user.setName("Ana");
        user.setLastName("López");
        user.setWhatsApp("5512345678");
        user.setCountryCode("52");
        user.setAbout("Médica");
        user.setCompanyName("Salud y Más");
        user.setCompanyAddress("Plaza de la Constitución S/N, Centro");
        user.setCompanyPhone("5587654321");
        user.setWorkPosition("Directora");
        user.setWebsite("https://salud.example.com");
        user.setFacebook("https://www.facebook.com/ana");
        user.setTwitter("https://www.twitter.com/ana");
        user.setLinkedin("https://www.linkedin.com/ana");
        user.setUrlLogo("");
        user.setUrlLogoThumbnail("");
        user.setIndustryCode(24);
        user.setLocation(new com.zalvomex.businesscard.db.model.GeoPt(19.4326f, -99.1332f));
        // Stores and returns the server's copy of the created user rather than the local object,
        // so later checks compare against what the server saved.
        User saved = service(UserService.class).createUser(user).execute().body().getUser();
        RealmInstance.getInstance().saveUser(saved);
        return saved;
    }

    /** Picks a new logo through the gallery and the crop screen, as the logo's menu opens them. */
    private static File pickLogo(EditProfileActivity profile) throws Exception {
        // Clicking the logo opens a list dialog; position 1 is clicked, and the crop request it
        // starts must carry OriginImage 1.
        profile.findViewById(R.id.SignUp_ivCompanyImage).performClick();
        android.support.v7.app.AlertDialog options = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        options.getListView().performItemClick(null, 1, 1);
        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(1, crop.intent.getIntExtra(Constants.OriginImage, 0));

        // A real 8x8 PNG is written to the cache, so the upload has a file to read and its size
        // can be compared after download.
        File png = new File(profile.getCacheDir(), "logo-test.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The crop result hands the file back as a file URI under the "URI" extra.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("URI", Uri.fromFile(png)));
        return png;
    }

    /**
     * EditProfileFlag opens the screen for editing the stored user, unlike the SignUpFlag used for
     * sign-up.
     */
    private static EditProfileActivity openProfile() {
        return launch(EditProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditProfileActivity.class).putExtra(Constants.EditProfileFlag, true));
    }

    /**
     * Reads the server's copy by email, so assertions do not rely on Realm alone.
     */
    private static User serverUser(String email) throws Exception {
        return service(UserService.class).getUserByEmail(email).execute().body().getUser();
    }

    /**
     * Fills every field the first save flags as required, plus the last name, and picks sector
     * "Salud" with code 24. The email is a parameter so tests can pass a malformed or taken
     * address.
     */
    private static void fillSignUp(Activity signUp, String email) {
        field(signUp, R.id.SignUp_tilName).setText("Ana");
        field(signUp, R.id.SignUp_tilLastName).setText("López");
        field(signUp, R.id.SignUp_tilEmail).setText(email);
        field(signUp, R.id.SignUp_tilPassword).setText("secreto");
        field(signUp, R.id.SignUp_tilWorkPosition).setText("Directora");
        field(signUp, R.id.SignUp_tilPhone).setText("5512345678");
        field(signUp, R.id.SignUp_tilCompany).setText("Salud y Más");
        answer(signUp, R.id.SignUp_etSector, SelectSectorActivity.class,
                new Intent().putExtra("SECTOR", "Salud").putExtra("SECTOR_CODE", 24));
    }

    /** Clicks the view that opens a picker and answers the picker's start with data. */
    private static IntentForResult answer(Activity activity, int viewId, Class<?> picker, Intent data) {
        activity.findViewById(viewId).performClick();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Fails as soon as the click started some other activity, before any answer is delivered.
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        // Returns the picker's request so callers can inspect what was sent, as the map check does
        // with the stored location.
        return started;
    }

    private static void idle() {
        // Runs the tasks queued so far on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void save(Activity activity) {
        // Sign-up and edit mode share this save button id.
        activity.findViewById(R.id.SignUp_btnSaveChanges).performClick();
    }

    /**
     * Fields are looked up by their TextInputLayout id, and the EditText inside that layout is
     * returned.
     */
    private static EditText field(Activity activity, int tilId) {
        return ((TextInputLayout) activity.findViewById(tilId)).getEditText();
    }

    private static String error(Activity activity, int tilId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(tilId)).getError();
        // Null when no error is set, which the assertNull checks rely on.
        return error == null ? null : error.toString();
    }

    private static void text(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    private static void accept(Dialog dialog) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Returns false while no dialog is showing, so idleUntil keeps waiting; otherwise it compares
     * the text of the standard message view exactly.
     */
    private static boolean dialogSays(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return false;
        TextView text = dialog.findViewById(android.R.id.message);
        return text != null && message.equals(String.valueOf(text.getText()));
    }
}
