/*
 * Robolectric tests for Home's wallet tab, the card preview screen and the QR scanner, run against
 * the test backend. card creates another user's card and toWallet adds it to a wallet. walletOf
 * reads the wallet back from the backend, so the tests can compare the screen with the stored
 * state. Other helpers find views by type in a window, open the wallet tab or a preview and wait
 * until it has content, and answer dialogs. scan plays the scanner activity by hand and passes its
 * result back to Home. The tests cover listing, search, refresh, recreation, removal, offline
 * cases, opening a card's contact links and saving cards as vCard files.
 */
package com.zalvomex.businesscard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.zalvomex.businesscard.adapter.WalletAdapter;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.LogInActivity;
import com.zalvomex.businesscard.view.ZXingScannerActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet, someone else's card, saving it to the wallet and the phone's contacts,
 * scanning a card's QR; wallet search and the no-connection case of these screens.
 */
public class WalletTest extends AppTest {

    /**
     * Elements start from Elem.getDefault. A height of 10 keeps the element shown; the
     * hidden-phone test sets the height to 0, and the WhatsApp row disappears.
     */
    private static Elem elem(String text) {
        Elem elem = Elem.getDefault();
        elem.setText(text);
        elem.setHeight(10);
        return elem;
    }

    /** A card of owner's on the backend: it shares its about, address and Facebook only. */
    private BCard card(String owner, String name, String company, String position) throws Exception {
        BCard card = new BCard();
        // registeredUser creates the owner on the backend, and the card is tied to that user's id.
        card.setUserId(registeredUser(owner).getId());
        card.setName(elem(name));
        card.setCompanyName(elem(company));
        card.setWorkPosition(elem(position));
        card.setEmail(elem(owner));
        // The country code is put in front of the WhatsApp number wherever it is dialed: 52 with
        // 5512345678 gives tel:525512345678 and wa.me/525512345678.
        card.setCountryCode("52");
        card.setWhatsApp(elem("5512345678"));
        card.setWebSite(elem("zalvomex.example"));
        card.setAbout("Diseño de oficinas");
        card.setShowAbout(true);
        card.setCompanyAddress("Av. Juárez 10, Ciudad de México");
        card.setShowCompanyAddress(true);
        // The office phone, Twitter and LinkedIn have values but no show flag, so the preview test
        // expects their views to be gone.
        card.setCompanyPhone("5550001111");
        card.setFacebook("https://www.facebook.com/ana");
        card.setShowFacebook(true);
        card.setTwitter("https://www.twitter.com/ana");
        card.setLinkedin("https://www.linkedin.com/");
        card.setCardThumbnail(server.baseUrl() + "/businesscardgcs/backgrounds/fondo1.png");
        // The returned card comes from the insert response and carries the id the backend
        // assigned.
        return service(CommunicationChannelService.BCardService.class).insertBCard(card).execute().body().getBCard();
    }

    private static void toWallet(BCard card, User user) throws Exception {
        // The response is not checked; the tests check the wallet through walletOf or on screen.
        service(CommunicationChannelService.WalletService.class)
                .addCardToWallet(card.getId().toString(), user.getId().toString()).execute();
    }

    private static List<Wallet> walletOf(User user) {
        try {
            return service(CommunicationChannelService.WalletService.class).getWallet(user.getId().toString())
                    .execute().body().getObjects();
        } catch (java.io.IOException e) {
            // An IOException becomes an AssertionError, so a failed call fails the test and
            // callers need not handle the checked exception.
            throw new AssertionError(e);
        }
    }

