/*
 * Builds a letter-size PDF sheet of business cards in the public Documents directory, on whatever
 * thread runs it. run() draws a full-page background image fetched over the network, then stamps
 * the card thumbnail ten times in a two-by-five grid. It reports the written file, or the failure,
 * through the Callback given to the constructor. Each run writes to the same file name, replacing
 * the previous sheet.
 */
package com.zalvomex.businesscard.core;

import android.os.Environment;
import android.os.StrictMode;
import android.webkit.URLUtil;

import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;
import com.zalvomex.businesscard.services.API;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CreatePDF implements Runnable {

    private static final String fileName = "business-card.pdf";
    /**
     * Fetched through API.Params.toServer, so the businesscard.server setting sends it to that
     * server.
     */
    private static final String background = "https://storage.googleapis.com/businesscardgcs/pdf/fondo.jpg";
    /**
     * Size of one card copy in PDF points; 255.11 by 141.74 points is about 90 by 50 mm at 72
     * points per inch.
     */
    private static final float with = 255.11f;
    private static final float height = 141.74f;
    /**
     * Left edges of the two columns: column one spans 40.71 to 295.82 and column two spans 312 to
     * 567.11, both inside the 612-point letter width.
     */
    private static final float xPositionC1 = 40.71f;
    private static final float xPositionC2 = 312f;

    /**
     * Bottom edges of the five rows, measured up from the page bottom. Rows step about 150.1
     * points, leaving an 8.36-point gap above each 141.74-point card, and the top row ends at
     * 770.28 of the page's 792.
     */
    private static final float[] positions = {
            28f,
            178.23f,
            328.33f,
            478.44f,
            628.54f
    };

    private final String bCardThumbnail;
    private final Callback callback;

    public interface Callback {
        void onSuccess(File file);

        void onError(Exception e);
    }

    public CreatePDF(final String bCardThumbnail, final Callback callback) {
        this.bCardThumbnail = bCardThumbnail;
        this.callback = callback;
    }

    @Override
    public void run() {
        FileOutputStream out = null;
        try {
            // Lifts the StrictMode restrictions on the calling thread so the network image fetches
            // below are not flagged there; the policy stays in place on that thread after run
            // returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            Document document = new Document();
            document.setPageSize(PageSize.LETTER);

            // Writes into the shared Documents directory, so the app needs external storage write
            // access; an existing file of this name is overwritten.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
            out = new FileOutputStream(file);
            PdfWriter.getInstance(document, out);

            document.open();
            Image image = Image.getInstance(API.Params.toServer(background));
            // Placed at the origin and stretched to the page size, so the background fills the
            // whole page behind the cards.
            image.setAbsolutePosition(0, 0);
            image.scaleAbsoluteWidth(document.getPageSize().getWidth());
            image.scaleAbsoluteHeight(document.getPageSize().getHeight());
            document.add(image);

            // The thumbnail is checked only after the document is open and the background added;
            // on an invalid URL the method returns without finishing the document (its file is
            // closed below) and onSuccess is never called.
            String url = "";
            if (URLUtil.isValidUrl(bCardThumbnail))
                url = bCardThumbnail;
            else {
                callback.onError(new Exception("Invalid URL"));
                return;
            }

            Image thumbnailImage = Image.getInstance(url);

            // two columns of five card copies each
            for (int i = 0; i <= 1; i++) {
                for (int j = 0; j <= positions.length - 1; j++) {
                    float yPosition = positions[j];
                    if (i == 0)
                        thumbnailImage.setAbsolutePosition(xPositionC1, yPosition);
                    else
                        thumbnailImage.setAbsolutePosition(xPositionC2, yPosition);
                    thumbnailImage.scaleAbsoluteWidth(with);
                    thumbnailImage.scaleAbsoluteHeight(height);

                    // One Image object is repositioned and added again for each of the ten slots;
                    // each add draws it at the position set just before it.
                    document.add(thumbnailImage);
                }
            }

            // Closing the document finishes the PDF before onSuccess hands the file out; the
            // stream itself is closed in finally.
            document.close();
            callback.onSuccess(file);
        } catch (Exception e) {
            // Any failure, from creating the file through fetching the images, reaches onError;
            // both callbacks run on the thread executing run.
            callback.onError(e);
        } finally {
            // the PDF's file is closed whether or not the document was finished
            try {
                if (out != null) out.close();
            } catch (IOException e) {
            }
        }
    }
}
