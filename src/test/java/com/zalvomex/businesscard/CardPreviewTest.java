/*
 * Drives the new-card, own-card preview, design and edit screens against the local BackendServer
 * that AppTest starts for each test, then reads the saved card back from that server to check what
 * the upload-and-save chain sent. Helpers build the state first: owner() signs a user up and
 * stores a blank profile, image() and upload() produce real JPEGs and their server URLs, and
 * MyCardsTest.insertCard adds an existing card. Robolectric does not run started child activities,
 * so each test builds the child from the started intent and hands its result back through the
 * shadow. Whether a helper peeks at or consumes the next started intent matters, because a later
 * helper may need to take that same intent.
 */
package com.zalvomex.businesscard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.adapter.CardElementAdapter;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.FontEnum;
import com.zalvomex.businesscard.core.PermissionUtil;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.core.customview.LabelTextView;
import com.zalvomex.businesscard.core.customview.LabelWithIconView;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.FontDemo;
import com.zalvomex.businesscard.db.model.MeasureBaseView;
import com.zalvomex.businesscard.db.model.MeasureItemView;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.builders.ElemBuilder;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.BCardService;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.Upload;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService.UserService;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.DesignCardActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.EditProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import static com.zalvomex.businesscard.MyCardsTest.cardsOf;
import static com.zalvomex.businesscard.MyCardsTest.insertCard;
import static com.zalvomex.businesscard.MyCardsTest.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * New card, own card preview, design and the upload chain of CardPreviewPresenter
 * (background, logo, screenshot, then create or update), with its failure and no-connection cases.
 */
public class CardPreviewTest extends AppTest {


    /** Signs a user in with the profile the sign-up form leaves: empty texts, sector 3, code 52. */
    private static User owner(String email, String logoUrl) throws Exception {
        // Signing up first gives a server-side user, so the update below has a record to change.
        User user = signedIn(email);
        // Each name becomes a setter call such as setWhatsApp(""), made by reflection. A name
        // without a public one-String setter on User throws NoSuchMethodException.
        for (String field : new String[]{"WhatsApp", "About", "CompanyName", "CompanyAddress", "CompanyPhone",
                "WorkPosition", "Website", "Facebook", "Twitter", "Linkedin"})
            User.class.getMethod("set" + field, String.class).invoke(user, "");
        user.setUrlLogo(logoUrl);
        user.setUrlLogoThumbnail(logoUrl);
        user.setCountryCode("52");
        user.setIndustryCode(3);
        // The profile is sent to the server, and the server's answer replaces the local session,
        // so both hold the same user.
        user = service(UserService.class).updateUser(user).execute().body().getUser();
        RealmInstance.getInstance().saveUser(user);
        return user;
    }

