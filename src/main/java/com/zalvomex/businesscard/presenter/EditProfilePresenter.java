/*
 * Presenter for one form that serves four flows: user sign-up, editing the signed-in user's
 * profile, creating a business card, and editing a stored card. init puts either a stored card
 * (found by the id given earlier through setBCardId) or the session user into the view.
 * validateData checks the fields, uploads a newly chosen logo when needed, and then either saves a
 * card through the model or creates or updates the user over the API. The flow flags, the user,
 * the card builder and the two logo paths are state shared by these calls, and the upload callback
 * resumes the flow that started it. validateChanges and the setters keep a pendingChanges flag
 * that the view reads through isPendingChanges.
 */
package com.zalvomex.businesscard.presenter;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.db.model.BCard;
import com.zalvomex.businesscard.db.model.BasicResponse;
import com.zalvomex.businesscard.db.model.GeoPt;
import com.zalvomex.businesscard.db.model.Mod_BlobStore;
import com.zalvomex.businesscard.db.model.User;
import com.zalvomex.businesscard.db.model.UserResponse;
import com.zalvomex.businesscard.db.model.builders.BCardBuilder;
import com.zalvomex.businesscard.db.model.builders.ElemBuilder;
import com.zalvomex.businesscard.interfaces.EditProfile;
import com.zalvomex.businesscard.model.EditProfileModel;
import com.zalvomex.businesscard.services.APIResponses;
import com.zalvomex.businesscard.services.interfaces.APICallback;

import java.io.File;

public class EditProfilePresenter implements EditProfile.PresenterEditProfile {

    private static final String TAG = "EditProfilePresenter";
    private final EditProfile.ViewEditProfile view;
    private final EditProfile.ModelEditProfile model;
    /**
     * bCardBuilder gathers the fields of the card that is eventually passed to model.saveBCard.
     * When a card is being edited, both builders are replaced by builders seeded from the stored
     * card.
     */
    private BCardBuilder bCardBuilder, bCardBuilderTmp;
    /**
     * init sets the four flow flags. validateData tests addNewBCard, then editBCard, then
     * editProfile, and otherwise treats the call as sign-up, so an earlier flag wins if several
     * are true. changeOnLogo is set only by setCompanyImage.
     */
    private boolean signUp, editProfile, addNewBCard, editBCard,
            ignoreEmptyImage, changeOnLogo, pendingChanges;
    /**
     * localPathImage is a file on the device. pathImage starts as the stored thumbnail URL and is
     * replaced by the uploaded URL after an upload. Both start empty so that the TextUtils.isEmpty
     * checks read "no image" the same way as an unset value.
     */
    private String pathImage = "", localPathImage = "";
    /**
     * Loaded from the session in init or created by buildUser; it stays null until one of those
     * runs.
     */
    private User user;
    /**
     * Must be set through setBCardId before init is called with editBCard true, because init reads
     * it at once.
     */
    private Long bCardIdEdit;

    public EditProfilePresenter(EditProfile.ViewEditProfile view) {
        this.view = view;
        this.bCardBuilder = new BCardBuilder();
        this.bCardBuilderTmp = new BCardBuilder();
        // The model receives this presenter so it can call back, for example to pass the local
        // logo path through setLocalLogoPath.
        this.model = new EditProfileModel(this);
    }

    @Override
    public void init(boolean signUp, boolean isAddNewBCard, boolean editBCard,
                     boolean editProfile) {
        // The flags are stored before loadInfoInView runs because both overloads branch on them to
        // choose buttons and fields.
        this.signUp = signUp;
        this.addNewBCard = isAddNewBCard;
        this.editBCard = editBCard;
        this.editProfile = editProfile;

        // In card-edit mode only the card is loaded, and the user field keeps its previous value.
        if(editBCard){
            final BCard bCard = model.getBCard(bCardIdEdit);
            loadInfoInView(bCard);
        }else{
            final User user = model.getUserInSession();
            loadInfoInView(user);
        }
    }

    @Override
    public void setBCardId(Long bCardIdEdit) {
        this.bCardIdEdit = bCardIdEdit;
    }