    /** The card screen the intent opens, once its card is shown or an error is. */
    static CardPreviewActivity preview(Intent intent) throws Exception {
        CardPreviewActivity preview = launch(CardPreviewActivity.class, intent);
        TextView company = preview.findViewById(R.id.DefaultBusinessCard_tvCompanyName);
        // The wait ends when the company name fills in or when any dialog appears. That lets the
        // offline test read the error dialog from the returned screen.
        idleUntil(() -> company.getText().length() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return preview;
    }

    static CardPreviewActivity preview(BCard card) throws Exception {
        // The preview reads the card id as a string extra named BCard_ID.
        return preview(new Intent(RuntimeEnvironment.getApplication(), CardPreviewActivity.class)
                .putExtra("BCard_ID", card.getId().toString()));
    }

    @SuppressWarnings("unchecked")
    private static <V extends View> V find(View view, Class<V> type) {
        // Depth-first search that checks the view itself before its children and returns the first
        // match, or null if no view has the type. The isInstance check makes the unchecked cast
        // hold.
        if (type.isInstance(view)) return (V) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static boolean menuShows(Activity activity, int id) {
        // Uses the first Toolbar under the window's decor view and reports whether the given menu
        // item is visible. This is how the tests check which save actions a card offers.
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu().findItem(id).isVisible();
    }

    /** Home on the wallet tab, as the bottom bar opens it. */
    static HomeActivity wallet() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        ((BottomNavigationView) home.findViewById(R.id.Home_bottomNav)).setSelectedItemId(R.id.home_menu_wallet);
        // Selecting the bottom-bar item opens the tab. A SearchView appearing in the window shows
        // the wallet tab is set up, and the tests then search through that view.
        idleUntil(() -> find(home.getWindow().getDecorView(), SearchView.class) != null);
        return home;
    }

    static View item(RecyclerView list, int position) throws Exception {
        // Items are bound asynchronously, so this waits until a view holder exists at the
        // position.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers the latest dialog with its positive button. */
    private static void accept() throws Exception {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The always-true condition gives the work posted by the click a pass before the caller
        // asserts. The item count checked right after accept depends on it.
        idleUntil(() -> true);
    }

    private static String text(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // The delimiter \A matches only at the start of the input, so the single token that
            // next returns is the whole stream.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Signs in a user whose wallet holds Ana's (Zalvomex, Ventas) and Luis's (Ingenia, Diseño) cards. */
    private User signedInWithTwoCards() throws Exception {
        User me = signedIn("yo@example.com");
        // The first card is added first, and the tests expect it at position 0 of the wallet list.
        toWallet(card("ana@example.com", "Ana", "Zalvomex", "Ventas"), me);
        toWallet(card("luis@example.com", "Luis", "Ingenia", "Diseño"), me);
        return me;
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void walletListsSearchesRefreshesOpensAndRemoves() throws Exception {
        User me = signedInWithTwoCards();
        HomeActivity home = wallet();
        RecyclerView list = home.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, home.findViewById(R.id.Wallet_tvEmptyList).getVisibility());

        item(list, 0).findViewById(R.id.MyCards_root).performClick();
        CardPreviewActivity opened = preview(shadowOf(home).getNextStartedActivity());
        assertEquals("Zalvomex", ((TextView) opened.findViewById(R.id.DefaultBusinessCard_tvCompanyName)).getText().toString());
        // A card already in the wallet offers saving as a contact but not adding it to the wallet
        // again.
        assertTrue(menuShows(opened, R.id.action_save_contact));
        assertFalse(menuShows(opened, R.id.save_in_contacts_app));

        item(list, 0).findViewById(R.id.MyCards_btn_delete).performClick();
        accept();
        // After the dialog, the list drops to one item at once. The backend then catches up and
        // keeps only the second card.
        assertEquals(1, list.getAdapter().getItemCount());
        idleUntil(() -> walletOf(me).size() == 1);
        assertEquals("Ingenia", walletOf(me).get(0).getCompanyName());

        SearchView search = find(home.getWindow().getDecorView(), SearchView.class);
        // With the first card removed, this query matches nothing; clearing the query brings back
        // the one remaining card.
        search.setQuery("zalvo", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        search.setQuery("", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // The third card is added only on the backend, so the list shows it only after a refresh.
        toWallet(card("eva@example.com", "Eva", "Nube", "Gerente"), me);
        SwipeRefreshLayout pull = home.findViewById(R.id.Wallet_root);
        pull.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener. So the
        // private mListener is read by reflection and its onRefresh is called, as a pull gesture
        // would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The refresh is done when the spinner stops and the list holds the second and third
        // cards.
        idleUntil(() -> !pull.isRefreshing() && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void aSearchSavedByAnEarlierVisitStillLetsTheWalletShow() throws Exception {
        signedInWithTwoCards();
        // A query stored under QueryTmpWallet would match only the first card, yet the wallet
        // still shows both cards when it opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("QueryTmpWallet", "zalvo").commit();
        HomeActivity home = wallet();
        RecyclerView list = home.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void homeRecreatedOnTheWalletTabShowsTheWallet() throws Exception {
        signedInWithTwoCards();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.Home_bottomNav)).setSelectedItemId(R.id.home_menu_wallet);
        // recreate builds a new Home instance, so the list is looked up again on it and must show
        // both cards.
        HomeActivity home = controller.recreate().get();
        RecyclerView list = home.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void emptyWalletShowsItsMessage() throws Exception {
        signedIn("yo@example.com");
        HomeActivity home = launch(HomeActivity.class);
        // Home is launched without choosing the wallet tab, and the wait passes once the
        // empty-wallet message is visible.
        idleUntil(() -> home.findViewById(R.id.Wallet_tvEmptyList).getVisibility() == View.VISIBLE);
    }

    @Test
    public void searchIgnoresCaseLooksInNamesPositionAndEmailAndClearingShowsAll() throws Exception {
        signedInWithTwoCards();
        HomeActivity home = wallet();
        RecyclerView list = home.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        SearchView search = find(home.getWindow().getDecorView(), SearchView.class);
        // Each pair holds a query and the company of the only card it should leave. Upper case
        // still matches the first company, diseño matches the second card's position, ana@ matches
        // the first owner's email, and the last query combines a name with a company.
        String[][] queries = {{"ZALVO", "Zalvomex"}, {"diseño", "Ingenia"}, {"ana@", "Zalvomex"}, {"luis ingenia", "Ingenia"}};
        for (String[] query : queries) {
            search.setQuery(query[0], false);
            // query is the loop's own variable, so each lambda compares against its own pair's
            // expected company.
            idleUntil(() -> list.getAdapter().getItemCount() == 1
                    && ((WalletAdapter) list.getAdapter()).getItem(0).getCompanyName().equals(query[1]));
        }
        // A word found in no card empties the list, and an empty query shows both cards again.
        search.setQuery("plomería", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        search.setQuery("", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void removingWithoutConnectionPutsTheCardBackAndSaysSo() throws Exception {
        User me = signedIn("yo@example.com");
        toWallet(card("ana@example.com", "Ana", "Zalvomex", "Ventas"), me);
        HomeActivity home = wallet();
        RecyclerView list = home.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        ConnectivityManager manager = (ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved before going offline so it can be restored before the
        // backend is asked again.
        NetworkInfo online = manager.getActiveNetworkInfo();
        goOffline();

        item(list, 0).findViewById(R.id.MyCards_btn_delete).performClick();
        accept();
        // Removal fails offline; the test waits for the no-connection message on screen.
        idleUntil(() -> StartApp.screen(home).contains("No hay conexión a internet"));
        // The card comes back to the list and to the search: a query matching nothing hides it,
        // and its company's prefix shows it again.
        assertEquals(1, list.getAdapter().getItemCount());
        SearchView search = find(home.getWindow().getDecorView(), SearchView.class);
        search.setQuery("plomería", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 0);
        search.setQuery("zalvo", false);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        shadowOf(manager).setActiveNetworkInfo(online);
        // With the connection restored, the backend still holds the card, so nothing was removed
        // there.
        assertEquals(1, walletOf(me).size());
    }

    @Test
    public void someoneElsesCardShowsWhatIsSharedAndOpensItsContacts() throws Exception {
        signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        // With CALL_PHONE granted, the call button starts ACTION_CALL directly instead of asking
        // for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        CardPreviewActivity preview = preview(ana);
        assertEquals("Diseño de oficinas", ((TextView) preview.findViewById(R.id.DefaultBusinessCard_tvAboutMe)).getText().toString());
        // On someone else's card, views for unset or unshared fields are hidden, and so is the
        // customize button.
        int[] gone = {R.id.DefaultBusinessCard_cbAbout, R.id.DefaultBusinessCard_llOfficePhone,
                R.id.DefaultBusinessCard_button_twitter, R.id.DefaultBusinessCard_button_linkedin,
                R.id.DefaultBusinessCard_btnCustomizeBusinessCard};
        for (int id : gone) assertEquals(View.GONE, preview.findViewById(id).getVisibility());
        assertTrue(preview.findViewById(R.id.DefaultBusinessCard_button_facebook).isShown());
        // A card not in the wallet offers both saving as a contact and adding it to the wallet.
        assertTrue(menuShows(preview, R.id.action_save_contact) && menuShows(preview, R.id.save_in_contacts_app));
        ShadowActivity shown = shadowOf(preview);

        // Each click is checked against the next started intent, in click order. Email and website
        // go through a chooser; the other actions start directly.
        preview.findViewById(R.id.btn_call).performClick();
        Intent call = shown.getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:525512345678", call.getDataString());
        preview.findViewById(R.id.btn_email).performClick();
        assertEquals("mailto:ana@example.com", chosen(preview).getDataString());
        preview.findViewById(R.id.btn_whatsApp).performClick();
        assertEquals("https://wa.me/525512345678", shown.getNextStartedActivity().getDataString());
        preview.findViewById(R.id.btn_website).performClick();
        // The bare website text is opened as an http URL with a trailing slash.
        assertEquals("http://zalvomex.example/", chosen(preview).getDataString());
        preview.findViewById(R.id.DefaultBusinessCard_button_facebook).performClick();
        assertEquals("https://www.facebook.com/ana", shown.getNextStartedActivity().getDataString());
        preview.findViewById(R.id.DefaultBusinessCard_tvCompanyLocation).performClick();
        // The address opens a maps search with the URI-encoded address as the query.
        assertEquals("https://maps.google.com/?q=" + Uri.encode("Av. Juárez 10, Ciudad de México"),
                shown.getNextStartedActivity().getDataString());
        preview.findViewById(R.id.DefaultBusinessCard_btnFab).performClick();
        // The floating button shares the same link form the owner's share uses, with this card's
        // id.
        assertTrue(chosen(preview).getStringExtra(Intent.EXTRA_TEXT)
                .matches("https://cards\\.example/card/" + ana.getId() + "\\?\\d+"));
    }

    @Test
    public void callPermissionAnsweredAfterTheScreenIsRecreatedIsIgnored() throws Exception {
        signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        ActivityController<CardPreviewActivity> preview = Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CardPreviewActivity.class)
                        .putExtra("BCard_ID", ana.getId().toString())).setup();
        TextView company = preview.get().findViewById(R.id.DefaultBusinessCard_tvCompanyName);
        idleUntil(() -> company.getText().length() > 0);
        preview.get().findViewById(R.id.btn_call).performClick();
        // The permission request comes from the first instance. recreate replaces that instance,
        // and the grant is then delivered to the new one. No assertion follows, so the test passes
        // as long as that call throws nothing.
        ShadowActivity.PermissionsRequest request = shadowOf(preview.get()).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);
        preview.recreate();
        preview.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void hiddenPhoneAndWebSiteSayTheyAreNotAvailable() throws Exception {
        signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        // A height of 0 hides the WhatsApp number and the empty text removes the website. The card
        // is updated on the backend before the preview loads it.
        ana.getWhatsApp().setHeight(0);
        ana.getWebSite().setText("");
        service(CommunicationChannelService.BCardService.class).updateBCard(ana).execute();
        CardPreviewActivity preview = preview(ana);
        assertEquals(View.GONE, preview.findViewById(R.id.DesignCard_llWhatsApp).getVisibility());
        int[] buttons = {R.id.btn_call, R.id.btn_whatsApp, R.id.btn_website};
        // The call button also says the phone is unavailable, because calling dials the same
        // WhatsApp number with its country code.
        String[] toasts = {"Teléfono no disponible", "Teléfono no disponible", "Sitio web no disponible"};
        for (int i = 0; i < buttons.length; i++) {
            preview.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Nothing is started for an unavailable phone or website.
            assertNull(shadowOf(preview).getNextStartedActivity());
        }
    }

    @Test
    public void savesToWalletAfterSigningInThenToPhoneContacts() throws Exception {
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        User luis = registeredUser("luis@example.com");
        CardPreviewActivity preview = preview(ana);

        shadowOf(preview).clickMenuItem(R.id.save_in_contacts_app);
        // Nobody is signed in, so adding to the wallet starts login with an extra that marks the
        // add as in progress.
        Intent login = shadowOf(preview).getNextStartedActivity();
        assertTrue(login.getBooleanExtra("In_Process_Add_BCard_To_Wallet", false));
        LogInActivity logIn = launch(LogInActivity.class, login);
        ((TextInputLayout) logIn.findViewById(R.id.LogIn_tilEmail)).getEditText().setText("luis@example.com");
        ((TextInputLayout) logIn.findViewById(R.id.LogIn_tilPassword)).getEditText().setText("secreto");
        logIn.findViewById(R.id.btnSignIn).performClick();
        idleUntil(logIn::isFinishing);
        // The login result is handed back to the preview by hand. The preview then finishes the
        // add and shows Contacto guardado.
        shadowOf(preview).receiveResult(login, shadowOf(logIn).getResultCode(), shadowOf(logIn).getResultIntent());
        idleUntil(() -> "Contacto guardado".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ana.getId(), walletOf(luis).get(0).getbCardId());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Saving to the phone writes a vCard file and opens it with a text/vcard view intent. The
        // phone number is written with its +52 country code.
        shadowOf(preview).clickMenuItem(R.id.save_in_contacts_phone);
        idleUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent vCard = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vCard.getAction());
        assertEquals("text/vcard", vCard.getType());
        String text = text(vCard.getData());
        assertTrue(text, text.contains("ORG:Zalvomex") && text.contains("TEL;TYPE=CELL:+525512345678"));
    }

    @Test
    public void savesInBothAndRefusesACardAlreadyInTheWallet() throws Exception {
        User me = signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CardPreviewActivity preview = preview(ana);

        // save_in_both opens a vCard and adds the card to the wallet in one action.
        shadowOf(preview).clickMenuItem(R.id.save_in_both);
        idleUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        assertTrue(text(shadowOf(preview).getNextStartedActivity().getData()).contains("FN:Ana"));
        assertEquals(ana.getId(), walletOf(me).get(0).getbCardId());

        shadowOf(preview).clickMenuItem(R.id.save_in_contacts_app);
        // A second add is refused with a toast, and the wallet keeps one entry.
        idleUntil(() -> "Esta tarjeta es tuya o ya está en tu agenda".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, walletOf(me).size());
    }

    @Test
    public void withoutConnectionSomeonesCardSaysSo() throws Exception {
        signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        goOffline();
        // Offline, the preview's wait ends on its error dialog instead of on the card.
        preview(ana);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No hay conexión a internet", shadowOf(dialog).getMessage().toString());
    }

    private static void scan(HomeActivity home, String text) throws Exception {
        home.findViewById(R.id.Home_fabScanQR).performClick();
        // The scan button starts ZXingScannerActivity for a result.
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(new ComponentName(home, ZXingScannerActivity.class), scan.intent.getComponent());
        ZXingScannerActivity scanner = launch(ZXingScannerActivity.class, scan.intent);
        // Clears any intent the scanner started while launching.
        shadowOf(scanner).clearNextStartedActivities();
        // The scanner is handed decoded QR text directly. It then finishes, and its result is
        // delivered to Home as an activity result.
        scanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        assertTrue(scanner.isFinishing());
        shadowOf(home).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCardLinkOpensTheCardAndAnythingElseIsNotValid() throws Exception {
        signedIn("yo@example.com");
        BCard ana = card("ana@example.com", "Ana", "Zalvomex", "Ventas");
        HomeActivity home = launch(HomeActivity.class);

        // A link made by Utils.createShareLink is accepted and opens the card preview.
        scan(home, Utils.createShareLink(ana.getId()));
        CardPreviewActivity opened = preview(shadowOf(home).getNextStartedActivity());
        assertEquals("Zalvomex", ((TextView) opened.findViewById(R.id.DefaultBusinessCard_tvCompanyName)).getText().toString());

        // The same path and id on another host is rejected with a toast, and nothing is started.
        scan(home, "https://otro.example/card/" + ana.getId());
        assertEquals("El código QR no es válido", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
