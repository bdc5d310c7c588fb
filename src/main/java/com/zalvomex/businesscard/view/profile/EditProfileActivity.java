/*
 * Runs a single form screen for profile and business-card data and serves as the passive view for
 * EditProfilePresenter. onCreate builds a dialling-code-to-country map, binds and wires the
 * widgets, asks the presenter for the SIM country code, then reads four mode flags from the
 * launching intent and hands them to presenter.init. Typing, focus changes and save clicks are
 * forwarded to the presenter, which calls back through the EditProfile.ViewEditProfile setters,
 * getters and error methods. Pickers for map address, country, sector, logo crop and card preview
 * run as child activities, and their results come back through onActivityResult keyed by request
 * code. Field errors are gathered in viewWithError, which each save click clears before validation
 * so focusOnError can move to the first field reported.
 */
package com.zalvomex.businesscard.view.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.Constants;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.interfaces.EditProfile;
import com.zalvomex.businesscard.presenter.EditProfilePresenter;
import com.zalvomex.businesscard.view.CardPreviewActivity;
import com.zalvomex.businesscard.view.CropImageActivity;
import com.zalvomex.businesscard.view.LocateAddressOnMapActivity;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * The activity is its own click listener for the three buttons, the clickable picker fields and
 * the logo, and its own item listener for the protocol spinner.
 */
