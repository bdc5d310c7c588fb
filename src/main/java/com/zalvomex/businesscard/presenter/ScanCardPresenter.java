/*
 * Validates the scan-card form, uploads the captured image when needed, and then builds and sends
 * a new business card. The flow starts in validateCardInfo. Once every required field is filled,
 * it shows a progress dialog and either calls createBusinessCard directly, when filePath is
 * already a valid URL, or has uploadImage send the local file first and swap filePath for the
 * returned URL. createBusinessCard fills the shared bCardBuilder from the view's current values
 * and passes the built card to the model, while onFocusChange gives per-field feedback as the user
 * moves between inputs.
 */
package com.zalvomex.businesscard.presenter;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.builders.BCardBuilder;
import com.zalvomex.businesscard.db.model.builders.ElemBuilder;
import com.zalvomex.businesscard.interfaces.ScanCard;
import com.zalvomex.businesscard.model.ScanCardModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

import java.io.File;

public class ScanCardPresenter implements ScanCard.PresenterScanCard {

    private final ScanCard.ViewScanCard view;
    private final ScanCard.ModelScanCard model;
    /**
     * One builder serves the presenter's whole lifetime; loadDefaultInfoBCardD sets its fields
     * again before each createBCard call.
     */
    private final BCardBuilder bCardBuilder;
    /**
     * Holds a local path after setCompanyImage and the uploaded image URL after a successful
     * upload; validateCardInfo uses URLUtil.isValidUrl to tell which of the two it holds.
     */
    private String filePath;

    public ScanCardPresenter(ScanCard.ViewScanCard view) {

        this.view = view;
        model = new ScanCardModel(this, view.getContext());
        bCardBuilder = new BCardBuilder();
    }

    @Override
    public void setCompanyImage(String filePath) {

        // Only stored and previewed here; the upload and the card creation wait for
        // validateCardInfo.
        this.filePath = filePath;
        view.setImageCaptured(filePath);
    }

    @Override
    public void validateCardInfo() {

        boolean emtpyField = TextUtils.isEmpty(view.getName());
        // Every check runs even after one fails, so all missing required fields are flagged at
        // once rather than only the first.
        if(TextUtils.isEmpty(view.getName())){
            view.setNameError(true);
            emtpyField = true;
        }
        if(TextUtils.isEmpty(view.getWorkPosition())){
            view.setWorkPositionError(true);
            emtpyField = true;
        }
        // A sector value of 0 counts as not chosen.
        if(view.getSector() == 0){ //Industry Code
            view.setSectorError(true);
            emtpyField = true;
        }
        if(TextUtils.isEmpty(view.getCompany())){
            view.setCompanyError(true);
            emtpyField = true;
        }
        // Nothing is sent and no progress is shown while any required field is empty; email,
        // address, phone and WhatsApp are not checked here.
        if(emtpyField){
            return;
        }
        view.showProgress(true, R.string.message_dialog_creating_user);
        // Example: a URL set by an earlier upload passes isValidUrl and skips a second upload,
        // while a local file path fails it and takes the upload branch.
        if(URLUtil.isValidUrl(filePath)){   // image is already a remote URL
            createBusinessCard();
        } else {
            // The file is turned into a content Uri so the ContentResolver can report its MIME
            // type, which the upload call takes.
            Uri uri = Utils.getUriFromFile(view.getContext(), new File(filePath));
            String mimeType = view.getContext().getContentResolver().getType(uri);
            uploadImage(filePath, mimeType);
        }
    }

