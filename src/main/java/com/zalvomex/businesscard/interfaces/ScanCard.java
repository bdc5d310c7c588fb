/*
 * Defines the contract for entering a scanned business card. The view supplies each field through
 * getters, including the sector as an int and the location as a LatLng, and the presenter's
 * validateCardInfo works on these inputs. The model uploads the captured image and creates the
 * card.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * This class contains the interfaces that used by Scan Card activity.
 */
public interface ScanCard {

    interface ViewScanCard{
        Context getContext();
        String getName();
        String getWorkPosition();
        String getWhatsApp();
        String getCompany();
        String getAddress();
        String getCompanyPhone();
        int getSector();
        String getEmail();
        String getCountryCode();
        /**
         * Returns a Google Maps LatLng rather than a string.
         */
        LatLng getLocation();
        /**
         * These take a flag that shows or clears the error.
         */
        void setNameError(boolean isInvalid);
        void setWorkPositionError(boolean isInvalid);
        void setCompanyError(boolean isInvalid);
        void setSectorError(boolean isInvalid);
        void setEmailError(boolean isInvalid);
        void showProgress(boolean show, int message);
        void onError(int message);
        void showCreatedBCardSuccess();
        void showCreatedBCardFailed();
        void setImageCaptured(String uRLImageCard);
    }
    /**
     * Extending View.OnFocusChangeListener means implementations also provide onFocusChange and
     * can be attached to input fields as their focus listener.
     */
    interface PresenterScanCard extends View.OnFocusChangeListener {
        void validateCardInfo();
        void setCompanyImage(String urlCompanyLogo);
    }
    interface ModelScanCard{
        void uploadImage(String filePath, String mimeType, APICallback<Mod_BlobStore> callback);
        /**
         * Creation answers with a BasicResponse, unlike CardPreview's createBCard, which uses a
         * BCardResponse.
         */
        void createBusinessCard(BCard bCard, APICallback<BasicResponse> callback);
    }
}
