/*
 * Shows a form for creating a business card from a captured image. The image path arrives in the
 * launching intent, and the presenter loads it so the view can display it through Glide. The
 * activity is the passive view of ScanCard.PresenterScanCard: the presenter reads field values
 * through the getters, reports invalid fields through the set...Error methods, and drives the
 * progress, success and failure dialogs. Country, address and sector are picked in child
 * activities started from onClick, and their results come back through onActivityResult under
 * matching request codes. The result returned to the caller stays RESULT_CANCELED unless the user
 * confirms the success dialog.
 */
package com.zalvomex.businesscard.view;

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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.GlideApp;
import com.zalvomex.businesscard.core.Utils;
import com.zalvomex.businesscard.interfaces.ScanCard;
import com.zalvomex.businesscard.presenter.ScanCardPresenter;
import com.zalvomex.businesscard.view.profile.SelectCountryCodeActivity;
import com.zalvomex.businesscard.view.profile.SelectSectorActivity;

import java.io.File;
import java.util.HashMap;

/**
 * Registers itself as the click listener for the create button and the three picker fields, and
 * registers the presenter as focus listener on the typed fields.
 */
public class ScanCardActivity extends AppCompatActivity implements ScanCard.ViewScanCard, View.OnClickListener {

    // Components
    private TextInputLayout tilName, tilWorkPosition, tilEmail, tilSector, tilCompany, tilCompanyPhone, tilAddress;
    private TextInputLayout tilCountryCode, tilPhone, tilSelectCountry;
    private Button btnCreateBCard;
    private ImageView ivImage;
    private ProgressDialog progressDialog;
    /**
     * Holds the first field reported invalid since the last button click. Each set...Error method
     * fills it only while it is null, so the earliest report in the presenter's validation order
     * wins; onClick clears it before validating again.
     */
    private EditText viewWithError;
    // Works as a FLAG for results whether is or not success creating a Bcard
    private int resultActivity = RESULT_CANCELED;