    /** A real JPEG of that size in the app's cache folder. */
    private static File image(int width, int height) throws Exception {
        // Writing into the app's cache folder keeps the file where the app's own code can open it
        // through a file Uri.
        File file = File.createTempFile("imagen", ".jpg", app().getCacheDir());
        // A new BufferedImage has all pixels zero, so this is a plain image of exactly width by
        // height that ImageIO encodes as JPEG.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    private static String upload(File file) throws Exception {
        // Sends the file as multipart field "file" with type image/jpeg, and returns the URL the
        // server reports, which lies under files().
        return service(Upload.class).uploadImage(MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file))).execute().body().getSecondaryUrl();
    }

    private static BCard serverCard(long id) throws Exception {
        return service(BCardService.class).getBCard(String.valueOf(id)).execute().body().getBCard();
    }

    /** Stores the server's backgrounds locally, as the start does. */
    private static void storeBackgrounds() throws Exception {
        // Takes the background list the server offers and saves it to Realm, so design screens and
        // background assertions find it locally.
        RealmInstance.getInstance().saveCardBackgrounds(
                service(BCardService.class).getCardBackground().execute().body().getList());
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void idle() {
        // Runs only the tasks already queued on the main looper. It does not wait for answers
        // still on their way from the server, which is what idleUntil does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the latest list dialog. */
    private static void choose(int which) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()
                .performItemClick(null, which, which);
        // The click posts the dialog's handling to the main looper, so idling makes the choice
        // take effect before the caller goes on.
        idle();
    }

    /** Answers the crop screen the activity opened with a file Uri of a new image. */
    private static Intent answerCrop(Activity activity, int width, int height) throws Exception {
        // Consumes the started-for-result intent. The crop screen itself never runs; the result
        // below stands in for what it returns.
        IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        // The result carries the new image under "URI" as a file Uri.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("URI", Uri.fromFile(image(width, height))));
        // Returned so callers can check the extras the activity sent to the crop screen, such as
        // the aspect ratio.
        return crop.intent;
    }

    /**
     * False when no alert has been shown yet, or when the latest one was dismissed.
     */
    private static boolean dialogSays(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Compares the text of the given string resource with the dialog's message, converted to a
        // String since that message can be any CharSequence.
        return dialog != null && dialog.isShowing()
                && app().getString(message).equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Fills the new-card form (with a logo picked through the crop screen when asked) and creates it. */
    private static void createFrom(EditProfileActivity form, boolean logo) throws Exception {
        ((EditText) form.findViewById(R.id.SignUp_etCompany)).setText("Acme");
        ((EditText) form.findViewById(R.id.SignUp_etWorkPosition)).setText("Gerente");
        ((EditText) form.findViewById(R.id.SignUp_etPhone)).setText("5512345678");
        // Taps the logo image, takes the second entry (index 1) of the source dialog, and answers
        // the crop screen with a 90 by 50 image.
        if (logo) {
            form.findViewById(R.id.SignUp_ivCompanyImage).performClick();
            choose(1);
            answerCrop(form, 90, 50);
        }
        // The tap may open the preview or the empty-logo question instead; callers wait for
        // whichever comes.
        form.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
    }

    /** The preview the form opens once the card is ready. */
    private static ActivityController<CardPreviewActivity> previewOpenedBy(Activity form) throws Exception {
        // Creating a card needs server answers, so the loop keeps running until the form has
        // started its next screen.
        idleUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        // Peeks rather than consumes, so a later receiveResult on the form can still take this
        // intent.
        Intent intent = shadowOf(form).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CardPreviewActivity.class, intent).setup();
    }

    private static EditProfileActivity newCardForm(boolean logo) throws Exception {
        // The AddNewBCardFlag extra opens the profile form in new-card mode, with the create
        // button used below.
        EditProfileActivity form = launch(EditProfileActivity.class,
                new Intent(app(), EditProfileActivity.class).putExtra(Constants.AddNewBCardFlag, true));
        createFrom(form, logo);
        return form;
    }

    private static ActivityController<CardPreviewActivity> preview(long id) throws Exception {
        // The preview takes the card id as a String extra under "BCard_ID".
        ActivityController<CardPreviewActivity> controller = Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent(app(), CardPreviewActivity.class).putExtra("BCard_ID", String.valueOf(id))).setup();
        TextView company = controller.get().findViewById(R.id.DefaultBusinessCard_tvCompanyName);
        // The card loads from the server after setup. Waiting for "Acme" ties this helper to cards
        // with that company name; any other name times out after ten seconds with an
        // AssertionError.
        idleUntil(() -> company.getText().toString().equals("Acme"));
        return controller;
    }

    /**
     * Suits only menu items that finish the activity. Items that keep it open, such as edit, are
     * clicked directly instead.
     */
    private static void menu(Activity activity, int item) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        idleUntil(activity::isFinishing);
    }

    /** Opens the design screen from the preview's customize button. */
    private static DesignCardActivity customize(CardPreviewActivity preview) {
        // The customize tap starts DesignCardActivity for a result; peeking leaves the intent for
        // back() to consume.
        preview.findViewById(R.id.DefaultBusinessCard_btnCustomizeBusinessCard).performClick();
        return Robolectric.buildActivity(DesignCardActivity.class,
                shadowOf(preview).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands the child's result back to the preview, which resumes and reloads the card. */
    private static void back(ActivityController<CardPreviewActivity> preview, Activity child) {
        // Consumes the preview's started-for-result intent and delivers the child's own result
        // code and data.
        shadowOf(preview.get()).receiveResult(shadowOf(preview.get()).getNextStartedActivityForResult().intent,
                shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Pausing and resuming runs the preview's resume work again, which reloads the card shown.
        preview.pause().resume();
    }

    private static void acceptDesign(ActivityController<CardPreviewActivity> preview, DesignCardActivity design) {
        // Accepting sets the design's result first; back() then passes it to the preview.
        design.findViewById(R.id.DesignCard_btnAccept).performClick();
        back(preview, design);
    }

    private String files() {
        // Prefix of every URL the server gives out for uploaded files, used to tell uploaded
        // images from other values.
        return server.baseUrl() + "/files/";
    }

    @Test
    public void newCardFromTheAddTileUploadsLogoAndScreenshotAndAppearsInTheList() throws Exception {
        User ana = owner("ana@example.com", "");
        storeBackgrounds();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Position 0 of the home card list is tapped as the add tile, which opens the new-card
        // form.
        item(home.get().findViewById(R.id.Profile_rvMyCards), 0).findViewById(R.id.MyCards_root).performClick();
        EditProfileActivity form = (EditProfileActivity) StartApp.next(home.get());
        createFrom(form, true);
        CardPreviewActivity preview = previewOpenedBy(form).get();
        // Accept runs the whole chain: background, logo, screenshot, then the create call. menu()
        // returns once the preview finishes.
        menu(preview, R.id.action_accept);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // Returning RESULT_OK to the form makes it finish as well, back to home.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(form.isFinishing());

        BCard card = serverCard(cardsOf(ana).get(0).getId());
        assertEquals("Acme", card.getCompanyName().getText());
        assertTrue(card.getLogo().getThumbnail().startsWith(files()));
        assertTrue(card.getCardThumbnail().startsWith(files()));
        // The card's own thumbnail is the uploaded screenshot, a separate file from the uploaded
        // logo.
        assertNotEquals(card.getLogo().getThumbnail(), card.getCardThumbnail());
        // A new card with no chosen background takes the first stored background's thumbnail.
        assertEquals(RealmInstance.getInstance().getCardBackgrounds().get(0).getThumbnail(), card.getBackgroundImage());

        // A full stop-and-restart makes home load its list again. Two rows are expected: the add
        // tile and the new card.
        home.pause().stop().restart().start().resume();
        RecyclerView list = home.get().findViewById(R.id.Profile_rvMyCards);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void ownCardShareChecksAreSavedWithTheSameScreenshot() throws Exception {
        User ana = owner("ana@example.com", "");
        String logo = upload(image(50, 50));
        BCard card = insertCard(ana, "Acme", logo);
        CardPreviewActivity preview = preview(card.getId()).get();
        // The owner's Twitter was set to an empty string in owner(), and its share check is
        // expected to be disabled.
        assertFalse(((CheckBox) preview.findViewById(R.id.DefaultBusinessCard_cbTwitterLink)).isEnabled());
        // Each tap turns on one share check; the phone check stays off, as the save confirms.
        preview.findViewById(R.id.DefaultBusinessCard_cbAbout).performClick();
        preview.findViewById(R.id.DefaultBusinessCard_cbCompanyLocation).performClick();
        menu(preview, R.id.action_save);

        BCard saved = serverCard(card.getId());
        assertTrue(saved.isShowAbout());
        assertTrue(saved.isShowCompanyAddress());
        assertFalse(saved.isShowCompanyPhone());
        // Only share checks changed, so no new screenshot is uploaded and the thumbnail stays the
        // URL the card was created with.
        assertEquals(logo, saved.getCardThumbnail());
    }

    @Test
    public void editedCardDataIsSavedWithANewScreenshot() throws Exception {
        User ana = owner("ana@example.com", "");
        String logo = upload(image(50, 50));
        BCard card = insertCard(ana, "Acme", logo);
        ActivityController<CardPreviewActivity> preview = preview(card.getId());
        // Edit does not finish the preview, so the item is clicked directly rather than through
        // menu().
        shadowOf(preview.get()).clickMenuItem(R.id.action_edit);
        Intent edit = shadowOf(preview.get()).peekNextStartedActivityForResult().intent;
        assertTrue(edit.getBooleanExtra(Constants.EditBCardFlag, false));
        EditProfileActivity form = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.SignUp_etName)).setText("Ana María");
        // The address field opens a location picker for a result, answered here with fixed
        // coordinates under "GeocoderApiResponseObject".
        form.findViewById(R.id.SignUp_etAddressCompany).performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("GeocoderApiResponseObject", new LatLng(20.6767, -103.3475)));
        form.findViewById(R.id.SignUp_btnUpdateInfo).performClick();
        assertTrue(form.isFinishing());
        // The form's result reaches the preview, which reloads and shows the new name before
        // saving.
        back(preview, form);
        assertEquals("Ana María", ((TextView) preview.get().findViewById(R.id.DesignCard_tvName)).getText().toString());
        menu(preview.get(), R.id.action_save);

        BCard saved = serverCard(card.getId());
        assertEquals("Ana María", saved.getName().getText());
        // The country code comes from the profile owner() stored.
        assertEquals("52", saved.getCountryCode());
        assertEquals(20.6767, saved.getLocation().getLatitude(), 1e-3);
        assertTrue(saved.getCardThumbnail().startsWith(files()));
        assertNotEquals(logo, saved.getCardThumbnail());
    }

    @Test
    public void customizedDesignIsSavedWithANewScreenshot() throws Exception {
        User ana = owner("ana@example.com", "");
        storeBackgrounds();
        String logo = upload(image(50, 50));
        BCard card = insertCard(ana, "Acme", logo);
        ActivityController<CardPreviewActivity> preview = preview(card.getId());
        DesignCardActivity design = customize(preview.get());
        item(design.findViewById(R.id.DesignCard_rvBackgrounds), 2).findViewById(R.id.CardBackground_image).performClick();
        // Tapping this element row hides it: the preview then shows it as GONE, and the save
        // stores a height of 0.
        item(design.findViewById(R.id.DesignCard_rvElements), 5).performClick(); // e-mail
        // Picks the last font in FontEnum, so the expected id below is values().length - 1.
        int last = FontEnum.values().length - 1;
        item(design.findViewById(R.id.DesignCard_rvFonts), last).performClick();
        acceptDesign(preview, design);
        assertEquals(View.GONE, preview.get().findViewById(R.id.DesignCard_llEmail).getVisibility());
        assertEquals(last, ((LabelTextView) preview.get().findViewById(R.id.DesignCard_tvName)).getFontFamily().getId());
        menu(preview.get(), R.id.action_save);

        BCard saved = serverCard(card.getId());
        assertEquals(RealmInstance.getInstance().getCardBackgrounds().get(0).getThumbnail(), saved.getBackgroundImage());
        assertEquals(0f, saved.getEmail().getHeight(), 0f);
        // The font is saved as the FontDemo id, as text, on each text element such as name and
        // company.
        String font = String.valueOf(new FontDemo(FontEnum.values()[last], app()).getId());
        assertEquals(font, saved.getName().getFont());
        assertEquals(font, saved.getCompanyName().getFont());
        assertTrue(saved.getCardThumbnail().startsWith(files()));
        assertNotEquals(logo, saved.getCardThumbnail());
    }

    /** Positions in percent run along the card's own axes: x with its width, y with its height. */
    @Test
    public void percentagesBecomePixelsAlongTheCardsAxes() {
        // Worked example: x = 10% of 900 = 90 and y = 20% of 500 = 100, so x scales with the
        // second constructor argument and y with the first.
        MeasureBaseView card = new MeasureBaseView(500, 900);
        MeasureItemView item = Utils.getPositionFromPercent(new MeasureItemView(10, 20, 30, 40), card);
        assertEquals(90, item.getX(), 1e-3);
        assertEquals(100, item.getY(), 1e-3);
        // Elem positions go through the same conversion and give the same pixels.
        Elem elem = Utils.getPositionFromPercent(new ElemBuilder().setxPosition(10).setyPosition(20).createElem(), card);
        assertEquals(90, elem.getxPosition(), 1e-3);
        assertEquals(100, elem.getyPosition(), 1e-3);
    }

    @Test
    public void ownBackgroundImageIsUploadedWhileAColourIsSavedAsIs() throws Exception {
        BCard card = insertCard(owner("ana@example.com", ""), "Acme", upload(image(50, 50)));
        ActivityController<CardPreviewActivity> preview = preview(card.getId());
        DesignCardActivity design = customize(preview.get());
        // Position 1 takes an image of one's own: choose(1) picks its source, and the crop screen
        // is answered with a 180 by 100 image.
        item(design.findViewById(R.id.DesignCard_rvBackgrounds), 1).findViewById(R.id.CardBackground_image).performClick();
        choose(1);
        Intent crop = answerCrop(design, 180, 100);
        // The crop is asked for a 9:5 ratio, which the 180 by 100 answer matches.
        assertEquals(9, crop.getIntExtra(Constants.RatioX, 0));
        assertEquals(5, crop.getIntExtra(Constants.RatioY, 0));
        acceptDesign(preview, design);
        menu(preview.get(), R.id.action_save);
        // An image of one's own is uploaded, so the saved background is a server file URL.
        assertTrue(serverCard(card.getId()).getBackgroundImage().startsWith(files()));

        // A fresh preview reloads the saved card before the second change.
        preview = preview(card.getId());
        design = customize(preview.get());
        item(design.findViewById(R.id.DesignCard_rvBackgrounds), 0).findViewById(R.id.CardBackground_image).performClick();
        // Position 0 opens the colour list, and index 5 takes its sixth colour. That colour is
        // saved as its text, with no upload.
        choose(5);
        acceptDesign(preview, design);
        menu(preview.get(), R.id.action_save);
        assertEquals("C62828", serverCard(card.getId()).getBackgroundImage());
    }

    @Test
    public void newCardKeepsTheProfileLogoWithoutSendingItAgainOrGoesWithoutOne() throws Exception {
        // The profile's logo is already a server URL, so the new card reuses it and the form needs
        // no logo of its own.
        String logo = upload(image(60, 60));
        User ana = owner("ana@example.com", logo);
        menu(previewOpenedBy(newCardForm(false)).get(), R.id.action_accept);
        assertEquals(logo, serverCard(cardsOf(ana).get(0).getId()).getLogo().getThumbnail());

        User bea = owner("bea@example.com", "");
        EditProfileActivity form = newCardForm(false);
        // A profile without a logo makes the form ask before going on; the positive button
        // continues without one.
        assertTrue(dialogSays(R.string.message_ask_empty_company_logo));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        menu(previewOpenedBy(form).get(), R.id.action_accept);
        BCard card = serverCard(cardsOf(bea).get(0).getId());
        // No logo is stored at all, while the card screenshot is still uploaded.
        assertNull(card.getLogo());
        assertTrue(card.getCardThumbnail().startsWith(files()));
    }

    @Test
    public void failedUploadStopsTheSaveAndCreatesNothing() throws Exception {
        User ana = owner("ana@example.com", "");
        CardPreviewActivity preview = previewOpenedBy(newCardForm(true)).get();
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        goOffline();
        shadowOf(preview).clickMenuItem(R.id.action_accept);
        // With no network the chain stops at its check and only shows the dialog; the preview
        // stays open.
        idleUntil(() -> dialogSays(R.string.internet_connection_unavailable));
        assertFalse(preview.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Nothing reached the server, so the owner has no cards.
        assertTrue(cardsOf(ana).isEmpty());

        // With the network back but the server down, the upload itself fails and the
        // communication-error dialog is shown instead.
        server.stop();
        shadowOf(preview).clickMenuItem(R.id.action_accept);
        idleUntil(() -> dialogSays(R.string.message_dialog_error_communication));
        assertFalse(preview.isFinishing());
    }

    @Test
    public void withoutConnectionAnOwnCardPreviewSaysSo() throws Exception {
        BCard card = insertCard(owner("ana@example.com", ""), "Acme", upload(image(50, 50)));
        // Going offline before setup makes loading the preview itself report the missing
        // connection.
        goOffline();
        Robolectric.buildActivity(CardPreviewActivity.class,
                new Intent(app(), CardPreviewActivity.class).putExtra("BCard_ID", card.getId().toString())).setup();
        idleUntil(() -> dialogSays(R.string.internet_connection_unavailable));
    }

    @Test
    public void iconRowIsSizedToTheTextItIsGiven() throws Exception {
        BCard card = insertCard(owner("ana@example.com", ""), "Acme", upload(image(50, 50)));
        LabelWithIconView email = preview(card.getId()).get().findViewById(R.id.DesignCard_llEmail);
        // Index 1 of the icon row is its TextView.
        TextView text = (TextView) email.getChildAt(1);
        email.setText("ana.maria.lopez.garcia@example.com");
        // The text's maximum width is set to its measured width, cut down to an int.
        assertEquals((int) text.getPaint().measureText("ana.maria.lopez.garcia@example.com"), text.getMaxWidth());
    }

    @Test
    public void permissionsAreRequestedUntilAskedAndAcceptedOnlyWhenAllAreGranted() throws Exception {
        BCard card = insertCard(owner("ana@example.com", ""), "Acme", upload(image(50, 50)));
        CardPreviewActivity preview = preview(card.getId()).get();
        String[] both = {Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        List<String> said = new ArrayList<>();
        PermissionUtil.Callback callback = new PermissionUtil.Callback() {
            public void accepted() { said.add("accepted"); }
            public void refused(int status, String[] denies) { said.add("refused " + status); }
        };
        PermissionUtil util = new PermissionUtil(preview);
        // While a rationale is due for storage, validate is expected to request nothing.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        util.validate(both, callback);
        assertNull(shadowOf(preview).getLastRequestedPermission());

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(both[1], false);
        // Even with storage granted, the later request still names both permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(both[1]);
        util.validate(both, callback);
        assertArrayEquals(both, shadowOf(preview).getLastRequestedPermission().requestedPermissions);
        // One denied permission is enough for refusal. Across the three calls the test expects
        // exactly two refusals, both with status 0, and never accepted.
        util.onPermissionsResult(1001, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("refused 0", "refused 0"), said);
    }

    @Test
    public void aReboundElementRowReportsOnlyForTheElementNowBound() throws Exception {
        List<String> reported = new ArrayList<>();
        // Each report is recorded as type=show.
        CardElementAdapter adapter = new CardElementAdapter((show, type) -> reported.add(type + "=" + show));
        // The second element starts hidden, so a tap on its row is expected to report it as shown.
        Elem email = Utils.getDefaultByElementType("ana@example.com", 6);
        email.setShow(false);
        adapter.addElements(Arrays.asList(Utils.getDefaultByElementType("Acme", 2), email));
        CardElementAdapter.CardElementViewHolder row = adapter.onCreateViewHolder(
                new FrameLayout(new ContextThemeWrapper(app(), R.style.AppTheme)), 0);
        adapter.onBindViewHolder(row, 0);
        // The same holder is bound first to position 0 and then to position 1, as RecyclerView
        // reuses rows.
        adapter.onBindViewHolder(row, 1);
        row.itemView.performClick();
        // Only the element bound last reports; nothing is recorded for the one the row held first.
        assertEquals(Arrays.asList("6=true"), reported);
    }
}