    @Override
    public void validateData(boolean ignoreEmptyImage) {
        // Kept in a field because loadDefaultInfoBCardD and updateInfoBCard read it later,
        // including from the upload callback.
        this.ignoreEmptyImage = ignoreEmptyImage;

        final String name = view.getName();
        final String workPosition = view.getWorkPosition();
        final String email = view.getEmail();
        final String phone = view.getPhone();
        final String company = view.getCompanyName();
        final String password = view.getPassword();
        final String webSite = view.getWebsite();

        // Each required-field check sets or clears its own error, so an error from an earlier
        // attempt disappears once the field is filled. The final decision relies on
        // view.hasInputError, not on these local results.
        if (TextUtils.isEmpty(name)) {
            view.setNameError(true, R.string.error_field_required);
        } else {
            view.setNameError(false, 0);
        }
        if (TextUtils.isEmpty(workPosition)) {
            view.setWorkPositionError(true, R.string.error_field_required);
        } else {
            view.setWorkPositionError(false, 0);
        }
        if (TextUtils.isEmpty(phone)) {
            view.setPhoneError(true, R.string.error_field_required);
        } else {
            view.setPhoneError(false, 0);
        }
        if (TextUtils.isEmpty(company)) {
            view.setCompanyNameError(true, R.string.error_field_required);
        } else {
            view.setCompanyNameError(false, 0);
        }
        if (TextUtils.isEmpty(email)) {
            view.setEmailError(true, R.string.error_field_required);
        } else if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            view.setEmailError(true, R.string.error_invalid_email);
        } else {
            view.setEmailError(false, 0);
        }

        // A password is required only when signing up. The other flows hide the password field.
        if (signUp) {
            if (TextUtils.isEmpty(password)) {
                view.setPasswordError(true, R.string.error_field_required);
            } else {
                view.setPasswordError(false, 0);
            }
        }

        // A sector code of 0 is treated as no selection and raises the sector error.
        if (view.getSector() == 0) {
            view.setSectorError();
        }

        // The website is optional and is checked against WEB_URL only when it has text.
        if (!TextUtils.isEmpty(webSite) && !android.util.Patterns.WEB_URL.matcher(webSite.trim()).matches()) {
            view.setWebSiteInvalid(true, R.string.invalid_url);
        } else {
            view.setWebSiteInvalid(false, 0);
        }