    /** Fills the card builder with the values entered in the view */
    private void loadDefaultInfoBCardD(){

        // Name and work position always get height .01f. Email and WhatsApp get .01f when filled
        // and 0 when empty, and the address and company phone carry a show flag set the same way.
        // The company name element is null when empty, and the country code is kept only when a
        // WhatsApp number is given. The logo and card thumbnail both take filePath, so after an
        // upload they hold the remote URL.
        bCardBuilder.setName(new ElemBuilder()
                .setText(view.getName())
                .setElementType(3)
                .setHeight(.01f)
                .createElem())

        .setWorkPosition(new ElemBuilder()
                .setText(view.getWorkPosition())
                .setElementType(4)
                .setHeight(.01f)
                .createElem())

        .setIndustryCode(view.getSector())

        .setEmail(new ElemBuilder()
                .setText(view.getEmail())
                .setElementType(6)
                .setHeight(!TextUtils.isEmpty(view.getEmail()) ? .01f:0.f)
                .createElem())

        .setCompanyAddress(view.getAddress())
        .setShowCompanyAddress(!TextUtils.isEmpty(view.getAddress()))

        .setCompanyName(!TextUtils.isEmpty(view.getCompany()) ? new ElemBuilder()
                .setText(view.getCompany())
                .setElementType(2)
                .setHeight(!TextUtils.isEmpty(view.getCompany()) ? .01f:0.f)
                .createElem() : null)

        .setLocation(Utils.getGeoPt(view.getLocation()))
        .setCountryCode(!TextUtils.isEmpty(view.getWhatsApp()) ? view.getCountryCode() : null)   // Some phone number with Code Country

        .setWhatsApp(new ElemBuilder()
                .setText(view.getWhatsApp())
                .setElementType(5)
                .setHeight(!TextUtils.isEmpty(view.getWhatsApp()) ? .01f:0.f)
                .createElem())

        .setCompanyPhone(view.getCompanyPhone())
        .setShowCompanyPhone(!TextUtils.isEmpty(view.getCompanyPhone()))

        // The form has no web site or social fields: they are empty and not shown.
        .setWebSite(new ElemBuilder()
                .setText("")
                .setElementType(7)
                .createElem())
        .setFacebook("")
        .setTwitter("")
        .setLinkedin("")

        .setLogo(new ElemBuilder()
                .setThumbnail(filePath)
                .setxPosition(0)
                .setyPosition(0)
                .setWidth(100)
                .setHeight(100)
                .setElementType(1)
                .setShow(true)
                .createElem())
        .setCardThumbnail(filePath);
    }

    /**
     * Upload a image for the Business Card
     *
     * @param filePath is the path of the file to upload
     * */
    private void uploadImage(String filePath, String mimeType){

        APICallback<Mod_BlobStore> service = new APICallback<Mod_BlobStore>() {
            @Override
            public void onSuccess(Mod_BlobStore blobStore) {

                // The remote URL replaces the local path before the card is built, so the logo and
                // thumbnail point at the uploaded image; the progress dialog stays up for the next
                // request.
                ScanCardPresenter.this.filePath = blobStore.getSecondaryUrl();
                ScanCardPresenter.this.createBusinessCard();
            }

            @Override
            public void onError(Object object) {

                // Progress is hidden first because the chain stops here; a BasicResponse with a
                // code other than the no-internet one ends with no message.
                view.showProgress(false, 0);
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else if (object instanceof BasicResponse) {

                    BasicResponse response = (BasicResponse) object;
                    if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) { //Internet issues
                        view.onError(R.string.internet_connection_unavailable);
                    }
                }
            }
        };
        model.uploadImage(filePath, mimeType, service);
    }

    /**
     * Create the Business Card
     * */
    private void createBusinessCard() {

        // The view is read again at send time, so any edit made while the upload ran goes into the
        // card.
        this.loadDefaultInfoBCardD();

        APICallback<BasicResponse> service = new APICallback<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse basicResponse) {

                view.showProgress(false, 0);
                // A reply counts as success only when it is non-null and carries
                // APIResponses.SUCCESS; any other reply shows the failure message, as onError
                // does.
                if (basicResponse != null && basicResponse.getCode() == APIResponses.SUCCESS) {
                    // Su tarjeta de negocios ha sido creada de forma exitosa.
                    view.showCreatedBCardSuccess();
                }else{
                    view.showCreatedBCardFailed();
                }
            }

            @Override
            public void onError(Object object) {
                view.showProgress(false, 0);
                view.showCreatedBCardFailed();
            }
        };
        model.createBusinessCard(bCardBuilder.createBCard(), service);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.SignUp_etEmail:
                if (hasFocus) {
                    view.setEmailError(false);
                } else if (!(TextUtils.isEmpty(view.getEmail()) || Patterns.EMAIL_ADDRESS.matcher(view.getEmail().trim()).matches())){
                    view.setEmailError(true);
                }
                break;
            case R.id.SignUp_etWorkPosition:
                if (hasFocus) {
                    view.setWorkPositionError(false);
                } else {
                    // On blur the error simply follows emptiness, so it is set or cleared; gaining
                    // focus always clears it so the user can edit.
                    view.setWorkPositionError(TextUtils.isEmpty(view.getWorkPosition()));
                }
                break;
            case R.id.SignUp_etName:
                if (hasFocus) {
                    view.setNameError(false);
                } else {
                    view.setNameError(TextUtils.isEmpty(view.getName()));
                }
                break;
        }
    }
}
