/*
 * Robolectric tests for the share, QR and print buttons of a card on Home's My cards list. myCard
 * inserts one card for a signed-in user through the backend service, launches Home and returns the
 * bound item view. It keeps the card id in cardId and the activity in home for later assertions.
 * The tests then click the item's buttons and check what Home starts: chosen unwraps a chooser
 * intent, the QR bitmap is decoded with ZXing, and the printed file is opened with PdfReader.
 * Started intents are taken off a queue, so each test reads them in the order its clicks produce
 * them.
 */
package com.zalvomex.businesscard;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lowagie.text.pdf.PdfReader;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;
import com.zalvomex.businesscard.view.home.HomeActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share a card's link, its QR and the QR image; print the card sheet as a PDF. */
public class SharePrintTest extends AppTest {

    /**
     * Pattern for a card's share link. String.format puts the card id in place of %d, and the
     * query part must be one or more digits. The doubled backslashes keep the dots and the
     * question mark literal in the regex.
     */
    private static final String LINK = "https://cards\\.example/card/%d\\?\\d+";

    private HomeActivity home;
    private long cardId;

    /** A signed-in user with one card, on the My cards tab of Home. */
    private View myCard() throws Exception {
        User user = signedIn("ana@example.com");
        BCard card = new BCard();
        card.setUserId(user.getId());
        Elem company = Elem.getDefault();
        company.setText("Zalvomex");
        card.setCompanyName(company);
        card.setCardThumbnail(server.baseUrl() + "/businesscardgcs/backgrounds/fondo2.png");
        // The id comes from the insert response, so cardId holds the backend's id that the share
        // link must carry.
        cardId = service(CommunicationChannelService.BCardService.class).insertBCard(card).execute()
                .body().getBCard().getId();
        home = launch(HomeActivity.class);
        RecyclerView list = home.findViewById(R.id.Profile_rvMyCards);
        // One inserted card gives an item count of two, so the wait needs both that count and a
        // bound view at position 0. Position 0 is the card item whose buttons the tests click.
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private Intent chosen() {
        // getNextStartedActivity removes the intent from the queue, so each call uses up one
        // start. The chooser's EXTRA_INTENT is the intent being shared.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sharesLinkShowsQrAndSharesQrImage() throws Exception {
        View item = myCard();

        item.findViewById(R.id.MyCards_btn_share).performClick();
        Intent send = chosen();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(String.format(LINK, cardId)));

        item.findViewById(R.id.MyCards_btnQr).performClick();
        // ProgressDialog is a subclass of AlertDialog, so a loading dialog shown before the QR
        // would otherwise count as the latest dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Zalvomex", shadowOf(dialog).getTitle().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView()).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The ARGB pixels become luminance values, then a binary image through HybridBinarizer.
        // decode throws if it finds no QR code, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertTrue(read, read.matches(String.format(LINK, cardId)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedActivity leaves the intent in the queue, so this wait does not use up the
        // share intent that chosen reads next.
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent image = chosen();
        assertEquals("image/jpeg", image.getType());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served through the app's own content provider, whose authority is the
        // package name plus .provider.
        assertEquals(home.getPackageName() + ".provider", uri.getAuthority());
        try (InputStream in = home.getContentResolver().openInputStream(uri)) {
            // read returns -1 at the end of the stream, so a value of 0 or more shows that the
            // shared file has at least one byte.
            assertTrue(in.read() >= 0);
        }
    }

    @Test
    public void printsLetterPdfWithTenCopiesOverTheBackground() throws Exception {
        // The permission is granted before the click, so printing goes ahead without asking for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View item = myCard();

        item.findViewById(R.id.MyCards_btn_print).performClick();
        idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        try (InputStream in = home.getContentResolver().openInputStream(viewer.getData())) {
            PdfReader pdf = new PdfReader(in);
            assertEquals(1, pdf.getNumberOfPages());
            // PDF sizes are in points, 72 per inch, so 612 by 792 is 8.5 by 11 inches (US Letter),
            // checked to within half a point.
            assertEquals(612f, pdf.getPageSize(1).getWidth(), 0.5f);
            assertEquals(792f, pdf.getPageSize(1).getHeight(), 0.5f);
            // The background and the ten copies of the card, each one image drawn with "Do".
            String content = new String(pdf.getPageContent(1), "ISO-8859-1");
            // n separators give n+1 pieces, so subtracting one counts the Do operators. For
            // example, "a Do b Do c" splits into 3 pieces, a count of 2.
            assertEquals(11, content.split(" Do").length - 1);
        }
    }
}
