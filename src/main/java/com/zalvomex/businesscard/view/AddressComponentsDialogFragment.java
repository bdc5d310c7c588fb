/*
 * A dialog that shows an editable address form, prefilled from a GeocoderAddressComponents passed
 * in its arguments. newInstance stores the arguments, and onAttach binds the host activity as
 * listener. onCreateDialog reads the arguments and inflates the form, then fillView binds the
 * fields and prefills them. The IME Next key walks focus through the fields. Pressing Yes joins
 * the fields into one address string and passes it to the host's onDialogPositiveClick.
 */
package com.zalvomex.businesscard.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.GeocoderAddressComponents;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressComponentsDialogFragment extends DialogFragment
        implements TextView.OnEditorActionListener, View.OnClickListener {

    /**
     * Set in onAttach; it must be non-null by the time the Yes button runs
     * getAddressComponentsFromView.
     */
    AddressComponentsDialogListener mListener;
    private GeocoderAddressComponents addressComponents;
    private EditText etCountry, etZipCode, etState, etCity, etColony;
    private EditText etStreet, etOutNumber, etInNumber, etMz, etLt;
    /**
     * ivInfo is the only view with a click listener; each click toggles tvInfo.
     */
    private View ivInfo, tvInfo;

    /**
     * The bundle should hold the Serializable under "AddressComponentsObject". Without it, the
     * form opens empty.
     */
    public static AddressComponentsDialogFragment newInstance(Bundle arguments) {
        AddressComponentsDialogFragment fragment = new AddressComponentsDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Focus moves in a fixed order: country, zip, state, city, colony, street, out number, in
        // number, Mz, then Lt. etLt has no case, so Next there does nothing.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            switch (textView.getId()) {
                case R.id.BasicInfoFragment_etCountry:
                    etZipCode.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etZipCode:
                    etState.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etState:
                    etCity.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etCity:
                    etColony.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etColony:
                    etStreet.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etStreet:
                    etOutNumber.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etOutNumber:
                    etInNumber.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etInNumber:
                    etMz.requestFocus();
                    break;
                case R.id.BasicInfoFragment_etMz:
                    etLt.requestFocus();
                    break;
            }
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Hide the keyboard
            hideKeyboard();
        }
        // Returning true consumes every action id, so the IME's default handling never runs for
        // these fields.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (tvInfo.getVisibility() == View.GONE) {
            tvInfo.setVisibility(View.VISIBLE);
        } else {
            tvInfo.setVisibility(View.GONE);
        }
    }

    public void hideKeyboard() {
        // etLt is used only as the source of the window token, and only etLt loses focus.
        View view = etLt;
        if (view != null) {
            view.clearFocus();
            InputMethodManager imm =
                    (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // Failing the cast at attach time surfaces the error early, instead of as a
            // NullPointerException when Yes is pressed.
            mListener = (AddressComponentsDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        Bundle bundle = getArguments();
        // With no arguments, addressComponents stays null and fillView leaves every field blank.
        if (bundle != null) {
            addressComponents =
                    (GeocoderAddressComponents) bundle.getSerializable("AddressComponentsObject");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View form = inflater.inflate(R.layout.layout_address_components_dialog, null);
        // fillView runs before create, so every field is bound before a listener can fire. The
        // null negative listener still dismisses the dialog, because AlertDialog buttons dismiss
        // by default.
        builder.setView(fillView(form))
                // Add action buttons
                .setTitle(R.string.is_the_right_address)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        getAddressComponentsFromView();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.relocate, null);
        return builder.create();
    }

    /**
     * Joins the fields in the order street, numbers, Mz/Lt, colony, city, state, country, zip. For
     * example, street "Reforma", out "10", in "3", Mz "2", Lt "5", colony "Centro", city "CDMX",
     * country "México" and zip "06000" give "Reforma 10 int 3 Mz. 2 Lt. 5, Centro, CDMX, México,
     * 06000.".
     */
    private void getAddressComponentsFromView() {
        StringBuilder mAddressBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(etStreet.getText().toString())) {
            mAddressBuilder.append(etStreet.getText().toString());
        }
        String outNumber = "";
        if (!TextUtils.isEmpty(etOutNumber.getText().toString())) {
            outNumber = etOutNumber.getText().toString();
        }
        if (!TextUtils.isEmpty(etInNumber.getText().toString())) {
            outNumber += " int " + etInNumber.getText().toString();
        }
        if (!TextUtils.isEmpty(outNumber)) {
            mAddressBuilder.append(" " + outNumber);
        }
        String mzLt = "";
        if (!TextUtils.isEmpty(etMz.getText().toString())) {
            mzLt = "Mz. " + etMz.getText().toString();
        }
        if (!TextUtils.isEmpty(etLt.getText().toString())) {
            mzLt += " Lt. " + etLt.getText().toString();
        }
        if (!TextUtils.isEmpty(mzLt)) {
            mAddressBuilder.append(" " + mzLt);
        }
        // This comma is always added, so with every field empty the result is ",". With no zip
        // code, the string ends in a comma instead of a period.
        mAddressBuilder.append(",");
        if (!TextUtils.isEmpty(etColony.getText().toString())) {
            mAddressBuilder.append(" " + etColony.getText().toString() + ",");
        }
        if (!TextUtils.isEmpty(etCity.getText().toString())) {
            mAddressBuilder.append(" " + etCity.getText().toString() + ",");
        }
        if (!TextUtils.isEmpty(etState.getText().toString())) {
            mAddressBuilder.append(" " + etState.getText().toString() + ",");
        }
        if (!TextUtils.isEmpty(etCountry.getText().toString())) {
            mAddressBuilder.append(" " + etCountry.getText().toString() + ",");
        }
        if (!TextUtils.isEmpty(etZipCode.getText().toString())) {
            mAddressBuilder.append(" " + etZipCode.getText().toString() + ".");
        }
        mListener.onDialogPositiveClick(mAddressBuilder.toString());
    }

    /**
     * Every EditText gets this fragment as its editor listener, then the fields are filled from
     * addressComponents when present.
     */
    private View fillView(View view) {
        etCountry = view.findViewById(R.id.BasicInfoFragment_etCountry);
        etZipCode = view.findViewById(R.id.BasicInfoFragment_etZipCode);
        etState = view.findViewById(R.id.BasicInfoFragment_etState);
        etCity = view.findViewById(R.id.BasicInfoFragment_etCity);
        etColony = view.findViewById(R.id.BasicInfoFragment_etColony);
        etStreet = view.findViewById(R.id.BasicInfoFragment_etStreet);
        etOutNumber = view.findViewById(R.id.BasicInfoFragment_etOutNumber);
        etInNumber = view.findViewById(R.id.BasicInfoFragment_etInNumber);
        etMz = view.findViewById(R.id.BasicInfoFragment_etMz);
        etLt = view.findViewById(R.id.BasicInfoFragment_etLt);
        ivInfo = view.findViewById(R.id.BasicInfoFragment_ivInfo);
        tvInfo = view.findViewById(R.id.BasicInfoFragment_tvInfo);

        etCountry.setOnEditorActionListener(this);
        etZipCode.setOnEditorActionListener(this);
        etState.setOnEditorActionListener(this);
        etCity.setOnEditorActionListener(this);
        etColony.setOnEditorActionListener(this);
        etStreet.setOnEditorActionListener(this);
        etOutNumber.setOnEditorActionListener(this);
        etInNumber.setOnEditorActionListener(this);
        etMz.setOnEditorActionListener(this);
        etLt.setOnEditorActionListener(this);
        ivInfo.setOnClickListener(this);

        if (addressComponents != null) {
            if (!TextUtils.isEmpty(addressComponents.getRoute())) {
                etStreet.setText(addressComponents.getRoute());
            }
            String mStreetNumber = addressComponents.getStreetNumber();
            if (mStreetNumber != null) {
                // matches() needs the whole string, uppercase MZ and LT, and exactly one space.
                // For example, "MZ12 LT4" puts "MZ12" in Mz and "LT4" in Lt, prefixes kept.
                // Because \w excludes spaces, the split always yields two parts.
                Pattern mzLtPattern = Pattern.compile("(MZ\\w+) (LT\\w+)");
                Matcher mzLtMatcher = mzLtPattern.matcher(mStreetNumber);
                if (mzLtMatcher.matches()) {
                    //It is a Street number that contains Mz and Lt
                    String[] mzLtSplit = mStreetNumber.split(" ");
                    etMz.setText(mzLtSplit[0]);
                    etLt.setText(mzLtSplit[1]);
                } else if (mStreetNumber.contains("Int.")) {
                    //It is a Street number with number and interior number
                    String[] oNumberInt = mStreetNumber.split("Int.");
                    if (oNumberInt != null) {
                        etOutNumber.setText(oNumberInt[0]);
                        if (oNumberInt.length > 1) {
                            etInNumber.setText(oNumberInt[1]);
                        }
                    } else {
                        etOutNumber.setText(addressComponents.getStreetNumber());
                    }
                } else {
                    //Only a number street
                    etOutNumber.setText(addressComponents.getStreetNumber());
                }
            }
            if (!TextUtils.isEmpty(addressComponents.getSublocalityLv1())) {
                etColony.setText(addressComponents.getSublocalityLv1());
            }
            // City prefers administrative area level 2 and falls back to level 3.
            if (!TextUtils.isEmpty(addressComponents.getAdministrativeAreaLv2())) {
                etCity.setText(addressComponents.getAdministrativeAreaLv2());
            } else if (!TextUtils.isEmpty(addressComponents.getAdministrativeAreaLv3())) {
                etCity.setText(addressComponents.getAdministrativeAreaLv3());
            }
            if (!TextUtils.isEmpty(addressComponents.getAdministrativeAreaLv1())) {
                etState.setText(addressComponents.getAdministrativeAreaLv1());
            }
            if (!TextUtils.isEmpty(addressComponents.getCountry())) {
                etCountry.setText(addressComponents.getCountry());
            }
            if (!TextUtils.isEmpty(addressComponents.getPostalCode())) {
                etZipCode.setText(addressComponents.getPostalCode());
            }
        }
        return view;
    }

    /**
     * Implemented by the host activity; it receives the composed address string.
     */
    public interface AddressComponentsDialogListener {
        public void onDialogPositiveClick(String address);
    }
}