public class EditProfileActivity extends AppCompatActivity implements EditProfile.ViewEditProfile,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code for the crop screen; the map, country and sector pickers use the literal codes
     * 5555, 13 and 14 instead of constants.
     */
    private final static int RC_CROP_IMAGE = 10;

    private final static int RC_DESIGN_CARD = 11;

    private final static int RC_PREVIEW_CARD = 12;

    private ImageView ivCompanyImage;

    private TextInputLayout tilName,
            tilLastName,
            tilEmail,
            tilPhone,
            tilAboutMe,
            tilPassword,
            tilCompany,
            tilCompanyPhone,
            tilWebsite,
            tilAddress,
            tilWorkPosition,
            tilFacebook,
            tilTwitter,
            tilLinkedin,
            tilBtnUpdatePassword,
            tilSelectCountry,
            tilSector,
            tilCountryCode;

    private Button btnCreateBusinessCard,btnUpdateInfo,btnSaveChanges;

    private Spinner spinnerProtocol;

    private ProgressDialog progressDialog;

    /**
     * Last code handed to setLocalCodePhone, stored without the plus sign; getLocalCodePhone reads
     * the field text rather than this value.
     */
    private String localCodePhone;

    /**
     * First field reported with an error since the last save click. Every error setter writes it
     * only while it is null, so the earliest report wins. Null means no error, which hasInputError
     * relies on.
     */
    private View viewWithError;

    /**
     * Sector code from the sector picker or from setSectorCode; it stays 0 until one of them sets
     * it, and getSector returns it as is.
     */
    private int opcSector = 0;

    private EditProfile.PresenterEditProfile presenter;

    /**
     * Scheme prefix kept apart from the website text: set by the spinner or by setWebsite when the
     * stored site has a known scheme, and prepended again in getWebsite.
     */
    private String protocolUserWebsite;

    /**
     * Keys are numeric dialling codes as strings, such as "52", and values are country names; the
     * country-code watcher looks up the typed digits here.
     */
    private HashMap<String, String> codeAndCountry = new HashMap<>();
    /**
     * Mode flags from the launching intent; the presenter receives all four, and signUp alone also
     * makes setWebsite do nothing.
     */
    private boolean signUp;
    private boolean newBCard;
    private boolean editBCard;
    private boolean editProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The presenter must exist before setUpView, which registers it as the focus listener of
        // several fields.
        presenter = new EditProfilePresenter(this);

        // The two arrays are paired by index, so they must have the same order and length: a
        // shorter numbers array makes the loop throw, and a repeated code keeps only its last
        // name.
        String [] arrayCountryCodesNames = getResources().getStringArray(R.array.CountryCodes);
        String [] arrayCountryCodesNumbers = getResources().getStringArray(R.array.CountryCodesNumbers);

        for (int i=0; i<arrayCountryCodesNames.length; i++){  codeAndCountry.put(arrayCountryCodesNumbers[i],arrayCountryCodesNames[i]); }

        // Widgets are bound before the presenter is asked for anything, because the view callbacks
        // it can reach write straight into them.
        setUpView();

        presenter.getSimCountryCode(getContext(),"");

        if(getIntent() != null){
        signUp = getIntent().getBooleanExtra(Constants.SignUpFlag,false);
        newBCard = getIntent().getBooleanExtra(Constants.AddNewBCardFlag,false);
        editBCard = getIntent().getBooleanExtra(Constants.EditBCardFlag,false);
        editProfile = getIntent().getBooleanExtra(Constants.EditProfileFlag,false);
            if(editBCard){
                // The card id comes as a string holding a long; Long.parseLong throws
                // NumberFormatException if it is missing or not numeric. It is passed before init
                // so the presenter has the id when init runs.
                String cardId = getIntent().getStringExtra("BCard_ID");
                presenter.setBCardId(Long.parseLong(cardId));
            }

            // When several flags are true the title follows this order: profile, new card, edit
            // card, sign-up; with none set the layout's default title stays.
            if(editProfile)
            {
                setTitle(R.string.profile);
            }else if(newBCard){
                setTitle(R.string.add_new_bcard);
            }else if(editBCard){
                setTitle(R.string.edit_card);
            }else if(signUp){
                setTitle(R.string.activity_title_sign_up);
            }

            presenter.init(signUp,newBCard,editBCard,editProfile);
        }else{
            presenter.init(false,false,false,false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case RC_PREVIEW_CARD:
                // An OK from the preview closes this screen as well, so the caller sees both end
                // together.
                if(resultCode == Activity.RESULT_OK) finish();
                break;

            case RC_CROP_IMAGE:
                // An OK result is expected to carry the cropped image URI under "URI". The crop
                // library's helper maps it to a file, and the presenter receives its absolute
                // path.
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageCropPath = data.getExtras().getParcelable("URI");
                    if (imageCropPath != null) {
                        File file = com.isseiaoki.simplecropview.util.Utils.getFileFromUri(getApplicationContext(), imageCropPath);
                        if (file != null) presenter.setCompanyImage(file.getAbsolutePath());
                    }
                }
                break;

            // address picked on the map
            case 5555:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {

                        LatLng location = data.getParcelableExtra("GeocoderApiResponseObject");
                        String formatedAddress = data.getStringExtra("AddressComponentsObject");

                         // The presenter gets the picked point and address text; the field is
                         // filled here, and focus moves on to the company phone as the next input.
                         presenter.updateCompanyAddress(location,formatedAddress);
                         tilAddress.getEditText().setText(formatedAddress);
                         tilCompanyPhone.getEditText().requestFocus();
                    }
                }
                break;

            // country code selected
            case 13:
                if(resultCode == Activity.RESULT_OK){
                    int countryCode = 0;
                    // Zero stands for no code chosen and leaves both fields unchanged.
                    if(data.getExtras() != null){ countryCode = data.getExtras().getInt("COUNTRY_CODE",0); }
                        if (countryCode != 0) {
                            // Setting the code text below fires the country-code watcher, which
                            // sets the country field again from codeAndCountry. For 52 the field
                            // shows "+52", and the name from the map replaces the one set here, or
                            // the invalid-code label if 52 is not a key.
                            String countryName = Utils.getCountryName(getContext(), String.valueOf(countryCode));
                                tilSelectCountry.getEditText().setText(countryName);
                                tilCountryCode.getEditText().setText(String.format("+%s", countryCode));
                        }
                    }
                break;

            // sector selected
            case 14:
                if(resultCode == Activity.RESULT_OK){

                    if(tilSector.getEditText() == null)return;
                    if(data.getExtras() == null)return;

                    // Loading a sector clears the error text and red colour set by setSectorError;
                    // the code defaults to 0 when the extra is absent.
                    tilSector.getEditText().setText(data.getExtras().getString("SECTOR",""));
                    tilSector.getEditText().setError(null);
                    tilSector.getEditText().setTextColor(Color.BLACK);
                    opcSector = data.getExtras().getInt("SECTOR_CODE",0);

                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation follows the same rule as back: leave at once only when the presenter
        // reports no pending changes, otherwise ask first.
        if(item.getItemId() == android.R.id.home)
            if(!presenter.isPendingChanges()) finish();
            else showMessagePendingChanges();
        return super.onOptionsItemSelected(item);
    }

    private void setUpView(){
        ivCompanyImage = findViewById(R.id.SignUp_ivCompanyImage);

        tilName = findViewById(R.id.SignUp_tilName);
        tilLastName = findViewById(R.id.SignUp_tilLastName);
        tilEmail = findViewById(R.id.SignUp_tilEmail);
        tilPhone = findViewById(R.id.SignUp_tilPhone);
        tilAboutMe = findViewById(R.id.SignUp_tilAboutMe);
        tilPassword = findViewById(R.id.SignUp_tilPassword);
        tilCompany = findViewById(R.id.SignUp_tilCompany);
        tilCompanyPhone = findViewById(R.id.SignUp_tilCompanyPhone);
        tilAddress = findViewById(R.id.SignUp_tilAddressCompany);
        tilWebsite = findViewById(R.id.SignUp_tilWebsite);
        tilFacebook = findViewById(R.id.SignUp_tilFacebook);
        tilTwitter = findViewById(R.id.SignUp_tilTwitter);
        tilLinkedin = findViewById(R.id.SignUp_tilLinkedin);
        tilWorkPosition = findViewById(R.id.SignUp_tilWorkPosition);
        tilCountryCode = findViewById(R.id.SignUp_tilCountryCode);

        btnCreateBusinessCard = findViewById(R.id.SignUp_btnCreateBusinessCard);
        btnUpdateInfo = findViewById(R.id.SignUp_btnUpdateInfo);
        btnSaveChanges = findViewById(R.id.SignUp_btnSaveChanges);

        tilBtnUpdatePassword = findViewById(R.id.SignUp_btnUpdatePassword);
        tilSelectCountry = findViewById(R.id.SignUp_tilSelectCountry);
        tilSector = findViewById(R.id.SignUp_tilSector);
        spinnerProtocol = findViewById(R.id.SignUp_spinnerProtocol);
        spinnerProtocol.setOnItemSelectedListener(this);

        btnCreateBusinessCard.setOnClickListener(this);
        // Listeners sit on the inner EditTexts of the picker fields, so onClick matches their
        // edit-text ids and not the layout ids.
        tilBtnUpdatePassword.getEditText().setOnClickListener(this);
        tilSelectCountry.getEditText().setOnClickListener(this);
        tilAddress.getEditText().setOnClickListener(this);
        tilSector.getEditText().setOnClickListener(this);

        btnSaveChanges.setOnClickListener(this);
        btnUpdateInfo.setOnClickListener(this);
        ivCompanyImage.setOnClickListener(this);

        // One drop-down arrow drawable marks the country and sector fields as pickers; it is
        // loaded through the framework from Lollipop on and through AppCompatResources below that.
        Drawable d;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                d = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
            } else {
                d = AppCompatResources.getDrawable(EditProfileActivity.this, R.drawable.ic_arrow_drop_down_black_24dp);
            }
            tilSelectCountry.getEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, d, null);
            tilSector.getEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                    null, d, null);

                // The presenter itself is the focus-change listener for these seven fields only;
                // last name, about me, company phone, address, website and the social fields get
                // none.
                tilName.getEditText().setOnFocusChangeListener(presenter);
                tilEmail.getEditText().setOnFocusChangeListener(presenter);
                tilCountryCode.getEditText().setOnFocusChangeListener(presenter);
                tilPhone.getEditText().setOnFocusChangeListener(presenter);
                tilPassword.getEditText().setOnFocusChangeListener(presenter);
                tilCompany.getEditText().setOnFocusChangeListener(presenter);
                tilWorkPosition.getEditText().setOnFocusChangeListener(presenter);

        // Each of these twelve fields gets its own watcher instance so afterTextChanged can tell
        // by id which field changed; last name, password and address have no watcher.
        tilName.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilName.getEditText()));
        tilEmail.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilEmail.getEditText()));
        tilPhone.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilPhone.getEditText()));
        tilAboutMe.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilAboutMe.getEditText()));
        tilCompany.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilCompany.getEditText()));
        tilWorkPosition.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilWorkPosition.getEditText()));
        tilCompanyPhone.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilCompanyPhone.getEditText()));
        tilWebsite.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilWebsite.getEditText()));
        tilFacebook.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilFacebook.getEditText()));
        tilTwitter.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilTwitter.getEditText()));
        tilLinkedin.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilLinkedin.getEditText()));
        tilCountryCode.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilCountryCode.getEditText()));

        progressDialog = new ProgressDialog(this);
        // The dialog can't be cancelled by the user, so only showProgress(false) closes it.
        progressDialog.setCancelable(false);

        GlideApp.with(this).load(R.drawable.bg_profile).into((ImageView)findViewById(R.id.SignUp_ivBackground));
        GlideApp.with(this).load(R.drawable.default_brand).into(ivCompanyImage);
    }

    @Override
    protected void onStart() { super.onStart(); }

    @Override
    public void onBackPressed() {
        // Same pending-changes check as the home button, with the dialog as the other way out.
        if(!presenter.isPendingChanges()) super.onBackPressed();
        else showMessagePendingChanges();
    }

    //EditProfile.ViewEditProfile
    @Override
    public void setLastName(String lastName) { tilLastName.getEditText().setText(lastName); }

    @Override
    public void setName(String name) { tilName.getEditText().setText(name); }

    @Override
    public void setEmail(String email) { tilEmail.getEditText().setText(email);}

    @Override
    public void setPhone(String phone) { tilPhone.getEditText().setText(phone); }

    @Override
    public void setDescription(String description){ tilAboutMe.getEditText().setText(description);}

    @Override
    public void setPassword(String password){ tilPassword.getEditText().setText(password); }

    @Override
    public void setCompany(String company) { tilCompany.getEditText().setText(company); }

    @Override
    public void setCompanyPhone(String companyPhone) { tilCompanyPhone.getEditText().setText(companyPhone); }

    @Override
    public void setLogo(String imgUrl) {
        if(!TextUtils.isEmpty(imgUrl)){
            GlideApp.with(this).load(imgUrl).centerInside().into(ivCompanyImage);
        }else{
            GlideApp.with(this).load(R.drawable.default_brand).centerCrop().into(ivCompanyImage);
        }
    }

    @Override
    public void setAddress(String address) { tilAddress.getEditText().setText(address); }

    @Override
    public void setWebsite(String website) {
        if(!signUp){
            if(website.startsWith("http://")){
                tilWebsite.getEditText().setText(website.replace("http://",""));
                protocolUserWebsite = "http://";
                spinnerProtocol.setSelection(0);
            }else if(website.startsWith("https://")){
                tilWebsite.getEditText().setText(website.replace("https://",""));
                protocolUserWebsite = "https://";
                spinnerProtocol.setSelection(1);
            }else{
                tilWebsite.getEditText().setText(website);
            }
        }
    }

    /**
     * Modes: 1 shows the save button labelled for sign-up, 2 labels it for update and shows the
     * change-password field, 3 shows the create-card button and 4 the update-info button. The
     * method only shows views and never hides any, and other values do nothing.
     */
    @Override
    public void showButtons(int mode) {
        switch (mode)
        {
            case 1:btnSaveChanges.setText(R.string.sign_up_here);
                    btnSaveChanges.setVisibility(View.VISIBLE); break;
            case 2: btnSaveChanges.setText(R.string.update_info);
                    btnSaveChanges.setVisibility(View.VISIBLE);
                    tilBtnUpdatePassword.setVisibility(View.VISIBLE); break;
            case 3: btnCreateBusinessCard.setVisibility(View.VISIBLE); break;
            case 4:btnUpdateInfo.setVisibility(View.VISIBLE); break;
            default:break;
        }
    }

    @Override
    public void setFacebook(String facebook) { if(tilFacebook.getEditText() != null) tilFacebook.getEditText().setText(facebook); }

    @Override
    public void setTwitter(String twitter) { if(tilTwitter.getEditText() != null) tilTwitter.getEditText().setText(twitter); }

    @Override
    public void setLinkedin(String linkedin) { if(tilLinkedin.getEditText() != null) tilLinkedin.getEditText().setText(linkedin); }

    @Override
    public String getName() { return tilName.getEditText().getText().toString(); }

    @Override
    public String getEmail() { return tilEmail.getEditText().getText().toString(); }

    @Override
    public String getPhone() { return tilPhone.getEditText().getText().toString(); }

    /**
     * Returns the digits without the plus sign, so "+52" gives "52".
     */
    @Override
    public String getLocalCodePhone() { return tilCountryCode.getEditText().getText().toString().replace("+", ""); }

    @Override
    public String getFacebook() { return tilFacebook.getEditText().getText().toString(); }

    @Override
    public String getTwitter() { return tilTwitter.getEditText().getText().toString(); }

    @Override
    public String getLinkedin() { return tilLinkedin.getEditText().getText().toString(); }

    @Override
    public String getWorkPosition() { return tilWorkPosition.getEditText().getText().toString(); }

    @Override
    public int getSector() { return opcSector; }

    /**
     * Shows the country name and the plus-prefixed code. The code text fires the country-code
     * watcher, which sets the country field again from codeAndCountry.
     */
    @Override
    public void setLocalCodePhone(String localCodePhone) {
        this.localCodePhone = localCodePhone;

        String country = Utils.getCountryName(getContext(), this.localCodePhone);

            if(tilCountryCode.getEditText() != null)
            {
                tilSelectCountry.getEditText().setText(country);
                tilCountryCode.getEditText().setText(String.format("+%s", localCodePhone));
            }
    }

    @Override
    public void setWorkPosition(String workPosition) { tilWorkPosition.getEditText().setText(workPosition); }

    @Override
    public String getCompanyName() { return tilCompany.getEditText().getText().toString(); }

    @Override
    public String getPassword() { return tilPassword.getEditText().getText().toString(); }

    @Override
    public String getCompany() { return tilCompany.getEditText().getText().toString(); }

    @Override
    public String getCompanyPhone() { return tilCompanyPhone.getEditText().getText().toString(); }

    @Override
    public String getAddress() { return tilAddress.getEditText().getText().toString(); }

    @Override
    public String getWebsite() {
        String website = protocolUserWebsite + tilWebsite.getEditText().getText().toString();

        if(!TextUtils.isEmpty(website))
            if(Pattern.matches("https{0,1}:\\/\\/",website)) return "";
        return website;
    }

    @Override
    public String getAboutMe() { return tilAboutMe.getEditText().getText().toString(); }

    /**
     * All error setters share this pattern: they enable or disable the layout's error, and when
     * active they set the message and record the field only if no earlier error was recorded.
     * Disabling an error leaves viewWithError untouched.
     */
    @Override
    public void setCountryCodeError(boolean active, int errorMsgCode) {
        tilCountryCode.setErrorEnabled(active);
        if(active){
            tilCountryCode.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilCountryCode.getEditText();
        }
    }

    /**
     * Continue reruns validation with true, where the save buttons pass false; the other button
     * opens the logo options. viewWithError is not cleared on this path.
     */
    @Override
    public void showMessageEmptyCompanyImage() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.confirm_empty_company_logo)
                .setMessage(R.string.message_ask_empty_company_logo)
                .setCancelable(false)
                .setPositiveButton(R.string.continue_empty_logo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        presenter.validateData(true);
                    }
                })
                .setNegativeButton(R.string.select_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        displayOptionsImage();
                    }
                }).show();
    }

    @Override
    public void setEmailError(boolean active, int errorMsgCode) {
        tilEmail.setErrorEnabled(active);
        if(active){
            tilEmail.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilEmail.getEditText();
        }
    }

    @Override
    public void setNameError(boolean active, int errorMsgCode) {
        tilName.setErrorEnabled(active);
        if(active){
            tilName.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilName.getEditText();
        }
    }

    @Override
    public void setWorkPositionError(boolean active, int errorMsgCode) {
        tilWorkPosition.setErrorEnabled(active);
        if(active){
            tilWorkPosition.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilWorkPosition.getEditText();
        }
    }

    @Override
    public void setPhoneError(boolean active, int errorMsgCode) {
        tilPhone.setErrorEnabled(active);
        if(active){
            tilPhone.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilPhone.getEditText();
        }
    }

    @Override
    public void setCompanyNameError(boolean active, int errorMsgCode) {
        tilCompany.setErrorEnabled(active);
        if(active){
            tilCompany.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilCompany.getEditText();
        }
    }

    @Override
    public void setPasswordError(boolean active, int errorMsgCode) {
        tilPassword.setErrorEnabled(active);
        if(active){
            tilPassword.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilPassword.getEditText();
        }
    }

    @Override
    public void setWebSiteInvalid(boolean active, int errorMsgCode) {
        tilWebsite.setErrorEnabled(active);
        if(active){
            tilWebsite.setError(getString(errorMsgCode));
            if(viewWithError == null) viewWithError = tilWebsite.getEditText();
        }
    }

    /**
     * The error goes on the inner EditText and the text turns red, but the recorded view is the
     * whole layout. Only a sector-picker result clears this state.
     */
    @Override
    public void setSectorError() {
        if(tilSector.getEditText() == null) return;
        tilSector.getEditText().setError(getResources().getString(R.string.error_field_required));
        tilSector.getEditText().setTextColor(Color.RED);

        if(viewWithError == null) viewWithError = tilSector;
    }

    /**
     * True from the first reported error until the next save click resets viewWithError.
     */
    @Override
    public boolean hasInputError() { return viewWithError != null; }

    @Override
    public void focusOnError() {
        // Asks the field's parent to give focus to the field, which brings it into view inside
        // scrolling parents.
        if(viewWithError != null)
            viewWithError.getParent().requestChildFocus(viewWithError,viewWithError);
    }

    @Override
    public void showProgress(boolean active, int msgCode) {
        if(active) {
            // -1 means no new message, so the dialog keeps the last one it was given.
            if(msgCode != -1) progressDialog.setMessage(getString(msgCode));
            progressDialog.show();
        }else progressDialog.dismiss();
    }

    @Override
    public void showProgress(boolean active) { showProgress(active, -1); }

    @Override
    public void finishSignUp() { setResult(Activity.RESULT_OK); finish(); }

    @Override
    public void finishUpdateBCard(boolean isUpdate) {
            // The OK result carries UPDATE_IMAGE_BCARD so the caller can tell whether the card
            // image changed.
            Intent data = new Intent();
                   data.putExtra("UPDATE_IMAGE_BCARD",isUpdate);
                   setResult(Activity.RESULT_OK,data);
       finish();
    }

    @Override
    public void launchPreviewBCard() { startActivityForResult(new Intent(this,CardPreviewActivity.class),RC_PREVIEW_CARD); }

    @Override
    public void hidePassword() { tilPassword.setVisibility(View.GONE); }

    @Override
    public void onError(int errorMsgCode) {
        new AlertDialog.Builder(EditProfileActivity.this)
                .setMessage(getString(errorMsgCode))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void setSectorCode(int sectorCode) {
        if(tilSector.getEditText() == null) return;

        // The field shows the name Utils maps to the code, and opcSector keeps the code for
        // getSector.
        tilSector.getEditText().setText(Utils.getSectorName(this,sectorCode));
        opcSector = sectorCode;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.SignUp_btnUpdateInfo:
            case R.id.SignUp_btnSaveChanges:
            // All three buttons use one path: clear the last error record, then run validation, so
            // the error setters called during it start fresh.
            case R.id.SignUp_btnCreateBusinessCard: viewWithError = null; presenter.validateData(false); break;
            case R.id.SignUp_etAddressCompany: Intent intent =
                    new Intent(this, LocateAddressOnMapActivity.class);
                    // The map screen gets the current company location so it can open there; its
                    // result comes back under 5555.
                    intent.putExtra("PropertyLocationObject",presenter.getCompanyLocation());
                startActivityForResult(intent, 5555); break;
            case R.id.SignUp_etUpdatePassword: showMessageUpdatePassword(); break;
            case R.id.SignUp_etSelectCountry:
                startActivityForResult(new Intent(this, SelectCountryCodeActivity.class), 13);
                break;
            case R.id.SignUp_etSector: startActivityForResult(new Intent(this, SelectSectorActivity.class), 14); break;
            case R.id.SignUp_ivCompanyImage: displayOptionsImage(); break;
        }
    }

    /**
     * Items 0 and 1 both open the crop screen and differ only in the OriginImage value they pass
     * (2 and 1). Item 2 clears the logo by passing an empty path to the presenter. The dialog
     * can't be dismissed by tapping outside.
     */
    private void displayOptionsImage(){
        final String[] items = getResources().getStringArray(R.array.options_image_array);

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.select_one));
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item){
                    case 0:
                        Intent intent = new Intent(EditProfileActivity.this, CropImageActivity.class);
                        intent.putExtra(Constants.OriginImage, 2);
                        startActivityForResult(intent, RC_CROP_IMAGE);
                        break;

                    case 1:
                        Intent intent2 = new Intent(EditProfileActivity.this, CropImageActivity.class);
                        intent2.putExtra(Constants.OriginImage, 1);
                        startActivityForResult(intent2, RC_CROP_IMAGE);
                        break;

                    case 2:presenter.setCompanyImage("");break;
                }
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
        });
        builder.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()){
            case R.id.SignUp_spinnerProtocol:
                switch (i){
                    case 0: protocolUserWebsite = "http://"; break;
                    case 1: protocolUserWebsite = "https://"; break;
                }
            break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }

    /**
     * The watcher keeps its EditText because afterTextChanged only receives the Editable and needs
     * the view's id to choose the rule.
     */
    private class MultipleEditTextWatcher implements TextWatcher {

        private EditText view;

        MultipleEditTextWatcher(EditText view){ this.view = view; }

        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) { }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) { }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId())
            {
                case R.id.SignUp_etName:
                case R.id.SignUp_etEmail:
                case R.id.SignUp_etPhone:
                case R.id.SignUp_etAboutMe:
                case R.id.SignUp_etCompany:
                case R.id.SignUp_etWorkPosition:
                case R.id.SignUp_etCompanyPhone:
                case R.id.SignUp_etWebsite: presenter.validateChanges(view, editable); break;

                case R.id.SignUp_etCountryCode:
                    // The leading plus is forced to stay: if it is deleted, the text is reset to
                    // "+" with the cursor at the end. That setText runs this method again with
                    // "+", where the digits are empty, so the country field shows the
                    // select-country label and validation runs there.
                    if(!editable.toString().startsWith("+")){
                        view.setText("+"); Selection.setSelection(view.getText(),view.getText().length());
                        return;
                    }

                    // Typing "+52" looks up "52": a known code shows its country, an unknown one
                    // shows the invalid-code label, and an empty code shows the select-country
                    // label.
                    String neededPart = editable.toString().replace("+","");
                    if(!TextUtils.isEmpty(neededPart)){
                        String country = codeAndCountry.get(neededPart);
                        if(!TextUtils.isEmpty(country)){
                            tilSelectCountry.getEditText().setText(country);
                        }else{
                            tilSelectCountry.getEditText().setText(R.string.error_invalid_country_code);
                        }
                    }else{ tilSelectCountry.getEditText().setText(R.string.select_country); }
                    presenter.validateChanges(view, editable);
                break;

                // Each social field must begin with its fixed profile prefix. Once the prefix is
                // broken, the whole text is replaced by the prefix alone, and what was typed is
                // lost. The replacement runs the watcher again before validation runs for this
                // call.
                case R.id.SignUp_etFacebook: if(!editable.toString().startsWith("https://www.facebook.com/")){
                    view.setText("https://www.facebook.com/"); Selection.setSelection(view.getText(),view.getText().length());
                }
                    presenter.validateChanges(view, editable);
                    break;

                case R.id.SignUp_etLinkedIn: if(!editable.toString().startsWith("https://www.linkedin.com/")){
                    view.setText("https://www.linkedin.com/"); Selection.setSelection(view.getText(),view.getText().length());
                }
                    presenter.validateChanges(view, editable);
                    break;
                case R.id.SignUp_etTwitter: if(!editable.toString().startsWith("https://www.twitter.com/")){
                    view.setText("https://www.twitter.com/"); Selection.setSelection(view.getText(),view.getText().length());
                }
                    presenter.validateChanges(view, editable);
                    break;
            }
        }
    }

    private void showMessageUpdatePassword(){
        View view = getLayoutInflater().inflate(R.layout.layout_dialog_update_password,null);
        // Three inputs are read: current password, new password and its repeat; the matching
        // layouts show the errors.
        final EditText etCurrentPassword = view.findViewById(R.id.UpdatePassword_etCurrentPassword);
        final EditText etPassword = view.findViewById(R.id.UpdatePassword_et1);
        final EditText etRepeatPassword = view.findViewById(R.id.UpdatePassword_et2);
        final TextInputLayout password = view.findViewById(R.id.UpdatePassword_tilPassword);
        final TextInputLayout repeatPassword = view.findViewById(R.id.UpdatePassword_tilRepeatPassword);
        final TextInputLayout currentPassword = view.findViewById(R.id.UpdatePassword_currentPassword);

        android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(R.string.update_password)
                .setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) { dialogInterface.dismiss(); }
                })
                .setPositiveButton(R.string.accept,null)
                .create();

        final android.support.v7.app.AlertDialog finalDialog = dialog;

        // the positive button is wired here so that the dialog stays open on invalid input
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton only returns a button once the dialog is shown, which is why the
                // listener is set here.
                Button positive = finalDialog.getButton(DialogInterface.BUTTON_POSITIVE);

                positive.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The typed current password is hashed with Utils.md5 and compared with
                        // the value from presenter.getUserPassword, so that value must be held in
                        // the same hashed form.
                        if(Utils.md5(etCurrentPassword.getText().toString()).equals(presenter.getUserPassword())){
                            currentPassword.setError(null);

                            // The dialog closes and the presenter gets the new password only when
                            // both new fields are filled and equal; otherwise errors are set and
                            // the dialog stays open.
                            if(!etPassword.getText().toString().isEmpty() && !etRepeatPassword.getText().toString().isEmpty() ){
                                if(etPassword.getText().toString().equals(etRepeatPassword.getText().toString())){
                                    finalDialog.dismiss();
                                    presenter.updateUserPassword(etPassword.getText().toString());
                                }else{
                                    // Both errors are cleared first so that only the mismatch
                                    // message on the repeat field remains.
                                    password.setError(null);
                                    repeatPassword.setError(null);
                                    repeatPassword.setError("Las contraseñas no coinciden");
                                }
                            }else{
                                password.setError(getResources().getString(R.string.error_field_required));
                                repeatPassword.setError(getResources().getString(R.string.error_field_required));
                            }
                        }else{
                            currentPassword.setError("Contraseña actual incorrecta");
                        }

                    }
                });
            }
        });

        dialog.show();
    }

    /**
     * The positive answer only finishes the activity and the negative only closes the dialog;
     * neither calls the presenter.
     */
    private void showMessagePendingChanges(){
        new AlertDialog.Builder(EditProfileActivity.this)
                .setTitle(R.string.save_changes)
                .setMessage(R.string.confirm_save_changes)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The activity itself is the context given to the presenter and to Utils.
     */
    @Override
    public Context getContext() { return this; }
}