        if (!view.hasInputError()) {
            // Creating a card: with ignoreEmptyImage the card is saved at once without a logo.
            // Otherwise a logo chosen in this session is uploaded first, and the card is saved
            // from the upload callback.
            if (addNewBCard) { //Only creating new BCard
                if (ignoreEmptyImage) {
                    loadDefaultInfoBCardD();
                } else {
                    if (changeOnLogo) {
                        if (!TextUtils.isEmpty(localPathImage)) {
                            view.showProgress(true, R.string.message_dialog_creating_card);
                            Uri fileFromUri = Utils.getUriFromFile(view.getContext(), new File(localPathImage));
                            // The MIME type is resolved through a content URI built for the local
                            // file, and is sent with the upload.
                            String mimeType = view.getContext().getContentResolver().getType(fileFromUri);
                            uploadImage(localPathImage, mimeType);
                        } else {
                            view.showMessageEmptyCompanyImage();
                        }
                    } else {
                        // No new logo was chosen, so the user's stored thumbnail is used.
                        // loadDefaultInfoBCardD then builds the logo element from localPathImage
                        // and pathImage, which holds the thumbnail URL set by loadInfoInView.
                        if (!user.getUrlLogoThumbnail().isEmpty()) {
                            loadDefaultInfoBCardD();
                        } else {
                            view.showMessageEmptyCompanyImage();
                        }
                    }
                }
            } else if (editBCard) { //Editing BCard
                if (ignoreEmptyImage) {
                    updateInfoBCard();
                } else {
                    // Editing a card follows the same pattern, but the save goes through
                    // updateInfoBCard so that element layout is kept.
                    if (changeOnLogo) {
                        if (!TextUtils.isEmpty(localPathImage)) {
                            view.showProgress(true, R.string.message_dialog_updating_card);
                            Uri fileFromUri = Utils.getUriFromFile(view.getContext(), new File(localPathImage));
                            String mimeType = view.getContext().getContentResolver().getType(fileFromUri);
                            uploadImage(localPathImage, mimeType);
                        } else {
                            // A logo change with no local file clears the builder's logo before
                            // the message, so the old logo is not kept silently.
                            bCardBuilder.setLogo(null);
                            view.showMessageEmptyCompanyImage();
                        }
                    } else {
                        // With no new logo, the edit is saved only if the card already has a logo
                        // with a thumbnail.
                        if (bCardBuilder.getLogo() != null && !TextUtils.isEmpty(bCardBuilder.getLogo().getThumbnail())) {
                            updateInfoBCard();
                        } else {
                            view.showMessageEmptyCompanyImage();
                        }
                    }
                }
            } else if (editProfile) { //Editing User
                // The form is copied into the user before any upload, so the upload callback only
                // has to add the logo URLs.
                buildUser();
                if (ignoreEmptyImage) {
                    processUser();
                } else {
                    if (changeOnLogo) {
                        // setCompanyImage was called with an empty path. The stored logo URLs are
                        // cleared, and the user is sent without an upload.
                        if(TextUtils.isEmpty(pathImage)){
                            user.setUrlLogo("");
                            user.setUrlLogoThumbnail("");
                            processUser(); //Go to update user
                        }else{
                            view.showProgress(true, R.string.message_dialog_updating_user);
                            Uri fileFromUri = Utils.getUriFromFile(view.getContext(), new File(pathImage));
                            String mimeType = view.getContext().getContentResolver().getType(fileFromUri);
                            uploadImage(pathImage, mimeType);
                        }
                    } else {
                        // Without a new logo, a profile edit goes ahead only if the user already
                        // has a thumbnail.
                        if (!TextUtils.isEmpty(user.getUrlLogoThumbnail())) {
                            processUser();
                        } else {
                            view.showMessageEmptyCompanyImage();
                        }
                    }
                }
            } else { //This is user registration
                // Sign-up allows a missing logo and never shows the empty-image message.
                buildUser();
                if (changeOnLogo) {
                    if(TextUtils.isEmpty(pathImage)){
                        user.setUrlLogo("");
                        user.setUrlLogoThumbnail("");
                        processUser();
                    }else{
                        view.showProgress(true, R.string.message_dialog_creating_user);
                        Uri fileFromUri = Utils.getUriFromFile(view.getContext(), new File(pathImage));
                        String mimeType = view.getContext().getContentResolver().getType(fileFromUri);
                        uploadImage(pathImage, mimeType);
                    }
                } else {
                    processUser();
                }
            }
        } else {
            view.focusOnError();
        }
    }

    private void processUser() {
        // Only sign-up and profile edit send the user; in the card flows this does nothing. The
        // progress dialog is shown here so that both the direct path and the post-upload path show
        // it.
        if (signUp) {
            view.showProgress(true, R.string.message_dialog_creating_user);
            createUser(user);
        } else if (editProfile) {
            view.showProgress(true, R.string.message_dialog_updating_user);
            updateUser(user);
        }
    }

    @Override
    public void setCompanyImage(String localPathImage) {
        // Both paths point at the chosen local file. pathImage is replaced by the remote URL once
        // an upload succeeds, while localPathImage keeps the device file for the logo element.
        changeOnLogo = true;
        this.pathImage = localPathImage;
        this.localPathImage = localPathImage;
        pendingChanges = true;
        view.setLogo(localPathImage);
    }

    @Override
    public void getSimCountryCode(Context context, String simCountry) {
        // The country comes from Utils.getSimCountry, so the incoming argument's value does not
        // affect the result. The returned int is written to the phone code field as text.
        simCountry = Utils.getSimCountry(context);
        int zipCodeFromSim = Utils.getCountryZipCodeFromSim(context, simCountry, true);
        view.setLocalCodePhone(String.valueOf(zipCodeFromSim));
    }

    @Override
    public void updateUserPassword(String password) {
        // An empty password leaves both the field and pendingChanges untouched.
        if (TextUtils.isEmpty(password))
            return;
        // The view receives the MD5 hash. Because buildUser hashes again only during sign-up, a
        // profile edit stores this hash as it is.
        view.setPassword(Utils.md5(password));
        pendingChanges = true;
    }

    @Override
    public String getUserPassword() {
        // Returns "" before any user has been loaded.
        if (user == null) return "";
        return user.getPassword();
    }

    @Override
    public void updateCompanyAddress(LatLng location, String address) {
        // Profile edit takes precedence over the card flows. An empty address or a null location
        // leaves the stored value in place.
        if(editProfile){
            if(!TextUtils.isEmpty(address))
                user.setCompanyAddress(address);

            if(location != null)
                user.setLocation(new GeoPt((float) location.latitude, (float) location.longitude));

            if(editProfile) pendingChanges = true;

        }else if(addNewBCard || editBCard){
            if(!TextUtils.isEmpty(address))
                bCardBuilder.setCompanyAddress(address);

            if(location != null)
                bCardBuilder.setLocation(new GeoPt((float) location.latitude, (float) location.longitude));

            if(editBCard) pendingChanges = true;
        }
    }

    @Override
    public LatLng getCompanyLocation() {
        // Returns null when nothing is stored or during sign-up. The float coordinates are widened
        // back to double for LatLng.
        GeoPt geoPt = null;

        if(editProfile){
            geoPt = user.getLocation();
        }else if(addNewBCard || editBCard){
            geoPt = bCardBuilder.getLocation();
        }

        return geoPt != null ?
                new LatLng(geoPt.getLatitude(), geoPt.getLongitude()) : null;
    }

    @Override
    public void validateChanges(EditText editText, Editable editable) {
        // Change tracking applies only to profile edits and card edits; in every other mode the
        // method returns without touching the flag.
        final String text = editable.toString();

        if(editProfile){
            if(user == null) return;
        }else if (editBCard){
            if(bCardBuilder == null) return;
        }else
            return;

        // Each case assigns pendingChanges from the field just edited alone, so the flag reflects
        // the latest comparison. After a changed name, an email edit that matches the stored email
        // sets the flag back to false.
        switch (editText.getId()) {
            case R.id.SignUp_etWebsite:
                if(editProfile){
                    if(user.getWebsite().startsWith("https://"))
                        pendingChanges = !user.getWebsite().replace("https://", "").equals(text);
                    else if(user.getWebsite().startsWith("http://"))
                        pendingChanges = !user.getWebsite().replace("http://", "").equals(text);
                }else if(editBCard){
                    // Card fields are elements and are compared through their text. A null element
                    // returns without changing the flag.
                    if(bCardBuilder.getWebSite() == null)
                        return;
                    pendingChanges = !bCardBuilder.getWebSite().getText().equals(text);
                }
                break;
            case R.id.SignUp_etAboutMe:
                if(editProfile){
                    pendingChanges = !user.getAbout().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getAbout() == null)
                        return;
                    pendingChanges = !bCardBuilder.getAbout().equals(text);
                }
                break;
            case R.id.SignUp_etCompanyPhone:
                if(editProfile){
                    pendingChanges = !user.getCompanyPhone().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getCompanyPhone() == null)
                        return;
                    pendingChanges = !bCardBuilder.getCompanyPhone().equals(text);
                }
                break;
            case R.id.SignUp_etPhone:
                if(editProfile){
                    pendingChanges = !user.getWhatsApp().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getWhatsApp() == null)
                        return;
                    pendingChanges = !bCardBuilder.getWhatsApp().getText().equals(text);
                }
                break;
            case R.id.SignUp_etWorkPosition:
                if(editProfile){
                    pendingChanges = !user.getWorkPosition().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getWorkPosition() == null)
                        return;
                    pendingChanges = !bCardBuilder.getWorkPosition().getText().equals(text);
                }
                break;
            case R.id.SignUp_etLinkedIn:
                if(editProfile){
                    // The prefix is stripped from both sides, so a full profile URL and the bare
                    // path after the prefix compare as equal.
                    pendingChanges = !user.getLinkedin().replace("https://www.linkedin.com/", "").equals(text.replace("https://www.linkedin.com/", ""));
                }else if (editBCard){
                    if(bCardBuilder.getLinkedin() == null)
                        return;
                    pendingChanges = !bCardBuilder.getLinkedin().replace("https://www.linkedin.com/", "").equals(text.replace("https://www.linkedin.com/", ""));
                }
                break;
            case R.id.SignUp_etFacebook:
                if(editProfile){
                    pendingChanges = !user.getFacebook().replace("https://www.facebook.com/", "").equals(text.replace("https://www.facebook.com/", ""));
                }else if (editBCard){
                    if(bCardBuilder.getFacebook() == null)
                        return;
                    pendingChanges = !bCardBuilder.getFacebook().replace("https://www.facebook.com/", "").equals(text.replace("https://www.facebook.com/", ""));
                }
                break;
            case R.id.SignUp_etTwitter:
                if(editProfile){
                    pendingChanges = !user.getTwitter().replace("https://www.twitter.com/", "").equals(text.replace("https://www.twitter.com/", ""));
                }else if (editBCard){
                    if(bCardBuilder.getTwitter() == null)
                        return;
                    pendingChanges = !bCardBuilder.getTwitter().replace("https://www.twitter.com/", "").equals(text.replace("https://www.twitter.com/", ""));
                }
                break;
            case R.id.SignUp_etEmail:
                if(editProfile){
                    pendingChanges = !user.getEmail().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getEmail() == null)
                        return;
                    pendingChanges = !bCardBuilder.getEmail().getText().equals(text);
                }
                break;
            case R.id.SignUp_etCompany:
                if(editProfile){
                    pendingChanges = !user.getCompanyName().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getCompanyName() == null)
                        return;
                    pendingChanges = !bCardBuilder.getCompanyName().getText().equals(text);
                }
                break;
            case R.id.SignUp_etName:
                if(editProfile){
                    pendingChanges = !user.getName().equals(text);
                }else if (editBCard){
                    if(bCardBuilder.getName() == null)
                        return;
                    pendingChanges = !bCardBuilder.getName().getText().equals(text);
                }
                break;
            case R.id.SignUp_etCountryCode:
                if(editProfile){
                    // The typed code is compared after removing "+", so "+52" matches a stored
                    // "52". Only profile edits check this field.
                    pendingChanges = !user.getCountryCode().equals(text.replace("+",""));
                }
                break;

        }
    }

    @Override
    public boolean isPendingChanges() {
        return pendingChanges;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void setLocalLogoPath(String localPath) {
        // Changes only the local file path. changeOnLogo, pathImage and pendingChanges stay as
        // they are.
        this.localPathImage = localPath;
    }

    private void buildUser() {
        // An existing user is reused, so fields not copied here, such as id, location and logo
        // URLs, are kept. Every listed field is overwritten from the view.
        if (this.user == null)
            this.user = new User();

        this.user.setName(String.format("%s", view.getName()));
        this.user.setEmail(view.getEmail());
        this.user.setWhatsApp(view.getPhone());
        this.user.setAbout(view.getAboutMe());
        // The password is hashed only during sign-up. In other flows the view already holds the
        // stored value or the hash from updateUserPassword.
        this.user.setPassword(signUp ? Utils.md5(view.getPassword()) : view.getPassword());
        this.user.setCompanyName(view.getCompany());
        this.user.setCompanyAddress(view.getAddress());
        this.user.setCompanyPhone(view.getCompanyPhone());
        this.user.setWorkPosition(view.getWorkPosition());
        this.user.setWebsite(view.getWebsite());
        this.user.setCountryCode(view.getLocalCodePhone());
        this.user.setFacebook(view.getFacebook());
        this.user.setTwitter(view.getTwitter());
        this.user.setLinkedin(view.getLinkedin());
        this.user.setIndustryCode(view.getSector());
    }

    /**
     * Builds a new card with id 0 for the loaded user, which must be non-null. The main elements
     * are made through Utils defaults for each element type, all optional sections start hidden,
     * the background comes from the model, and the location is copied from the user. The card is
     * then saved and the preview opens. The logo is null when ignoreEmptyImage is true.
     */
    private void loadDefaultInfoBCardD() {
        // Element types: 2 company name, 3 name, 4 work position, 5 whatsApp, 6 email, 7 website
        bCardBuilder.setId(0L)
                .setUserId(user.getId())
                .setCompanyName(Utils.getDefaultByElementType(view.getCompany(), 2))
                .setName(Utils.getDefaultByElementType(view.getName(), 3))
                .setWorkPosition(Utils.getDefaultByElementType(view.getWorkPosition(), 4))
                .setWhatsApp(Utils.getDefaultByElementType(view.getPhone(), 5))
                .setEmail(Utils.getDefaultByElementType(view.getEmail(), 6))
                .setWebSite(Utils.getDefaultByElementType(view.getWebsite(), 7))
                .setLogo(!ignoreEmptyImage && pathImage!= null ? Utils.getLogoElementByCustomImage(localPathImage, pathImage) : null)
                .setCountryCode(view.getLocalCodePhone())
                .setAbout(view.getAboutMe())
                .setShowAbout(false)
                .setShowCompanyAddress(false)
                .setCompanyAddress(view.getAddress())
                .setShowCompanyPhone(false)
                .setCompanyPhone(view.getCompanyPhone())
                .setShowFacebook(false)
                .setFacebook(view.getFacebook())
                .setShowTwitter(false)
                .setTwitter(view.getTwitter())
                .setShowLinkedin(false)
                .setLinkedin(view.getLinkedin())
                .setBackgroundImage(model.getDefaultBackground())
                .setIndustryCode(view.getSector())
                .setLocation(user.getLocation());

        model.saveBCard(bCardBuilder.createBCard());
        view.launchPreviewBCard();
    }

    private void loadInfoInView(User user) {
        // Buttons are chosen before the null check, so they are set even when no user is loaded.
        // The fresh sign-up form also starts with empty social fields.
        if (addNewBCard) {
            view.hidePassword();
            view.showButtons(3);
        }else if(editProfile){
            view.hidePassword();
            view.showButtons(2);
        } else {
            view.setFacebook("");
            view.setTwitter("");
            view.setLinkedin("");
            view.showButtons(1);
        }

        // A null user leaves the fields and the user field unchanged.
        if (user == null) return;
        this.user = user;
        view.setName(!TextUtils.isEmpty(user.getName()) ? String.format("%s", user.getName()) : "");
        view.setEmail(user.getEmail());
        view.setPhone(user.getWhatsApp());
        view.setDescription(user.getAbout());
        view.setPassword(user.getPassword());
        view.setCompany(user.getCompanyName());
        view.setAddress(user.getCompanyAddress());
        view.setCompanyPhone(user.getCompanyPhone());
        view.setWorkPosition(user.getWorkPosition());
        view.setWebsite(user.getWebsite());
        view.setLogo(user.getUrlLogo());
        view.setFacebook(user.getFacebook());
        view.setTwitter(user.getTwitter());
        view.setLinkedin(user.getLinkedin());
        // During sign-up, the phone code and sector keep whatever the view already shows, for
        // example a code filled in by getSimCountryCode.
        if (!this.signUp)
            view.setLocalCodePhone(user.getCountryCode());

        // pathImage takes the stored thumbnail URL. validateData and loadDefaultInfoBCardD rely on
        // it when no new logo is picked.
        pathImage = user.getUrlLogoThumbnail();

        if (!TextUtils.isEmpty(pathImage))
            model.downloadLogo(pathImage);

        if (!this.signUp)
            view.setSectorCode(user.getIndustryCode());
    }

    private void loadInfoInView(BCard bCard) {
        // A null card leaves the form and both builders untouched. Otherwise the name, email,
        // whatsApp, company, work position and website elements are read without null checks, and
        // only the logo is optional.
        if(bCard == null)return;

        view.showButtons(4);

        view.setName(bCard.getName().getText());
        view.setEmail(bCard.getEmail().getText());
        view.setPhone(bCard.getWhatsApp().getText());
        view.setDescription(bCard.getAbout());
        view.hidePassword();
        view.setCompany(bCard.getCompanyName().getText());
        view.setAddress(bCard.getCompanyAddress());
        view.setCompanyPhone(bCard.getCompanyPhone());
        view.setWorkPosition(bCard.getWorkPosition().getText());
        view.setWebsite(bCard.getWebSite().getText());
        if(bCard.getLogo() != null)
            view.setLogo(bCard.getLogo().getThumbnail());
        view.setFacebook(bCard.getFacebook());
        view.setTwitter(bCard.getTwitter());
        view.setLinkedin(bCard.getLinkedin());
        view.setSectorCode(bCard.getIndustryCode());
        view.setLocalCodePhone(bCard.getCountryCode());
        if(bCard.getLogo() != null){
            pathImage = bCard.getLogo().getThumbnail();
            model.downloadLogo(pathImage);
        }

        // Both builders are rebuilt from the stored card, so later edits and comparisons start
        // from its saved values.
        bCardBuilder = bCardBuilder.builderWithThisBCard(bCard);
        bCardBuilderTmp = bCardBuilderTmp.builderWithThisBCard(bCard);
    }

    private void updateInfoBCard() {
        // The pending state is computed before the builder is overwritten. Afterwards, the
        // builder's texts would equal the view's values and no difference would be found.
        boolean pending = hasPendingChanges();

        // Each element is rebuilt from its existing element, keeping that element's other
        // properties and replacing only its text with the form value.
        bCardBuilder.setId(bCardBuilder.getId())
                .setUserId(bCardBuilder.getUserId())
                .setName(new ElemBuilder()
                        .builderWithThisElem(bCardBuilder.getName())
                        .setText(view.getName())
                        .createElem())
                .setEmail(new ElemBuilder()
                        .builderWithThisElem(bCardBuilder.getEmail())
                        .setText(view.getEmail())
                        .createElem())
                .setWhatsApp(new ElemBuilder()
                        .builderWithThisElem(bCardBuilder.getWhatsApp())
                        .setText(view.getPhone())
                        .createElem())
                .setCompanyName(new ElemBuilder()
                        .builderWithThisElem(bCardBuilder.getCompanyName())
                        .setText(view.getCompany())
                        .createElem())
                .setWebSite(new ElemBuilder()
                        .builderWithThisElem(
                                bCardBuilder.getWebSite().getHeight() > 0 ?
                                        bCardBuilder.getWebSite() :
                                        Utils.getDefaultByElementType(view.getWebsite(), 7)
                        )
                        .setText(view.getWebsite())
                        .createElem())
                .setWorkPosition(new ElemBuilder()
                        .builderWithThisElem(bCardBuilder.getWorkPosition())
                        .setText(view.getWorkPosition())
                        .createElem())
                .setCountryCode(view.getLocalCodePhone())
                .setAbout(view.getAboutMe())
                .setCompanyAddress(view.getAddress())
                .setCompanyPhone(view.getCompanyPhone())
                .setFacebook(view.getFacebook())
                .setTwitter(view.getTwitter())
                .setLinkedin(view.getLinkedin())
                .setBackgroundImage(bCardBuilder.getBackgroundImage())
                .setIndustryCode(view.getSector())
                .setLocation(bCardBuilder.getLocation());

        model.saveBCard(bCardBuilder.createBCard());
        // The view is told whether anything visible changed, which is the value computed before
        // saving.
        view.finishUpdateBCard(pending);
    }

    private boolean hasPendingChanges() {
        // Only elements with height greater than 0 count. A changed name whose element has height
        // 0 yields false unless another field differs. Any logo change always yields true.
        return (bCardBuilder.getName().getHeight() > 0 && !bCardBuilder.getName().getText().equals(view.getName())) ||
               (bCardBuilder.getWorkPosition().getHeight() > 0 && !bCardBuilder.getWorkPosition().getText().equals(view.getWorkPosition())) ||
               (bCardBuilder.getWhatsApp().getHeight() > 0 && !bCardBuilder.getWhatsApp().getText().equals(view.getPhone())) ||
               (bCardBuilder.getEmail().getHeight() > 0 && !bCardBuilder.getEmail().getText().equals(view.getEmail())) ||
               (bCardBuilder.getWebSite().getHeight() > 0 && !bCardBuilder.getWebSite().getText().equals(view.getWebsite())) ||
               (bCardBuilder.getCompanyName().getHeight() > 0 && !bCardBuilder.getCompanyName().getText().equals(view.getCompanyName())) ||
               changeOnLogo;
    }

    /**
     * Make SignUp
     */
    private void createUser(User user) {

        APICallback<UserResponse> apiCallback = new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                // The progress dialog is hidden on every outcome. A success code with a null user
                // performs no further step.
                view.showProgress(false);

                if (response.getCode() == APIResponses.SUCCESS) { //Success
                    if (response.getUser() != null) {
                        model.saveUser(response.getUser());
                        view.finishSignUp();
                    }
                } else { //Email exist
                    view.setEmailError(true, R.string.error_email_exist);
                }
            }

            @Override
            public void onError(Object object) { //Webservice call error
                view.showProgress(false);

                // A null error gives the generic communication message. For a UserResponse, only
                // the no-internet code shows a message; any other code just hides the progress
                // dialog.
                if (object == null)
                    view.onError(R.string.message_dialog_error_communication);
                else {
                    if (object instanceof UserResponse) {
                        UserResponse response = (UserResponse) object;

                        if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) //No internet access
                            view.onError(R.string.internet_connection_unavailable);
                    }
                }
            }
        };

        model.signUpUser(user, apiCallback);
    }

    /**
     * Update user
     */
    private void updateUser(final User user) {

        APICallback<UserResponse> apiCallback = new APICallback<UserResponse>() {
            @Override
            public void onSuccess(UserResponse response) {
                view.showProgress(false);

                // The response code is not checked: any response carrying a user is saved. Reached
                // through processUser, editProfile is true, so finishSignUp is called.
                if (response.getUser() != null) {
                    model.saveUser(response.getUser());
                    if (signUp||editProfile) view.finishSignUp();
                    else view.launchPreviewBCard();
                }
            }

            @Override
            public void onError(Object object) { //Webservice call error
                view.showProgress(false);

                // Error handling is the same as in createUser: a null error shows the
                // communication message, and a UserResponse shows a message only for the
                // no-internet code.
                if (object == null)
                    view.onError(R.string.message_dialog_error_communication);
                else {
                    if (object instanceof UserResponse) {
                        UserResponse response = (UserResponse) object;

                        if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE) //No internet access
                            view.onError(R.string.internet_connection_unavailable);
                    }
                }
            }
        };

        model.updateUser(user, apiCallback);
    }

    private void uploadImage(String path, String mimeType) {
        APICallback<Mod_BlobStore> callbackImage = new APICallback<Mod_BlobStore>() {
            @Override
            public void onSuccess(Mod_BlobStore modBlobStore) {
                // The success branch is chosen from the flow flags. In the card flows, the
                // returned secondary URL becomes pathImage and the card is saved. In the user
                // flows, that URL is used as both logo and thumbnail before the user is sent.
                if (!editProfile && !signUp) {
                    if (addNewBCard) {
                        pathImage = modBlobStore.getSecondaryUrl();
                        loadDefaultInfoBCardD();
                    } else if (editBCard) {// Edit BCard
                        pathImage = modBlobStore.getSecondaryUrl();
                        // The logo element combines the device file and the new remote URL, and
                        // must be set before updateInfoBCard rebuilds the card.
                        bCardBuilder.setLogo(
                                Utils.getLogoElementByCustomImage(localPathImage, modBlobStore.getSecondaryUrl())
                        );
                        updateInfoBCard();
                    }
                } else { //User signUp or updateInfo
                    user.setUrlLogo(modBlobStore.getSecondaryUrl());
                    user.setUrlLogoThumbnail(modBlobStore.getSecondaryUrl());
                    processUser();
                }
            }

            @Override
            public void onError(Object object) {
                // On failure the dialog is hidden and nothing is saved. Only a BasicResponse with
                // the no-internet code shows a specific message.
                view.showProgress(false);
                if (object == null)
                    view.onError(R.string.message_dialog_error_communication);
                else {

                    if (object instanceof BasicResponse) {
                        BasicResponse response = (BasicResponse) object;

                        if (response.getCode() == APIResponses.INTERNET_CONNECTION_UNAVAILABLE)
                            view.onError(R.string.internet_connection_unavailable);
                    }
                }
            }
        };
        model.uploadImage(path, mimeType, callbackImage);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus clears a field's error, and losing it flags an empty required field.
        // Fields not listed here are ignored.
        switch (v.getId()) {
            case R.id.SignUp_etName:
                if (hasFocus)
                    view.setNameError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getName()))
                        view.setNameError(true, R.string.error_field_required);
                }
                break;
            case R.id.SignUp_etCountryCode:
                if (hasFocus)
                    view.setCountryCodeError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getLocalCodePhone()))
                        view.setCountryCodeError(true, R.string.error_field_required);
                }
                break;
            case R.id.SignUp_etPhone:
                if (hasFocus)
                    view.setPhoneError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getPhone()))
                        view.setPhoneError(true, R.string.error_field_required);
                }
                break;
            case R.id.SignUp_etCompany:
                if (hasFocus)
                    view.setCompanyNameError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getCompanyName()))
                        view.setCompanyNameError(true, R.string.error_field_required);
                }
                break;
            case R.id.SignUp_etEmail:
                if (hasFocus)
                    view.setEmailError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getEmail())) {
                        view.setEmailError(true, R.string.error_field_required);
                    } else {

                        // When the trimmed email fails the pattern, the trimmed text is written
                        // back to the field. A valid email with extra spaces is left as typed.
                        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(view.getEmail().trim()).matches()) {
                            view.setEmail(view.getEmail().trim());
                            view.setEmailError(true, R.string.error_invalid_email);
                        }
                    }
                }
                break;
            case R.id.SignUp_etPassword:

                // The password is required only during sign-up, matching validateData.
                if (signUp) {

                    if (hasFocus)
                        view.setPasswordError(false, 0);
                    else {
                        if (TextUtils.isEmpty(view.getPassword()))
                            view.setPasswordError(true, R.string.error_field_required);
                    }
                }

                break;
            case R.id.SignUp_etWorkPosition:
                if (hasFocus)
                    view.setWorkPositionError(false, 0);
                else {
                    if (TextUtils.isEmpty(view.getWorkPosition()))
                        view.setWorkPositionError(true, R.string.error_field_required);
                }
                break;
        }
    }

}