    //Object Presenter
    private ScanCard.PresenterScanCard presenter;
    /**
     * Path of the captured image from the launching intent; without it the activity closes in
     * onCreate.
     */
    private String filePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_card);

        // Read the path of the captured image
        if (getIntent() != null && getIntent().getExtras() != null)
            filePath = getIntent().getExtras().getString("FilePathKey");

        // The presenter must exist before setUpView, which registers it as focus listener on six
        // fields; created afterwards, a null listener would be registered instead.
        presenter = new ScanCardPresenter(this);
        setUpView();

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        // Without a path there is nothing to show, so onBackPressed returns the initial
        // RESULT_CANCELED and closes the screen.
        if(filePath !=null)
            presenter.setCompanyImage(filePath);
        else
            onBackPressed();
    }

    /**
     * Maps a dialing code without its "+" to a country name. It is filled from resource arrays in
     * setUpView and read by the country code watcher; a repeated code keeps the last name put.
     */
    private HashMap<String, String> codeAndCountry = new HashMap<>();
    /**
     * Coordinates picked on the map under request 5555; they stay null until an address is chosen,
     * and getLocation hands that null to the presenter.
     */
    private LatLng location = null;

    private void setUpView() {
        ivImage = findViewById(R.id.DesignCard_ivBackgroundCard);

        tilName = findViewById(R.id.SignUp_tilName);
        tilWorkPosition = findViewById(R.id.SignUp_tilWorkPosition);
        tilCompany = findViewById(R.id.SignUp_tilCompanyName);
        tilEmail = findViewById(R.id.SignUp_tilEmail);
        tilPhone = findViewById(R.id.SignUp_tilPhone);
        tilCompanyPhone = findViewById(R.id.SignUp_tilCompanyPhone);
        tilAddress = findViewById(R.id.SignUp_tilAddressCompany);

        tilCountryCode = findViewById(R.id.SignUp_tilCountryCode);
        tilSelectCountry = findViewById(R.id.SignUp_tilSelectCountry);
        tilSector = findViewById(R.id.SignUp_tilSector);
        btnCreateBCard = findViewById(R.id.SignUp_btnCreateBusinessCard);

        // CountryCodesNumbers and CountryCodes must be parallel arrays. The numbers array needs at
        // least as many entries as the names array, or the loop throws
        // ArrayIndexOutOfBoundsException.
        String[] countryNames = getResources().getStringArray(R.array.CountryCodes);
        String[] countryNumbers = getResources().getStringArray(R.array.CountryCodesNumbers);
        for (int index = 0; index < countryNames.length; index++) {
            codeAndCountry.put(countryNumbers[index], countryNames[index]);
        }

        btnCreateBCard.setOnClickListener(this);
        tilSelectCountry.getEditText().setOnClickListener(this);
        tilAddress.getEditText().setOnClickListener(this);
        tilSector.getEditText().setOnClickListener(this);

        // The presenter gets focus changes for these six fields only; sector, address, company
        // phone and the country picker are not listened to.
        tilName.getEditText().setOnFocusChangeListener(presenter);
        tilEmail.getEditText().setOnFocusChangeListener(presenter);
        tilCountryCode.getEditText().setOnFocusChangeListener(presenter);
        tilPhone.getEditText().setOnFocusChangeListener(presenter);
        tilWorkPosition.getEditText().setOnFocusChangeListener(presenter);
        tilCompany.getEditText().setOnFocusChangeListener(presenter);

        Drawable drawable;
        // From API 21 the drawable is read from resources directly; on older versions
        // AppCompatResources is used, which can also load vector drawables there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_black_24dp);
        } else {
            drawable = AppCompatResources.getDrawable(ScanCardActivity.this, R.drawable.ic_arrow_drop_down_black_24dp);
        }
        // Both picker fields show the same drop-down arrow at their end side to mark them as
        // pickers rather than typed input.
        tilSelectCountry.getEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
        tilSector.getEditText().setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);

        // Each listed field gets its own watcher, but afterTextChanged acts only on the country
        // code field, so the other fields are left unchanged.
        tilName.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilName.getEditText()));
        tilEmail.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilEmail.getEditText()));
        tilPhone.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilPhone.getEditText()));
        tilWorkPosition.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilWorkPosition.getEditText()));
        tilCompanyPhone.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilCompanyPhone.getEditText()));
        tilCountryCode.getEditText().addTextChangedListener(new MultipleEditTextWatcher(tilCountryCode.getEditText()));

        // The SIM country gives the default code. Setting "+code" runs the country code watcher,
        // which writes a name taken from codeAndCountry; the next two lines then replace that name
        // with the one from Utils, so the Utils name is what shows.
        int countryCode = Utils.getCountryZipCodeFromSim(this, Utils.getSimCountry(this), true);
        tilCountryCode.getEditText().setText(String.format("+%s", countryCode));
        String countryName = Utils.getCountryName(getContext(), String.valueOf(countryCode));
        tilSelectCountry.getEditText().setText(countryName);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 13:
                if (resultCode == RESULT_OK) {
                    int countryCode = 0;
                    // With no extras, or a COUNTRY_CODE of 0, the pick is ignored and both fields
                    // keep their text.
                    if (data.getExtras() != null)
                        countryCode = data.getExtras().getInt("COUNTRY_CODE", 0);
                    if (countryCode != 0) {
                        String countryName = Utils.getCountryName(getContext(), String.valueOf(countryCode));
                        tilSelectCountry.getEditText().setText(countryName);
                        // Setting the code last runs the watcher, which sets the country field
                        // again from codeAndCountry, or shows the invalid code message when the
                        // code is not in the map.
                        tilCountryCode.getEditText().setText(String.format("+%s", countryCode));
                    }
                }
                break;
            case 10:
                if (resultCode == RESULT_OK) {
                    // Code 10 is not started from onClick here. Its URI is turned into a file
                    // whose absolute path goes to the presenter, and any result other than
                    // RESULT_OK closes the screen.
                    Uri resultUri = data.getExtras().getParcelable("URI");
                    if (resultUri != null) {
                        File file = com.isseiaoki.simplecropview.util.Utils.getFileFromUri(getApplicationContext(), resultUri);
                        if (file != null)
                            this.presenter.setCompanyImage(file.getAbsolutePath());
                    }

                } else finish();
                break;
            case 5555:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        if (data.getExtras() != null) {
                            // Both the coordinates and the address text come from the map screen;
                            // focus then moves on to the company phone field.
                            this.location = data.getParcelableExtra("GeocoderApiResponseObject");
                            String address = data.getStringExtra("AddressComponentsObject");
                            tilAddress.getEditText().setText(address);
                            tilCompanyPhone.getEditText().requestFocus();
                        }
                    }
                }
                break;
            case 14:
                if (resultCode == RESULT_OK) {
                    // The sector name goes into the field with its error cleared and black text,
                    // and SECTOR_CODE becomes the value of getSector; a missing code gives 0.
                    if (tilSector.getEditText() == null) return;
                    if (data.getExtras() == null) return;
                    String sectorName = data.getExtras().getString("SECTOR", "");
                    tilSector.getEditText().setText(sectorName);
                    tilSector.getEditText().setError(null);
                    tilSector.getEditText().setTextColor(Color.BLACK);
                    this.opcSector = data.getExtras().getInt("SECTOR_CODE", 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setImageCaptured(String url) {
        // Loads the given path or URL into the card image asynchronously through the generated
        // Glide API.
        GlideApp.with(this).load(url).into(ivImage);
    }

    @Override
    public String getName() {
        return tilName.getEditText().getText().toString();
    }

    @Override
    public String getEmail() {
        // Only the email is trimmed; the other getters return the field text as typed, surrounding
        // spaces included.
        return tilEmail.getEditText().getText().toString().trim();
    }

    @Override
    public String getWorkPosition() {
        return tilWorkPosition.getEditText().getText().toString();
    }

    @Override
    public String getCompany() {
        return tilCompany.getEditText().getText().toString();
    }

    /**
     * Sector code from the sector picker under request 14; it is 0 until one is chosen.
     */
    private int opcSector = 0;

    @Override
    public int getSector() {
        return opcSector;
    }

    @Override
    public String getAddress() {
        return tilAddress.getEditText().getText().toString();
    }

    @Override
    public LatLng getLocation() {
        return this.location;
    }


    @Override
    public String getCountryCode() {
        // Removes every "+" so the presenter gets bare digits; for example, "+52" becomes "52".
        return tilCountryCode.getEditText().getText().toString().replace("+", "");
    }


    @Override
    public String getWhatsApp() {
        // Reads the phone field, which the presenter receives as the WhatsApp number.
        return tilPhone.getEditText().getText().toString();
    }

    @Override
    public String getCompanyPhone() {
        return tilCompanyPhone.getEditText().getText().toString();
    }

    @Override
    public void setNameError(boolean isInvalid) {
        // When the field is valid, setErrorEnabled(false) removes the message and the space
        // reserved for it; a valid report never changes viewWithError.
        tilName.setErrorEnabled(isInvalid);
        if (isInvalid) {
            tilName.setError(getString(R.string.error_field_required));
            if (viewWithError == null) viewWithError = tilName.getEditText();
        }
    }

    @Override
    public void setEmailError(boolean isInvalid) {
        tilEmail.setErrorEnabled(isInvalid);
        if (isInvalid) {
            tilEmail.setError(getString(R.string.error_invalid_email));
            if (viewWithError == null) viewWithError = tilEmail.getEditText();
        }
    }

    @Override
    public void setWorkPositionError(boolean isInvalid) {
        tilWorkPosition.setErrorEnabled(isInvalid);
        if (isInvalid) {
            tilWorkPosition.setError(getString(R.string.error_field_required));
            if (viewWithError == null) viewWithError = tilWorkPosition.getEditText();
        }
    }

    @Override
    public void setSectorError(boolean isInvalid) {
        tilSector.setErrorEnabled(isInvalid);
        if (isInvalid) {
            tilSector.setError(getString(R.string.error_field_required));
            if (viewWithError == null) viewWithError = tilSector.getEditText();
        }
    }

    @Override
    public void setCompanyError(boolean isInvalid) {
        tilCompany.setErrorEnabled(isInvalid);
        if (isInvalid) {
            tilCompany.setError(getString(R.string.error_field_required));
            if (viewWithError == null) viewWithError = tilCompany.getEditText();
        }
    }

    @Override
    public Context getContext() {
        // Returns the application context rather than the activity, so the presenter and the Utils
        // calls get an object that outlives this screen.
        return getApplicationContext();
    }

    @Override
    public void onError(int messageRes) {
        // The positive button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(messageRes))
                .setPositiveButton(android.R.string.yes, null)
                .show();
    }

    @Override
    public void showProgress(boolean show, int messageId) {
        if (show) {
            // The message is replaced only when the resource resolves. The dialog was made
            // non-cancelable, so only a call with show set to false closes it.
            if (getString(messageId) != null) progressDialog.setMessage(getString(messageId));
            progressDialog.show();
        } else progressDialog.dismiss();
    }

    @Override
    public void showCreatedBCardSuccess() {
        new android.support.v7.app.AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.created_bcad_successful)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Marks success before leaving so onBackPressed passes RESULT_OK to the
                        // caller; the dialog cannot be cancelled, so this button is the only way
                        // out.
                        resultActivity = RESULT_OK;
                        onBackPressed();
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void showCreatedBCardFailed() {
        new android.support.v7.app.AlertDialog.Builder(this).setCancelable(false)
                .setMessage(R.string.create_bcad_failed)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Retry goes through onClick, which clears viewWithError and runs the
                        // presenter's validation again from the start.
                        btnCreateBCard.callOnClick();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }


    @Override
    public void onClick(View view) {
        // The picker cases match the ids of the inner EditTexts, because those views, not their
        // layouts, got this listener. Request codes 13, 5555 and 14 are the ones onActivityResult
        // handles.
        switch (view.getId()) {
            case R.id.SignUp_btnCreateBusinessCard:
                viewWithError = null;
                presenter.validateCardInfo();
                break;
            case R.id.SignUp_etSelectCountry:
                startActivityForResult(new Intent(this, SelectCountryCodeActivity.class), 13);
                break;
            case R.id.SignUp_etAddressCompany:
                startActivityForResult(new Intent(this, LocateAddressOnMapActivity.class), 5555);
                break;
            case R.id.SignUp_etSector:
                startActivityForResult(new Intent(this, SelectSectorActivity.class), 14);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResult(resultActivity);
        super.onBackPressed();
    }

    /**
     * Keeps the country code field prefixed with "+" and updates the selected country to match it
     *
     * @see TextWatcher
     */
    private class MultipleEditTextWatcher implements TextWatcher {


        /**
         * The field this watcher belongs to; its id decides whether afterTextChanged does
         * anything.
         */
        private EditText view;

        MultipleEditTextWatcher(EditText view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (view.getId() == R.id.SignUp_etCountryCode) {
                if (!editable.toString().startsWith("+")) {
                    view.setText("+");
                    // Puts the caret after "+" so the next typed digit follows it. The change to
                    // "+" has already run this method, so the old text is not read on.
                    Selection.setSelection(view.getText(), view.getText().length());
                    return;
                }

                // For "+52" the key is "52". A key missing from the map shows the invalid code
                // message, and a lone "+" leaves an empty key, which shows the select country
                // prompt.
                String countryCode = editable.toString().replace("+", "");
                if (!TextUtils.isEmpty(countryCode)) {
                    String countryName = codeAndCountry.get(countryCode);
                    if (!TextUtils.isEmpty(countryName)) {
                        tilSelectCountry.getEditText().setText(countryName);
                    } else tilSelectCountry.getEditText().setText(R.string.error_invalid_country_code);
                } else tilSelectCountry.getEditText().setText(R.string.select_country);
            }
        }
    }

}
