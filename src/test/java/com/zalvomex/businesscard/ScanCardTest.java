/*
 * Follows a paper card from the home screen's scan button to the wallet. The scan options dialog
 * leads to CropImageActivity, whose gallery chooser is answered with a generated PNG, and the crop
 * result is fed back to HomeActivity, which opens ScanCardActivity. The form is filled by typing
 * and by answering its country, sector and address pickers with ready-made results, then sent. The
 * test reads the created card back from the server and opens it from the wallet and as a preview.
 * The other tests launch the form directly with a stored image to check field validation, a
 * refused card, a stopped server and no connection.
 */
package com.zalvomex.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.controller.RealmInstance;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.Wallet;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.CropImageActivity;
import com.zalvomex.businesscard.view.LocateAddressOnMapActivity;
import com.zalvomex.businesscard.view.ScanCardActivity;
import com.zalvomex.businesscard.view.home.HomeActivity;
import com.zalvomex.businesscard.view.profile.SelectCountryCodeActivity;
import com.zalvomex.businesscard.view.profile.SelectSectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paper card is photographed or picked, cropped 9:5, filled in, uploaded and put in the wallet. */
public class ScanCardTest extends AppTest {

    @Test
    public void galleryImageCroppedNineByFiveBecomesACardInTheWallet() throws Exception {
        User user = signedIn("ana@example.com");
        HomeActivity home = launch(HomeActivity.class);
        home.findViewById(R.id.Home_fabScanCard).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Elegir de la galería", options.getListView().getAdapter().getItem(1));
        // Item 1 of the options list is the gallery choice. performItemClick takes the position
        // and id directly, with no row view.
        options.getListView().performItemClick(null, 1, 1);

        // Robolectric records started activities instead of running them, so each hand-off reads
        // the recorded intent and launches or answers it by hand.
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        CropImageActivity crop = launch(CropImageActivity.class, cropIntent);
        Intent chooser = shadowOf(crop).getNextStartedActivityForResult().intent;
        // The crop screen opens a chooser, and the gallery request it wraps sits in EXTRA_INTENT.
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A square 180 by 180 PNG is returned as the picked item, through a URI made by
        // Utils.getUriFromFile.
        Uri picked = Utils.getUriFromFile(crop, image(180, 180));
        shadowOf(crop).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent cropped = shadowOf(crop).getResultIntent();
        Bitmap croppedImage = BitmapFactory.decodeFile(((Uri) cropped.getParcelableExtra("URI")).getPath());
        // The crop must be 9:5. The check holds for a height of 100, since 100 × 9 = 900 = 180 ×
        // 5, which is the height of a full-width 9:5 crop of the 180-pixel square.
        assertEquals(180 * 5, croppedImage.getHeight() * 9);

        // HomeActivity receives the crop result and starts the form, which StartApp.next returns.
        shadowOf(home).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        ScanCardActivity form = (ScanCardActivity) StartApp.next(home);
        fillRequired(form);
        type(form, R.id.SignUp_etEmail, "luis@zalvomex.mx");
        type(form, R.id.SignUp_etPhone, "5512345678");
        // Answering the country picker with code 52 fills both the code field and the country
        // name, as the two asserts show.
        answer(form, R.id.SignUp_etSelectCountry, SelectCountryCodeActivity.class,
                new Intent().putExtra("COUNTRY_CODE", 52));
        assertEquals("+52", text(form, R.id.SignUp_etCountryCode));
        assertEquals("México", text(form, R.id.SignUp_etSelectCountry));
        // The answer carries the same two extras that PickersTest checks the real address picker
        // returns.
        answer(form, R.id.SignUp_etAddressCompany, LocateAddressOnMapActivity.class, new Intent()
                .putExtra("GeocoderApiResponseObject", new LatLng(19.43, -99.14))
                .putExtra("AddressComponentsObject", "Av. Juárez 2, Centro"));

        form.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
        // The success dialog's positive button ends the form with RESULT_OK. The looper is drained
        // so that the finish happens before the asserts.
        idleUntil(() -> form.getString(R.string.created_bcad_successful).equals(shownMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(form.isFinishing());

        // The server is read directly: there is one wallet entry, and its thumbnail, downloaded
        // from its URL, is 100 pixels high, like the crop.
        List<Wallet> wallet = service(CommunicationChannelService.WalletService.class)
                .getWallet(String.valueOf(user.getId())).execute().body().getObjects();
        assertEquals(1, wallet.size());
        assertEquals("Zalvomex", wallet.get(0).getCompanyName());
        try (InputStream in = new URL(wallet.get(0).getCardThumbnail()).openStream()) {
            assertEquals(100, BitmapFactory.decodeStream(in).getHeight());
        }
        BCard card = service(CommunicationChannelService.BCardService.class)
                .getBCard(String.valueOf(wallet.get(0).getbCardId())).execute().body().getBCard();
        // The country code is stored as the string "52", and the industry code is the sector code
        // 7 given in fillRequired.
        assertEquals("52", card.getCountryCode());
        assertEquals(7, (int) card.getIndustryCode());
        assertEquals("Av. Juárez 2, Centro", card.getCompanyAddress());

        // The same card is opened twice, once from a click in the wallet list and once built from
        // the server copy by WalletTest.preview. Each screen must show every typed value.
        HomeActivity walletTab = WalletTest.wallet();
        RecyclerView list = walletTab.findViewById(R.id.Wallet_rvWallet);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        WalletTest.item(list, 0).findViewById(R.id.MyCards_root).performClick();
        for (CardPreviewActivity opened : new CardPreviewActivity[]{
                WalletTest.preview(shadowOf(walletTab).getNextStartedActivity()), WalletTest.preview(card)}) {
            String shown = StartApp.screen(opened);
            for (String typed : new String[]{"Luis Pérez", "Gerente", "Zalvomex", "5512345678", "luis@zalvomex.mx"})
                assertTrue(shown, shown.contains(typed));
        }
    }

    @Test
    public void formChecksRequiredFieldsWhenSentAndEachFieldWhenLeft() throws Exception {
        signedIn("ana@example.com");
        ScanCardActivity form = form();
        // Sending the empty form marks all four required fields, and no dialog appears.
        form.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
        String required = form.getString(R.string.error_field_required);
        for (int til : new int[]{R.id.SignUp_tilName, R.id.SignUp_tilWorkPosition,
                R.id.SignUp_tilCompanyName, R.id.SignUp_tilSector})
            assertEquals(required, error(form, til));
        assertNull(ShadowDialog.getLatestDialog());

        // Focusing a field clears its error, and leaving it checks the field again: the name is
        // still empty when focus moves to the email field.
        form.findViewById(R.id.SignUp_etName).requestFocus();
        assertNull(error(form, R.id.SignUp_tilName));
        form.findViewById(R.id.SignUp_etEmail).requestFocus();
        assertEquals(required, error(form, R.id.SignUp_tilName));
        // An email with nothing after the @ fails the email check when the field is left.
        type(form, R.id.SignUp_etEmail, "luis@");
        form.findViewById(R.id.SignUp_etWorkPosition).requestFocus();
        assertEquals(form.getString(R.string.error_invalid_email), error(form, R.id.SignUp_tilEmail));

        // The country code field is checked as it is typed. An unknown code puts the invalid-code
        // message into the country field, and a lone plus sign puts back the select-country
        // prompt.
        type(form, R.id.SignUp_etCountryCode, "+999");
        assertEquals(form.getString(R.string.error_invalid_country_code), text(form, R.id.SignUp_etSelectCountry));
        type(form, R.id.SignUp_etCountryCode, "+");
        assertEquals(form.getString(R.string.select_country), text(form, R.id.SignUp_etSelectCountry));
    }

    @Test
    public void refusedCardAndFailedUploadSaySo() throws Exception {
        // This user exists only in the local Realm store, with an id set by hand instead of
        // through signedIn, and sending a card with it ends in the create-failed message.
        RealmInstance.getInstance().saveUser(new Gson().fromJson("{\"id\":999,\"email\":\"x@example.com\"}", User.class));
        ScanCardActivity form = form();
        fillRequired(form);
        form.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
        idleUntil(() -> form.getString(R.string.create_bcad_failed).equals(shownMessage()));

        server.stop();
        // A fresh form after the server stops gives a new dialog to wait for, which now shows the
        // communication error.
        ScanCardActivity again = form();
        fillRequired(again);
        again.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
        idleUntil(() -> again.getString(R.string.message_dialog_error_communication).equals(shownMessage()));
    }

    @Test
    public void withoutConnectionSaysSo() throws Exception {
        signedIn("ana@example.com");
        ScanCardActivity form = form();
        fillRequired(form);
        // Going offline after the form is filled, sending shows the no-connection message.
        goOffline();
        form.findViewById(R.id.SignUp_btnCreateBusinessCard).performClick();
        idleUntil(() -> form.getString(R.string.internet_connection_unavailable).equals(shownMessage()));
    }

    /** A PNG of the given size in the cache dir, as a gallery or camera app would hand over. */
    private static File image(int width, int height) throws Exception {
        // The file name is fixed, so each call overwrites the previous image. PNG is lossless and
        // ignores the quality value of 100.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tarjeta.png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static ScanCardActivity form() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanCardActivity.class);
        // The form receives the image path in FilePathKey, as it does after cropping. The 90 by 50
        // size is 9:5, the crop's shape.
        return launch(ScanCardActivity.class, intent.putExtra("FilePathKey", image(90, 50).getAbsolutePath()));
    }

    private static void fillRequired(ScanCardActivity form) {
        type(form, R.id.SignUp_etName, "Luis Pérez");
        type(form, R.id.SignUp_etWorkPosition, "Gerente");
        type(form, R.id.SignUp_etCompany, "Zalvomex");
        // Sector code 7 is what the server later stores as the card's industry code.
        answer(form, R.id.SignUp_etSector, SelectSectorActivity.class,
                new Intent().putExtra("SECTOR", "Tecnología").putExtra("SECTOR_CODE", 7));
    }

    /** Clicks the field that opens a picker and answers the picker with the given result. */
    private static void answer(Activity form, int field, Class<? extends Activity> picker, Intent result) {
        form.findViewById(field).performClick();
        // Checks that the click opened the expected picker before answering, so a field wired to
        // the wrong picker fails here.
        Intent started = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), started.getComponent().getClassName());
        shadowOf(form).receiveResult(started, Activity.RESULT_OK, result);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static String error(Activity activity, int til) {
        CharSequence error = ((TextInputLayout) activity.findViewById(til)).getError();
        // Returns null when the layout shows no error, which the tests assert directly.
        return error == null ? null : error.toString();
    }

    /** The message of the dialog on screen, if any. */
    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog was shown or the latest one was dismissed, so idleUntil
        // keeps waiting rather than matching a message that is gone.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
