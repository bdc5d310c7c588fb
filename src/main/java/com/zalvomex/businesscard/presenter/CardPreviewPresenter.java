/*
 * Drives a business-card preview screen. It loads a card from the local store or from the remote
 * service, copies it into a mutable builder, and fills the view. The fields, check boxes and menu
 * mode it shows depend on whether the signed-in user owns the card. Saving runs a chained upload
 * sequence: imageToUpload steps from 1 to 4, each finished upload records its returned URL in the
 * builder and advances the step, and step 4 creates or updates the card depending on whether
 * bcard_id is set. The builder and bcard_id are state shared by every getter and save path. Wallet
 * insertion and contact export call the model with callbacks that hide progress and turn errors
 * into view messages.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.builders.BCardBuilder;
import com.zalvomex.businesscard.db.model.builders.ElemBuilder;
import com.zalvomex.businesscard.interfaces.CardPreview;
import com.zalvomex.businesscard.model.CardPreviewModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public class CardPreviewPresenter implements CardPreview.PresenterCardPreview {
    private final CardPreview.ModelCardPreview model;
    private final CardPreview.ViewCardPreview view;
    /**
     * Holds the card being shown and edited. readyForLoadView replaces it with a builder of each
     * loaded card, and both the visibility toggles and the upload results write into it, so
     * createBCard on it always reflects the latest edits.
     */
    private BCardBuilder bCardBuilder;
    /**
     * Signed-in user read from the model, or null when no one is signed in. It decides owner
     * versus visitor in readyForLoadView, and whether a wallet insert proceeds or the login screen
     * is launched instead.
     */
    private User user;

    /**
     * Null means the card does not exist on the server yet. It is set only when loadUi receives an
     * id (in the Realm branch, only one other than "0"). It selects create versus update in
     * processBCard, screenshot versus stored thumbnail in selectThisDesign, and the menu mode.
     */
    private String bcard_id = null;
    /**
     * Local path of the card screenshot that step 3 uploads; an empty string makes step 3 skip.
     * Because saveBCard ignores a null path, a path from an earlier save stays in place.
     */
    private String pathBCardPreview = "";
    /**
     * Current step (1 to 4) of the save sequence. processImageToUpload and setImageUrl both read
     * it, so each upload result is stored in the field that belongs to the step that started it.
     */
    private int imageToUpload;

    /**
     * The user is read once here; getUserInSession must be called to see a later change of
     * session.
     */
    public CardPreviewPresenter(CardPreview.ViewCardPreview view) {
        super();
        this.view = view;
        this.model = new CardPreviewModel(this);
        this.user = model.getUserInSession();
        this.bCardBuilder = new BCardBuilder();
    }

    @Override
    public void loadUi(boolean fromRealm, String idBCard, boolean fromMyWallet) {
        // When the card is not read back from Realm, a null id means a fresh card built from the
        // local template with id 0.
        // Its id is cleared, so bcard_id stays null and a later save creates a new card.
        if (!fromRealm) {
            if (idBCard == null) {
                this.bCardBuilder = bCardBuilder.builderWithThisBCard(model.getBCard(0L));
                this.bCardBuilder.setId(null);
                readyForLoadView(this.bCardBuilder.createBCard());
            } else {
                // bcard_id is set before the asynchronous fetch, so a save made afterwards updates
                // this card. The view is only filled once the callback reaches readyForLoadView.
                this.bcard_id = idBCard;
                if (fromMyWallet) {
                    getBCardFromWallet(idBCard);
                } else {
                    getBCard(idBCard);
                }
            }
        } else {
            // In the Realm branch, null and "0" both become "0", so the local card 0 is loaded and
            // bcard_id stays null. For example, "15" sets bcard_id to "15" and loads local card
            // 15. Any id that is not a number makes Long.parseLong throw NumberFormatException.
            idBCard = idBCard == null || idBCard.equals("0") ? "0" : idBCard;
            if (idBCard != null && !idBCard.equals("0")) {
                this.bcard_id = idBCard;
            }
            this.bCardBuilder = bCardBuilder.builderWithThisBCard(model.getBCard(Long.parseLong(idBCard)));
            readyForLoadView(this.bCardBuilder.createBCard());
        }
    }

    @Override
    public void saveBCard(String pathBCardPreview) {
        if (pathBCardPreview != null) {
            this.pathBCardPreview = pathBCardPreview;
        }
        // The step is reset to 1 on every save, so the sequence always starts again from the
        // background image.
        imageToUpload = 1;
        processImageToUpload();
    }

    /**
     * Uploads the pending images one step at a time (background, logo, card thumbnail)
     * and then saves the bCard.
     */
    private void processImageToUpload() {
        // A skipped step increments the counter and, with no break, falls through into the next
        // case. A step that starts an upload breaks, and setImageUrl resumes the chain from its
        // callback. Example: no local background, a logo that is already a URL, and a screenshot
        // path: the counter goes 1→2→3, the screenshot uploads, and the callback moves it to 4,
        // which runs processBCard.
        switch (imageToUpload) {
            case 1:
                // Only an existing local file is uploaded. A remote URL or a missing file fails
                // exists() and the step is skipped.
                if (!TextUtils.isEmpty(bCardBuilder.getBackgroundImage()) && new File(bCardBuilder.getBackgroundImage()).exists()) {
                    uploadImage(bCardBuilder.getBackgroundImage(), "image/png");
                    break;
                } else {
                    imageToUpload++;
                }
            case 2:
                // A missing logo becomes "" so it is skipped. A thumbnail that is already a valid
                // URL counts as uploaded, so only local paths go to the server.
                String logo = (null == bCardBuilder.getLogo()) ? "" : bCardBuilder.getLogo().getThumbnail();
                if (!TextUtils.isEmpty(logo) && !URLUtil.isValidUrl(logo)) {
                    uploadImage(bCardBuilder.getLogo().getThumbnail(), "image/png");
                    break;
                } else {
                    imageToUpload++;
                }
            case 3:
                // Unlike the background, the screenshot has no file-existence check; any non-empty
                // path is uploaded.
                if (!TextUtils.isEmpty(pathBCardPreview)) {
                    uploadImage(pathBCardPreview, "image/png");
                    break;
                } else {
                    imageToUpload++;
                }
            // Reached either by falling through from step 3 or by setImageUrl moving the counter
            // to 4 after the last upload.
            case 4:
                processBCard();
                break;
        }
    }

    /**
     * Stores each upload result in the field of the current step, then increments the step and
     * calls processImageToUpload again. The sequence therefore continues whether or not the blob
     * store reported success; a failure only clears that field. Any step value other than 1 to 3
     * does nothing.
     */
    private void setImageUrl(Mod_BlobStore blobStoreResponse) {
        switch (imageToUpload) {
            case 1:
                if (blobStoreResponse.isSuccess()) {
                    bCardBuilder.setBackgroundImage(blobStoreResponse.getSecondaryUrl());
                } else {
                    // A failed background upload drops the background, so the local path is never
                    // saved as its URL.
                    bCardBuilder.setBackgroundImage("");
                }
                imageToUpload++;
                processImageToUpload();
                break;
            case 2:
                if (blobStoreResponse.isSuccess()) {
                    // Rebuilds the logo from the existing element, replacing only its thumbnail
                    // with the uploaded URL.
                    bCardBuilder.setLogo(new ElemBuilder().builderWithThisElem(bCardBuilder.getLogo())
                            .setThumbnail(blobStoreResponse.getSecondaryUrl()).createElem());
                } else {
                    // A failed logo upload removes the logo from the card altogether.
                    bCardBuilder.setLogo(null);
                }
                imageToUpload++;
                processImageToUpload();
                break;
            case 3:
                if (blobStoreResponse.isSuccess()) {
                    // The screenshot is the only step that uses both URLs: the main URL becomes
                    // the card URL and the secondary URL its thumbnail.
                    bCardBuilder.setCardUrl(blobStoreResponse.getMainUrl()).setCardThumbnail(blobStoreResponse.getSecondaryUrl());
                } else {
                    bCardBuilder.setCardUrl("").setCardThumbnail("");
                }
                imageToUpload++;
                processImageToUpload();
                break;
        }
    }

    @Override
    public void updateBCardInDB() {
        // A null id is saved locally as 0, the same id that loadUi reads in its Realm branch for a
        // null or "0" id.
        bCardBuilder.setId(bCardBuilder.getId() == null ? 0 : bCardBuilder.getId());
        model.updateBCardInDB(bCardBuilder.createBCard());
    }

    @Override
    public void updateVisibilityChecks(int checkId) {
        // Ids 1 to 6 map to about, company address, company phone, Facebook, Twitter and LinkedIn.
        // The current check state is read from the view into the builder, and any other id is
        // ignored.
        switch (checkId) {
            case 1:
                bCardBuilder.setShowAbout(view.getIsCheckedAbout());
                break;
            case 2:
                bCardBuilder.setShowCompanyAddress(view.getIsCheckedCompanyAddress());
                break;
            case 3:
                bCardBuilder.setShowCompanyPhone(view.getIsCheckedCompanyPhone());
                break;
            case 4:
                bCardBuilder.setShowFacebook(view.getIsCheckedFacebook());
                break;
            case 5:
                bCardBuilder.setShowTwitter(view.getIsCheckedTwitter());
                break;
            case 6:
                bCardBuilder.setShowLinkedin(view.getIsCheckedLinkedin());
                break;
        }
    }

    @Override
    public boolean getVisibilityChecks(int index) {
        // Uses the same indices as updateVisibilityChecks; an unknown index returns false.
        boolean result = false;

        switch (index) {
            case 1:
                result = bCardBuilder.isShowAbout();
                break;
            case 2:
                result = bCardBuilder.isShowCompanyAddress();
                break;
            case 3:
                result = bCardBuilder.isShowCompanyPhone();
                break;
            case 4:
                result = bCardBuilder.isShowFacebook();
                break;
            case 5:
                result = bCardBuilder.isShowTwitter();
                break;
            case 6:
                result = bCardBuilder.isShowLinkedin();
                break;
        }
        return result;
    }

    @Override
    public void insertBCardToWallet() {

        Log.d("CardPreview", user == null ? "User es nulo" : user.toString());
        // Without a session user the login screen opens instead of the insert. The card id must be
        // non-null here because toString is called on it.
        if (user != null) {
            view.showProgress(true, R.string.wait_moment);
            insertBCardToWallet(bCardBuilder.getId().toString(), user.getId().toString());
        } else {
            view.launchLoginUser();
        }
    }

    @Override
    public void getUserInSession() {
        // Re-reads the session user, since the constructor reads it only once.
        user = model.getUserInSession();
    }

    @Override
    public void updateBCard() {
        view.showProgress(true, R.string.wait_moment);
        // Sends the builder to the update call directly, without running the image upload
        // sequence.
        updateBCard(bCardBuilder.createBCard());
    }

    @Override
    public String getUserPhoneNumber() {
        String whatsApp = "";
        // The number is used only when the element exists and has a non-zero height. For example,
        // country code "+52" and text "5512345678" give "+525512345678"; otherwise the result is
        // "".
        if (bCardBuilder.getWhatsApp() != null && bCardBuilder.getWhatsApp().getHeight() != 0) {
            whatsApp = bCardBuilder.getCountryCode() + bCardBuilder.getWhatsApp().getText();
        }
        return whatsApp;
    }

    @Override
    public String getUserWebSite() {
        String webSite = "";
        // Same rule as the phone number: a missing element or one with zero height yields "".
        if (bCardBuilder.getWebSite() != null && bCardBuilder.getWebSite().getHeight() != 0) {
            webSite = bCardBuilder.getWebSite().getText();
        }
        return webSite;
    }

    @Override
    public String getEmail() {
        String result = "";
        if (bCardBuilder.getEmail() != null && bCardBuilder.getEmail().getHeight() != 0) {
            result = bCardBuilder.getEmail().getText();
        }
        return result;
    }

    @Override
    public String getFacebook() {
        return bCardBuilder.getFacebook();
    }

    @Override
    public String getTwitter() {
        return bCardBuilder.getTwitter();
    }

    @Override
    public String getLinkedIn() {
        return bCardBuilder.getLinkedin();
    }

    @Override
    public String getIdBCard() {
        // Throws if the builder holds no id, for example on a card built from the template with a
        // null id.
        return bCardBuilder.getId().toString();
    }

    @Override
    public void selectThisDesign() {
        // A card not yet on the server asks the view for a screenshot. An existing card passes its
        // stored thumbnail as the screenshot path, so step 3 uploads it whenever it is non-empty.
        if (bcard_id == null) {
            view.screenShot();
        } else {
            saveBCard(bCardBuilder.getCardThumbnail());
        }
    }

    @Override
    public void readyLoadMenuOptions() {

        // Acts only for unsaved cards, setting menu mode 1 and hiding share. Saved cards keep the
        // mode chosen in readyForLoadView.
        if (bcard_id == null) {
            view.setMenuOptions(1);
            view.hideShare();
        }
    }

    @Override
    public String getDynamicLink() {
        return bCardBuilder.getDynamicLink().isEmpty() ? "" : bCardBuilder.getDynamicLink();
    }

    @Override
    public void saveUserInContacts(String idBCard) {
        // Progress is shown here and hidden by the callback in saveBCardInContacts.
        view.showProgress(true, R.string.wait_moment);
        saveBCardInContacts(idBCard);
    }

    @Override
    public String getAddress() {
        return bCardBuilder.getCompanyAddress().isEmpty() ? "" : bCardBuilder.getCompanyAddress();
    }

    @Override
    public String getCompanyNumber() {
        return bCardBuilder.getCompanyPhone().isEmpty() ? "" : bCardBuilder.getCompanyPhone();
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    /**
     * Method to load the info in the view.
     *
     * @param bCard is the card whose info is shown.
     */
    private void loadInfoInView(BCard bCard) {
        // A null card leaves the view untouched. The company name is set only when its element
        // exists, while the other fields are passed as they are.
        if (bCard == null) {
            return;
        }
        view.setAboutMe(bCard.getAbout());
        if (bCard.getCompanyName() != null) {
            view.setCompanyName(bCard.getCompanyName().getText());
        }
        view.setCompanyAddress(bCard.getCompanyAddress());
        view.setCompanyPhone(bCard.getCompanyPhone());
        view.setFacebook(bCard.getFacebook());
        view.setTwitter(bCard.getTwitter());
        view.setLinkedin(bCard.getLinkedin());
    }

    private void processBCard() {
        // Both branches finish the activity on success, so the screen closes after the card is
        // created or updated.
        if (bcard_id == null) {
            createBCard(bCardBuilder.createBCard());
        } else {
            updateBCard(bCardBuilder.createBCard());
        }
    }

    /**
     * Shows or hides each section of the view according to the bCard visibility flags.
     */
    private void loadVisibleInfo() {
        view.setVisibilityAbout(bCardBuilder.isShowAbout());
        view.setVisibilityCompanyAddress(bCardBuilder.isShowCompanyAddress());
        view.setVisibilityCompanyPhone(bCardBuilder.isShowCompanyPhone());
        view.setVisibilityFacebook(bCardBuilder.isShowFacebook());
        view.setVisibilityTwitter(bCardBuilder.isShowTwitter());
        view.setVisibilityLinkedIn(bCardBuilder.isShowLinkedin());

        // When all three social networks are hidden, the whole social media block is hidden too.
        if (!bCardBuilder.isShowFacebook() && !bCardBuilder.isShowTwitter() && !bCardBuilder.isShowLinkedin()) {
            view.hideSocialMedia(true, true);
        }
    }

    /**
     * Sets the check boxes of the view according to the bCard visibility flags.
     */
    private void loadIsCheckedInfo() {
        view.setCheckedAbout(bCardBuilder.isShowAbout());
        view.setCheckedCompanyAddress(bCardBuilder.isShowCompanyAddress());
        view.setCheckedCompanyPhone(bCardBuilder.isShowCompanyPhone());
        view.setCheckedFacebook(bCardBuilder.isShowFacebook());
        view.setCheckedTwitter(bCardBuilder.isShowTwitter());
        view.setCheckedLinkedIn(bCardBuilder.isShowLinkedin());
    }

    /**
     * This method load all info from bCardBuilder to cardInPreview
     */
    private void loadInfoInCard() {

        //Load background image.
        view.setBackgroundCard(bCardBuilder.getBackgroundImage());

        //Load user image
        view.setUserImageInCard(bCardBuilder.getLogo());

        //Load company name
        if (bCardBuilder.getCompanyName() != null) {
            view.setCompanyNameInCard(bCardBuilder.getCompanyName());
        }

        //Load name
        if (bCardBuilder.getName() != null) {
            view.setUserNameInCard(bCardBuilder.getName());
        }

        //Load work position
        if (bCardBuilder.getWorkPosition() != null) {
            view.setUserWorkPositionInCard(bCardBuilder.getWorkPosition());
        }

        //Load whatsApp
        if (bCardBuilder.getWhatsApp() != null) {
            //WhatsApp shows the country code + phone number
            Elem elem = new Elem(bCardBuilder.getWhatsApp());
            elem.setText(bCardBuilder.getCountryCode() + elem.getText());
            view.setUserWhatsAppInCard(elem);
        }

        //Load email
        if (bCardBuilder.getEmail() != null) {
            view.setUserEmailInCard(bCardBuilder.getEmail());
        }

        //Load website
        view.setUserWebsiteInCard(bCardBuilder.getWebSite());

        //Load all info in perspective view.
        loadInfoInView(bCardBuilder.createBCard());
    }

    /**
     * Method to configure what we will see depending on the user that is accessing.
     *
     * @param bCard is the card which we will want to know what we will show.
     */
    private void readyForLoadView(BCard bCard) {
        // Every load path passes through here, so the builder always matches the card on screen.
        // The owner test calls equals on the card's userId, which therefore must be non-null.
        this.bCardBuilder = bCardBuilder.builderWithThisBCard(bCard);

        //Load the card info first.
        loadInfoInCard();

        if (user != null && bCard.getUserId().equals(user.getId())) {
            //The owner is checking their own bCard.
            loadInfoInView(bCardBuilder.createBCard());
            // The owner sees all social media fields along with the check boxes that decide what
            // visitors see.
            view.hideSocialMedia(false, false);

            if (bcard_id != null) {
                // Menu mode 2 is used for the owner of a saved card and mode 3 for any visitor. An
                // owner of an unsaved card gets no mode here; readyLoadMenuOptions sets mode 1 for
                // that case.
                view.setMenuOptions(2);
            }

            view.hideShare();
            loadIsCheckedInfo();
        } else {
            //Someone other than the owner is checking this bCard, so hide the editing controls
            //and show only the visible info.
            view.hideAllCheckBox();
            view.hideSocialMedia(true, false);
            view.hideButtonCustomBCard();
            view.setMenuOptions(3);
            loadInfoInView(bCardBuilder.createBCard());
            // Visitors see only the sections whose flags are on, as set by loadVisibleInfo.
            loadVisibleInfo();
        }
    }

    /**
     * Call the web service to get the bCard.
     *
     * @param idBCard is the id of the bCard.
     */

    private void getBCard(String idBCard) {
        APICallback<BCardResponse> apiCallback = new APICallback<BCardResponse>() {
            @Override
            public void onSuccess(BCardResponse resBCard) {
                // Only a SUCCESS code loads the card, and any other code shows a communication
                // error. The WhatsApp, email and website elements must be non-null, since their
                // icon types are read directly.
                if (resBCard.getCode() == APIResponses.SUCCESS) {
                    BCard bCard = resBCard.getBCard();
                    // An icon type of 0 is replaced with a default: 1 for WhatsApp, 2 for email
                    // and 3 for website. Non-zero values are kept.
                    bCard.getWhatsApp().setIconType(bCard.getWhatsApp().getIconType() != 0 ? bCard.getWhatsApp().getIconType() : 1);
                    bCard.getEmail().setIconType(bCard.getEmail().getIconType() != 0 ? bCard.getEmail().getIconType() : 2);
                    bCard.getWebSite().setIconType(bCard.getWebSite().getIconType() != 0 ? bCard.getWebSite().getIconType() : 3);
                    readyForLoadView(bCard);
                } else {
                    view.onError(R.string.message_dialog_error_communication);
                }
            }

            @Override
            public void onError(Object object) {
                // A null error shows a communication error, and a BCardResponse with the
                // no-internet code shows that message. Any other error object or code shows
                // nothing.
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BCardResponse) {
                        BCardResponse bCardResponse = (BCardResponse) object;
                        if (bCardResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.getBCard(idBCard, apiCallback);
    }

    private void createBCard(BCard bCard) {

        //The id is cleared before the bCard is created on the server.
        bCard.setId(null);

        APICallback<BCardResponse> apiCallback = new APICallback<BCardResponse>() {
            @Override
            public void onSuccess(BCardResponse bCardResponse) {
                // The card was created on the server, so progress is hidden and the screen closes.
                view.showProgress(false, 0);
                view.finishActivity();
            }

            @Override
            public void onError(Object object) {
                view.showProgress(false, 0);

                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BCardResponse) {
                        BCardResponse bCardResponse = (BCardResponse) object;
                        if (bCardResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.createBCard(bCard, apiCallback);
    }

    private void updateBCard(BCard bCard) {
        // Handles results the same way as createBCard: success closes the screen, and errors hide
        // progress and show a message.
        APICallback<BCardResponse> apiCallback = new APICallback<BCardResponse>() {
            @Override
            public void onSuccess(BCardResponse bCardResponse) {
                view.showProgress(false, 0);
                view.finishActivity();
            }

            @Override
            public void onError(Object object) {
                view.showProgress(false, 0);

                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BCardResponse) {
                        BCardResponse bCardResponse = (BCardResponse) object;
                        if (bCardResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.updateBCard(bCard, apiCallback);
    }

    private void insertBCardToWallet(String idBCard, String idUser) {
        APICallback<BasicResponse> apiCallback = new APICallback<BasicResponse>() {
            @Override
            public void onSuccess(BasicResponse basicResponse) {
                // Progress is hidden first. Code SUCCESS reports the insert, and 409 shows the
                // conflict toast. Any other code, or a null response, only hides progress.
                view.showProgress(false, 0);
                if (basicResponse != null) {
                    switch (basicResponse.getCode()) {
                        case APIResponses.SUCCESS:
                            view.successInsertBCardToWallet();
                            break;
                        case 409:
                            view.showAddConflictCardToast();
                            break;
                    }
                }
            }

            @Override
            public void onError(Object object) {
                view.showProgress(false, 0);
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BasicResponse) {
                        BasicResponse basicResponse = (BasicResponse) object;
                        if (basicResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.insertBCardToWallet(idBCard, idUser, apiCallback);
    }

    private void getBCardFromWallet(String idBCard) {
        APICallback<BCardResponse> apiCallback = new APICallback<BCardResponse>() {
            @Override
            public void onSuccess(BCardResponse bCardResponse) {
                // Unlike getBCard, neither the response code is checked nor the icon types
                // defaulted; the returned card goes straight to readyForLoadView.
                readyForLoadView(bCardResponse.getBCard());
            }

            @Override
            public void onError(Object object) {
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BCardResponse) {
                        BCardResponse bCardResponse = (BCardResponse) object;
                        if (bCardResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.getBCardFromWallet(idBCard, apiCallback);
    }


    private void uploadImage(String path, String mediaType) {
        APICallback<Mod_BlobStore> apiCallback = new APICallback<Mod_BlobStore>() {
            @Override
            public void onSuccess(Mod_BlobStore blobStore) {
                // Every success, even one whose isSuccess is false, goes to setImageUrl, which
                // advances the sequence.
                setImageUrl(blobStore);
            }

            @Override
            public void onError(Object object) {
                // An upload error stops the save sequence: imageToUpload is left unchanged and
                // processImageToUpload is not called. Only a BasicResponse is checked for the
                // no-internet code.
                view.showProgress(false, 0);
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BasicResponse) {
                        BasicResponse basicResponse = (BasicResponse) object;
                        if (basicResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };

        model.uploadImage(path, mediaType, apiCallback);
    }

    /**
     * Call the web service to get the vCard of the bCard and open it.
     *
     * @param idBCard is the id of the bCard.
     */

    private void saveBCardInContacts(String idBCard) {

        // The response body is read as a string and handed to openVFC. A read failure shows a
        // communication error, and progress is hidden in both cases.
        APICallback<ResponseBody> apiCallback = new APICallback<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody responseBody) {
                try {
                    view.openVFC(responseBody.string());
                } catch (IOException exception) {
                    exception.printStackTrace();
                    view.onError(R.string.message_dialog_error_communication);
                }
                view.showProgress(false, 0);
            }

            @Override
            public void onError(Object object) {
                view.showProgress(false, 0);
                if (object == null) {
                    view.onError(R.string.message_dialog_error_communication);
                } else {
                    if (object instanceof BasicResponse) {
                        BasicResponse basicResponse = (BasicResponse) object;
                        if (basicResponse.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) {
                            view.onError(R.string.internet_connection_unavailable);
                        }
                    }
                }
            }
        };
        model.saveUserInContacts(idBCard, apiCallback);
    }

}
