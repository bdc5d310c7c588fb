/*
 * Defines the contract for the profile form used both to edit a profile and to sign up. The view
 * fills fields through setters, reads them back through getters, and flags or clears validation
 * with set*Error methods that take a flag and an int message. The presenter extends
 * View.OnFocusChangeListener and drives init, validation and change tracking. The model mixes
 * local storage calls (saveUser, saveBCard, getBCard), which return directly, with server calls
 * (uploadImage, updateUser, signUpUser), which answer through an APICallback.
 */
package com.zalvomex.businesscard.interfaces;

import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.services.interfaces.APICallback;

/**
 * This class contains the interfaces with the methods for Edit Profile activity.
 */
public interface EditProfile {

    interface ViewEditProfile {
        Context getContext();
        String getAddress();
        String getCompanyName();

        /**
         * The boolean either raises or clears the error; the int is the message passed along with
         * it.
         */
        void setNameError(boolean error, int message);
        void setPasswordError(boolean error, int message);
        void setEmailError(boolean error, int message);
        void setWorkPositionError(boolean error, int message);
        void setCompanyNameError(boolean error, int message);
        void setPhoneError(boolean error, int message);
        void setWebSiteInvalid(boolean error, int message);
        void setCountryCodeError(boolean error, int message);
        void setPassword(String password);
        void setWebsite(String website);
        void setWorkPosition(String workPosition);
        void setCompanyPhone(String companyPhone);
        void setAddress(String address);
        void setLastName(String lastName);
        void setName(String name);
        /**
         * The sector is handled as an int both ways: set with setSectorCode and read back with
         * getSector.
         */
        void setSectorCode(int code);
        void setLogo(String image);
        void setSectorError();
        void setDescription(String description);
        void setCompany(String company);
        void setEmail(String email);
        void setPhone(String phone);
        void setFacebook(String urlFacebook);
        void setTwitter(String twitterAccount);
        void setLinkedin(String linkedin);
        /**
         * The local phone code is set and read as a String, separately from the phone numbers.
         */
        void setLocalCodePhone(String companyPhone);

        void focusOnError();
        void hidePassword();
        void launchPreviewBCard();
        void finishSignUp();
        /**
         * The int mode selects which buttons the view shows.
         */
        void showButtons(int mode);

        String getPassword();
        String getName();
        String getWorkPosition();
        String getCompany();
        int getSector();
        String getPhone();
        String getLocalCodePhone();
        String getCompanyPhone();
        String getEmail();
        String getWebsite();
        String getLinkedin();
        String getTwitter();
        String getFacebook();
        String getAboutMe();
        /**
         * Lets the presenter ask whether any field currently shows an error after the set*Error
         * calls.
         */
        boolean hasInputError();
        void onError(int message);
        void showProgress(boolean show);
        void showProgress(boolean show, int message);
        void showMessageEmptyCompanyImage();
        void finishUpdateBCard(boolean resutl);
    }

    /**
     * Because it extends View.OnFocusChangeListener, any implementation must also provide
     * onFocusChange(View, boolean) and can be registered directly as a focus listener on form
     * fields.
     */
    interface PresenterEditProfile extends View.OnFocusChangeListener {
        /**
         * The four flags configure the screen in one call: editing versus sign-up, whether the
         * form has content, and whether a back button and elevation are shown.
         */
        void init(boolean isEditProfile, boolean hasContentForm, boolean hasBackButton, boolean hasElevation);
        void setCompanyImage(String urlCompanyImage);
        void setLocalLogoPath(String data);
        /**
         * Takes both the map position as a LatLng and the address text. getCompanyLocation returns
         * a LatLng as well.
         */
        void updateCompanyAddress(LatLng location, String address);
        void setBCardId(Long idBCard);
        void getSimCountryCode(Context context, String CODE);
        Context getContext();
        void updateUserPassword(String userPassword);
        String getUserPassword();
        /**
         * The flag separates a validation run triggered by saving the card from other validation
         * runs.
         */
        void validateData(boolean isActionSaveCard);
        /**
         * Receives the EditText together with its new Editable content, so one method can handle
         * changes from several fields. isPendingChanges reports the result.
         */
        void validateChanges(EditText editable, Editable s);
        boolean isPendingChanges();
        LatLng getCompanyLocation();
    }

    interface ModelEditProfile {
        User getUserInSession();

        /**
         * The upload reports a Mod_BlobStore through the callback; the local file path and its
         * MIME type are passed as strings.
         */
        void uploadImage(String filePath, String mimeType, APICallback<Mod_BlobStore> callback);

        /**
         * Stores the user locally and returns nothing, while updateUser below sends the user
         * remotely and answers through a callback.
         */
        void saveUser(User user);

        void updateUser(User user, APICallback<UserResponse> callback);

        BCard getBCard(Long idBCard);

        void saveBCard(BCard bCard);

        void signUpUser(User user, APICallback<UserResponse> callback);

        String getDefaultBackground();

        void downloadLogo(String url);
    }
}
