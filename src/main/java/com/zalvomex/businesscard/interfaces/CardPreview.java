/*
 * Defines the contract for previewing a business card as view, presenter and model interfaces. The
 * view gets one setter per card element plus visibility and checkbox setters, and its getIsChecked
 * methods let the checkbox state be read back. The presenter takes user actions such as loadUi,
 * saveBCard and insertBCardToWallet, and exposes card details as strings. Model calls that return
 * void deliver their results through an APICallback, while getUserInSession and the Long overload
 * of getBCard return their values directly.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;

import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BCardResponse;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Elem;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.services.interfaces.APICallback;

import okhttp3.ResponseBody;

/**
 * This class contains the interfaces with the methods for preview of the Business Card activity.
 */
public interface CardPreview {

    /**
     * The InCard setters take Elem values, while setAboutMe, setCompanyPhone, setCompanyAddress
     * and the social setters take plain strings. This matches the field types BCardBuilder passes
     * to BCard.
     */
    interface ViewCardPreview{

        Context getContext();
        void setUserNameInCard(Elem name);
        void setUserWhatsAppInCard(Elem whatsApp);
        void setUserWorkPositionInCard(Elem workPosition);
        void setUserImageInCard(Elem image);
        void setUserWebsiteInCard(Elem website);
        void setUserEmailInCard(Elem email);
        void setCompanyNameInCard(Elem nameCompany);
        /**
         * Takes a menu option (1 accept, 2 edit and save, 3 save contact), which the presenter
         * chooses depending on whether this is the user's own card.
         */
        void setMenuOptions(int option);
        void setAboutMe(String message);
        void setCompanyPhone(String phone);
        void setCompanyAddress(String address);
        /**
         * Each optional section has separate visibility and checked setters, so whether a section
         * appears and whether its checkbox is ticked are set independently.
         */
        void setVisibilityAbout(boolean visible);
        void setVisibilityCompanyPhone(boolean visible);
        void setVisibilityCompanyAddress(boolean visible);
        void setVisibilityFacebook(boolean visible);
        void setFacebook(String facebook);
        void setCheckedFacebook(boolean checked);
        void setVisibilityTwitter(boolean visible);
        void setTwitter(String twitter);
        void setCheckedTwitter(boolean checked);
        void setVisibilityLinkedIn(boolean visible);
        void setCheckedAbout(boolean checked);
        void setCheckedCompanyPhone(boolean checked);
        void setCheckedCompanyAddress(boolean checked);
        void setCheckedLinkedIn(boolean checked);
        void setLinkedin(String linkedin);
        void setCompanyName(String name);
        void setBackgroundCard(String background);
        /**
         * Hides every section checkbox in one call, in addition to the per-field setters above.
         */
        void hideAllCheckBox();
        void openVFC(String vCard);
        void onError(int message);
        void showProgress(boolean show, int message);
        void successInsertBCardToWallet();
        void showAddConflictCardToast();
        void screenShot();
        void hideButtonCustomBCard();
        void hideSocialMedia(boolean facebook, boolean twitter);
        void launchLoginUser();
        void finishActivity();

        /**
         * These six getters match the six show flags of a BCard: about, company address, company
         * phone, Facebook, LinkedIn and Twitter.
         */
        boolean getIsCheckedAbout();
        boolean getIsCheckedCompanyAddress();
        boolean getIsCheckedCompanyPhone();
        boolean getIsCheckedFacebook();
        boolean getIsCheckedLinkedin();
        boolean getIsCheckedTwitter();
        void hideShare();
    }

    /**
     * Presenter side of the preview screen. fromRealm and fromMyWallet in loadUi select which flow
     * is loaded.
     */
    interface PresenterCardPreview{

        /**
         * idBCard is a String here, while the model has both a String-based getBCard with a
         * callback and a Long-based getBCard that returns the card.
         */
        void loadUi(boolean fromRealm, String idBCard, boolean fromMyWallet);
        void readyLoadMenuOptions();
        void saveUserInContacts(String idBCard);
        void saveBCard(String businessCard);
        void selectThisDesign();
        /**
         * checkId selects the field, and getVisibilityChecks takes the same kind of int to read
         * its state back.
         */
        void updateVisibilityChecks(int checkId);
        void insertBCardToWallet();
        void updateBCard();
        void updateBCardInDB();
        String getIdBCard();
        void getUserInSession();
        Context getContext();
        String getUserPhoneNumber();
        String getUserWebSite();
        String getEmail();
        String getCompanyNumber();
        String getLinkedIn();
        String getAddress();
        String getTwitter();
        String getFacebook();
        String getDynamicLink();
        boolean getVisibilityChecks(int checkId);

    }

    interface ModelCardPreview{

        User getUserInSession();

        /**
         * The callback receives a raw okhttp3 ResponseBody instead of a parsed response model.
         */
        void saveUserInContacts(String idBCard, APICallback<ResponseBody> callback);

        void uploadImage(String filePath, String mimeType, APICallback<Mod_BlobStore> callback);

        void getBCard(String bCardId, APICallback<BCardResponse> callback);

        void updateBCard(BCard bCard, APICallback<BCardResponse> callback);

        /**
         * Overload of the getBCard above: this one takes a Long and returns the BCard directly
         * instead of through a callback.
         */
        BCard getBCard( Long bCardId);

        /**
         * Takes a whole BCard and returns nothing, unlike the remote updateBCard, which reports
         * through a callback.
         */
        void updateBCardInDB(BCard bCardInDB);

        void createBCard(BCard bCardToCreate, APICallback<BCardResponse> callback);

        /**
         * Ids are passed as strings, and the reply is a BasicResponse rather than the
         * BCardResponse used by the card calls.
         */
        void insertBCardToWallet(String bCardId, String userId, APICallback<BasicResponse> callback);

        void getBCardFromWallet(String bCardId, APICallback<BCardResponse> callback);

    }
}
