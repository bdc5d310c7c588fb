/*
 * Drives the login screen and the app's entry links under Robolectric against the test server. It
 * covers email and password, Facebook, Google, password recovery, and the pass, card and share
 * links. Before each test stdout is teed into a mailbox buffer, and it is restored afterwards,
 * because the sign-in link a recovery mails is read back from what the backend prints. External
 * sign-in screens are played by answering their started requests with result intents, and links
 * enter through the splash via fromLink. Waits go through idleUntil, with started() and
 * waitForDialog() polling for the next screen or a dialog's text.
 */
package com.zalvomex.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.BCardService;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.UserService;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.WalletService;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.SplashScreenActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links into the app, email and password, Facebook, Google, forgotten password.
 */
public class LogInTest extends AppTest {

    /** What the backend prints, where its "mail" with the sign-in link goes. */
    private final ByteArrayOutputStream mailbox = new ByteArrayOutputStream();
    /**
     * The real System.out, kept so every write still reaches the console and so stopReadingMail
     * can put it back.
     */
    private PrintStream console;

    /**
     * Runs before each test and replaces System.out with a stream that copies every byte into the
     * mailbox and then on to the console.
     */
    @Before
    public void readMail() {
        console = System.out;
        // The PrintStream is created with autoflush, so printed lines reach the mailbox without an
        // explicit flush.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) throws IOException {
                mailbox.write(b);
                console.write(b);
            }
        }, true));
    }

    /**
     * Restores the original stream so later tests and the runner print normally again.
     */
    @After
    public void stopReadingMail() {
        System.setOut(console);
    }

    // Email

    @Test
    public void emailAndPasswordSignInGoesHome() throws Exception {
        User ana = registeredUser("ana@example.com");
        LogInActivity login = launch(LogInActivity.class);
        signIn(login, "ana@example.com", "secreto");
        // Waits for Home to start, then checks by id that the session in Realm is the registered
        // user.
        started(login, HomeActivity.class);
        assertEquals(ana.getId(), RealmInstance.getInstance().getUser().getId());
    }

    @Test
    public void emptyOrMalformedFieldsShowErrorsAndAskNothing() throws Exception {
        LogInActivity login = launch(LogInActivity.class);
        signIn(login, "", "");
        // Both empty fields get the required-field error.
        assertEquals(str(R.string.error_field_required), error(login, R.id.LogIn_tilEmail));
        assertEquals(str(R.string.error_field_required), error(login, R.id.LogIn_tilPassword));

        // "ana@" fails the email check while "secreto" passes, so the password error from the
        // first attempt is cleared.
        signIn(login, "ana@", "secreto");
        assertEquals(str(R.string.error_invalid_email), error(login, R.id.LogIn_tilEmail));
        assertNull(error(login, R.id.LogIn_tilPassword));
        idleUntil(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsAnError() throws Exception {
        User ana = registeredUser("ana@example.com");
        LogInActivity login = launch(LogInActivity.class);
        // "otra" is wrong for the account, so after the server answers, the password layout shows
        // the wrong-password error and no user is stored.
        signIn(login, "ana@example.com", "otra");
        idleUntil(() -> error(login, R.id.LogIn_tilPassword) != null);
        assertEquals(str(R.string.login_error_wrong_password), error(login, R.id.LogIn_tilPassword));
        assertNull(RealmInstance.getInstance().getUser());
        assertNull(shadowOf(login).getNextStartedActivity());

        // Every byte of an accented password counts: one that differs after the "ñ" is wrong too.
        ana.setPassword(Utils.md5("señal1"));
        // Changes the hash on the server directly, before a fresh login screen is opened.
        service(UserService.class).updateUser(ana).execute();
        LogInActivity again = launch(LogInActivity.class);
        signIn(again, "ana@example.com", "señal2");
        idleUntil(() -> error(again, R.id.LogIn_tilPassword) != null);
        assertNull(RealmInstance.getInstance().getUser());
    }

    @Test
    public void unknownEmailAsksToSignUp() throws Exception {
        LogInActivity login = launch(LogInActivity.class);
        signIn(login, "nuevo@example.com", "secreto");
        // Answering no to the sign-up question must leave Realm without a user.
        waitForDialog(R.string.message_dialog_want_to_sign_up).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> RealmInstance.getInstance().getUser() == null);

        signIn(login, "nuevo@example.com", "secreto");
        // This time the answer is yes, and the form opens with the typed email and password
        // already filled.
        Activity form = acceptSignUp(login);
        assertEquals("nuevo@example.com", text(form, R.id.SignUp_tilEmail));
        assertEquals("secreto", text(form, R.id.SignUp_tilPassword));

        // Leaving the sign-up form without signing up forgets the typed user.
        shadowOf(login).receiveResult(form.getIntent(), Activity.RESULT_CANCELED, null);
        idleUntil(() -> RealmInstance.getInstance().getUser() == null);
    }

    /** With no connection the login screen says so. */
    @Test
    public void withoutConnectionSignInAndResetSaySo() throws Exception {
        registeredUser("ana@example.com");
        goOffline();
        LogInActivity login = launch(LogInActivity.class);
        signIn(login, "ana@example.com", "secreto");
        // The sign-in attempt ends in the no-connection dialog, which is dismissed before the
        // recovery attempt.
        waitForDialog(R.string.internet_connection_unavailable).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        click(login, R.id.LogIn_tvForgotPassword);
        // The recovery dialog is found by its email field and submitted; it hits the same
        // no-connection message.
        dialogWith(R.id.RecoveryPassword_etEmail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(R.string.internet_connection_unavailable);
        // Neither attempt stored a user or started a screen.
        assertNull(RealmInstance.getInstance().getUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // Facebook

    @Test
    public void facebookWithKnownEmailGoesHome() throws Exception {
        User ana = registeredUser("ana@example.com");
        LogInActivity login = launch(LogInActivity.class);
        // A Facebook account whose email is already registered signs in as that user.
        facebookAnswers(login, "ana@example.com", "Ana", "López");
        started(login, HomeActivity.class);
        assertEquals(ana.getId(), RealmInstance.getInstance().getUser().getId());
    }

    @Test
    public void facebookWithNewEmailAsksToSignUpWithTheAccountsData() throws Exception {
        LogInActivity login = launch(LogInActivity.class);
        facebookAnswers(login, "luis@example.com", "Luis", "Pérez");
        // An unknown Facebook email leads to the sign-up question, and accepting it opens the form
        // with the account's email and first name.
        assertSignUpFormFilled(acceptSignUp(login), "luis@example.com", "Luis");
    }

    // Google

    @Test
    public void googleWithKnownEmailGoesHome() throws Exception {
        User ana = registeredUser("ana@example.com");
        LogInActivity login = launch(LogInActivity.class);
        // Same as the Facebook case, but the account comes from Google's picker result.
        googleAnswers(login, "ana@example.com", "Ana", "López");
        started(login, HomeActivity.class);
        assertEquals(ana.getId(), RealmInstance.getInstance().getUser().getId());
    }

    @Test
    public void googleWithNewEmailAsksToSignUpWithTheAccountsData() throws Exception {
        LogInActivity login = launch(LogInActivity.class);
        googleAnswers(login, "luis@example.com", "Luis", "Pérez");
        assertSignUpFormFilled(acceptSignUp(login), "luis@example.com", "Luis");
    }

    // Lost password

    @Test
    public void forgottenPasswordMailsASignInLinkOrSaysTheEmailIsUnknown() throws Exception {
        registeredUser("ana@example.com");
        LogInActivity login = launch(LogInActivity.class);
        // Clicks the same login button that signIn clicks before typing.
        click(login, R.id.LogInActivity_btnLogin);
        // The typed email has capitals and a trailing space. The recovery dialog takes it exactly
        // as typed, and the registered account is still found.
        type(login, R.id.LogIn_tilEmail, "Ana@Example.com ");
        click(login, R.id.LogIn_tvForgotPassword);
        AlertDialog ask = dialogWith(R.id.RecoveryPassword_etEmail);
        assertEquals("Ana@Example.com ", ((EditText) ask.findViewById(R.id.RecoveryPassword_etEmail)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The recovered-password dialog appears, and the mailbox must now hold a pass link.
        waitForDialog(R.string.message_dialog_recovered_password).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNotNull(mailedLinkId());

        // Clears the captured output, so the next check only sees what the unknown email produces.
        mailbox.reset();
        click(login, R.id.LogIn_tvForgotPassword);
        ask = dialogWith(R.id.RecoveryPassword_etEmail);
        ((EditText) ask.findViewById(R.id.RecoveryPassword_etEmail)).setText("nadie@example.com");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog(R.string.login_error_email_not_registered);
        // No link is printed for an email the server does not know.
        assertNull(mailedLinkId());
    }

    // Links

    @Test
    public void passLinkSignsInAndHomeSavesTheNewPassword() throws Exception {
        User ana = registeredUser("ana@example.com");
        // Requests a sign-in link from the server directly; the printed text is then read back to
        // build the link as a user would follow it.
        service(UserService.class).insertLoginLink("ana@example.com").execute();
        String link = "https://cards.example/pass/" + mailedLinkId();

        // Following the pass link opens the login screen, which signs in on its own and starts
        // Home without any typing.
        Activity login = fromLink(link);
        assertEquals(LogInActivity.class, login.getClass());
        Intent homeIntent = started(login, HomeActivity.class);
        assertEquals(ana.getId(), RealmInstance.getInstance().getUser().getId());
        // Home built from the intent login started asks for a new password in a dialog holding
        // UpdatePassword_et1.
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        AlertDialog ask = dialogWith(R.id.UpdatePassword_et1);
        ((EditText) ask.findViewById(R.id.UpdatePassword_et1)).setText("nueva");
        ((EditText) ask.findViewById(R.id.UpdatePassword_et2)).setText("otra");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Mismatched entries keep the dialog open, with the error on the repeat layout.
        assertEquals("Las contraseñas no coinciden", error(ask, R.id.UpdatePassword_tilRepeatPassword));
        ((EditText) ask.findViewById(R.id.UpdatePassword_et2)).setText("nueva");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until Realm holds the md5 of "nueva", then checks that the server accepts that
        // hash too.
        idleUntil(() -> Utils.md5("nueva").equals(RealmInstance.getInstance().getUser().getPassword()));
        assertEquals(1, service(UserService.class).signInUser("ana@example.com", Utils.md5("nueva"))
                .execute().body().getCode());

        // The mailed link signs in only once.
        Activity again = fromLink(link);
        waitForDialog(R.string.login_error_invalid_link);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void cardLinkOpensTheCardAfterSignIn() throws Exception {
        // The card belongs to another user, so Ana opens someone else's card.
        long cardId = cardOf(registeredUser("luis@example.com"));
        registeredUser("ana@example.com");
        // Not signed in yet, so the card link lands on login, and the id is kept as pending until
        // after sign-in.
        Activity login = fromLink("https://cards.example/card/" + cardId);
        assertEquals(LogInActivity.class, login.getClass());
        signIn(login, "ana@example.com", "secreto");

        // Home built from login's intent opens the card preview with the id as a string and clears
        // the pending card.
        Activity home = Robolectric.buildActivity(HomeActivity.class, started(login, HomeActivity.class)).setup().get();
        Intent preview = started(home, CardPreviewActivity.class);
        assertEquals(String.valueOf(cardId), preview.getStringExtra("BCard_ID"));
        assertNull(RealmInstance.getInstance().getPendingIdCard());
    }

    @Test
    public void shareLinkAddsTheCardToTheWalletOnce() throws Exception {
        long cardId = cardOf(registeredUser("luis@example.com"));
        User ana = signedIn("ana@example.com");
        // Already signed in, so the share link goes straight to Home, which adds the card to Ana's
        // wallet and shows a toast.
        Activity home = fromLink("https://cards.example/share/" + cardId);
        assertEquals(HomeActivity.class, home.getClass());
        idleUntil(() -> str(R.string.card_added_to_wallet).equals(ShadowToast.getTextOfLatestToast()));
        Wallet entry = service(WalletService.class).getWallet(String.valueOf(ana.getId())).execute()
                .body().getObjects().get(0);
        assertEquals(cardId, (long) entry.getbCardId());

        // Following the same link again shows the already-owned toast, and the wallet still has
        // one entry.
        fromLink("https://cards.example/share/" + cardId);
        idleUntil(() -> str(R.string.this_card_own_you).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, service(WalletService.class).getWallet(String.valueOf(ana.getId())).execute()
                .body().getObjects().size());
    }

    // Helpers

    /** Opens the link as the system would, waits out the splash and returns the screen it opens. */
    private Activity fromLink(String link) throws Exception {
        Activity splash = launch(SplashScreenActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        // The lock on server is held until the next screen is returned.
        StartApp.waitForSplash(splash);
        // As over a real network, the server answers the next screen's requests only after its
        // first layout (the stand-in answers while it holds its own lock).
        synchronized (server) {
            return StartApp.next(splash);
        }
    }

    /**
     * Clicks the login button, fills both fields and submits; it waits for nothing, so callers
     * wait for the outcome themselves.
     */
    private static void signIn(Activity login, String email, String password) {
        click(login, R.id.LogInActivity_btnLogin);
        type(login, R.id.LogIn_tilEmail, email);
        type(login, R.id.LogIn_tilPassword, password);
        click(login, R.id.btnSignIn);
    }

    /** Plays Facebook's login activity: it answers with the account. */
    private static void facebookAnswers(LogInActivity login, String email, String first, String last) {
        // The Facebook button starts LoginManager's login request for a result, and the test
        // answers it with the account extras in place of a real login.
        click(login, R.id.LogIn_btnFacebookLogin);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, "1001")
                .putExtra(LoginManager.EXTRA_NAME, first + " " + last)
                .putExtra(LoginManager.EXTRA_FIRST_NAME, first)
                .putExtra(LoginManager.EXTRA_LAST_NAME, last)
                .putExtra(LoginManager.EXTRA_EMAIL, email));
    }

    /** Plays Google's account picker: it answers with the picked account. */
    private static void googleAnswers(LogInActivity login, String email, String given, String family) {
        // The Google button starts the sign-in request for a result, and the test answers it with
        // the picked account's extras.
        click(login, R.id.LogIn_btnGooglePlusLogin);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, asked.intent.getAction());
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
                .putExtra(GoogleSignIn.EXTRA_GIVEN_NAME, given)
                .putExtra(GoogleSignIn.EXTRA_FAMILY_NAME, family)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, given + " " + family));
    }

    /** Answers yes to "sign up?" and returns the sign-up form it opens. */
    private static Activity acceptSignUp(LogInActivity login) throws Exception {
        waitForDialog(R.string.message_dialog_want_to_sign_up).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent signUp = started(login, EditProfileActivity.class);
        assertTrue(signUp.getBooleanExtra(Constants.SignUpFlag, false));
        // Builds and sets up the form from the intent login started, so its fields hold what login
        // passed on.
        return Robolectric.buildActivity(EditProfileActivity.class, signUp).setup().get();
    }

    private static void assertSignUpFormFilled(Activity form, String email, String name) {
        assertEquals(email, text(form, R.id.SignUp_tilEmail));
        assertEquals(name, text(form, R.id.SignUp_tilName));
    }

    /** A card of the given user on the server. */
    private long cardOf(User owner) throws Exception {
        BCard card = new BCard();
        card.setUserId(owner.getId());
        card.setCardThumbnail(server.baseUrl() + "/businesscardgcs/backgrounds/fondo1.png");
        // Inserts the card on the server and returns the id the server assigned.
        return service(BCardService.class).insertBCard(card).execute().body().getBCard().getId();
    }

    /** Waits until from has started an activity of the given type and returns its intent. */
    private static Intent started(Activity from, Class<? extends Activity> type) throws Exception {
        // A one-element array holds the match because the lambda can only capture effectively
        // final variables.
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            // Drains started intents in order and skips other types; skipped intents are consumed,
            // so later calls will not see them.
            for (Intent next; found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static AlertDialog waitForDialog(int message) throws Exception {
        // Polls the latest dialog's combined texts for the resource string, so it matches a
        // message, a title or a custom view's text alike.
        idleUntil(() -> dialogText(ShadowDialog.getLatestDialog()).contains(str(message)));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The showing dialog that holds the given view. */
    private static AlertDialog dialogWith(int viewId) {
        // Scans every dialog shown so far but keeps only those still showing, so an earlier
        // dismissed dialog with the same view is passed over.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) return (AlertDialog) dialog;
        }
        throw new AssertionError("No dialog shows view " + viewId);
    }

    private static String dialogText(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        // A null or closed dialog yields an empty string, which contains no message, so
        // waitForDialog keeps waiting.
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A depth-first walk that puts each TextView's text on its own line, button labels
        // included, since Button extends TextView.
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private String mailedLinkId() throws Exception {
        // Decodes the whole captured output as UTF-8 and takes the word characters after the first
        // pass link; it returns null when no link was printed.
        Matcher link = Pattern.compile("https://cards\\.example/pass/(\\w+)").matcher(mailbox.toString("UTF-8"));
        return link.find() ? link.group(1) : null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    private static String text(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getEditText().getText().toString();
    }

    private static String error(Activity activity, int layoutId) {
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    /**
     * Same lookup as the activity version, for layouts inside a dialog.
     */
    private static String error(Dialog dialog, int layoutId) {
        CharSequence error = ((TextInputLayout) dialog.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String str(int id) {
        // Resolves resource strings through the application, so assertions follow the app's
        // current texts.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
