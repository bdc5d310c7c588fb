/*
 * Geocodes an address through the Maps service built by API.createService. onCreate reads the
 * optional starting location, wires the views, builds the service and, on a fresh start with a
 * location, runs a reverse lookup. The search button or the keyboard search action runs a forward
 * lookup instead. Both lookups go through request, which keeps the processor and, for a forward
 * search, the location; updateView then opens AddressComponentsDialogFragment. The dialog's
 * positive click returns the location together with the address the dialog joined.
 */
package com.zalvomex.businesscard.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.R;
import com.zalvomex.businesscard.core.GeocoderResponseProcessor;
import com.zalvomex.businesscard.interfaces.Locate;
import com.zalvomex.businesscard.services.API;
import com.zalvomex.businesscard.services.NetworkConnectionInterceptor;
import com.zalvomex.businesscard.services.interfaces.CommunicationChannelService;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Address picker without a drawn map: the typed address (or the "PropertyLocationObject" LatLng
 * it was opened with) is geocoded, AddressComponentsDialogFragment confirms its parts, and the
 * screen returns RESULT_OK with "GeocoderApiResponseObject" (LatLng) and "AddressComponentsObject"
 * (the joined address).
 */
public class LocateAddressOnMapActivity extends AppCompatActivity implements Locate.ViewLocate,
        AddressComponentsDialogFragment.AddressComponentsDialogListener {

    private EditText etAddress;
    private View progress;
    private TextView tvMessage;
    /**
     * Created by setUpController, which onCreate calls before any lookup can start.
     */
    private CommunicationChannelService.Maps service;
    // Location of the last geocoded address; returned on confirmation
    private LatLng location;
    /**
     * Last successful result; updateView reads its address components.
     */
    private GeocoderResponseProcessor processor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locate_address_on_map);
        // The order matters: location must be parsed before the check below, and the views and the
        // service must exist before request uses them.
        parseBundle(getIntent().getExtras());
        setUpView();
        setUpController();
        // A saved state means the screen was recreated, so the lookup is not repeated.
        if (location != null && savedInstanceState == null) {
            // The location is sent as "lat,lng"; for example, 10.5 and -20.25 become
            // "10.5,-20.25".
            request(service.getAddressFromLocation(location.latitude + "," + location.longitude,
                    getString(R.string.google_maps_key)), false);
        }
    }

    @Override
    public void parseBundle(Bundle arguments) {
        // Missing extras or a missing key leave location null, so no reverse lookup runs.
        if (arguments != null) location = arguments.getParcelable("PropertyLocationObject");
    }

    @Override
    public void setUpView() {
        setTitle(R.string.title_locate_address);
        etAddress = findViewById(R.id.LocateAddress_etAddress);
        progress = findViewById(R.id.LocateAddress_progress);
        tvMessage = findViewById(R.id.LocateAddress_tvMessage);

        findViewById(R.id.LocateAddress_btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getLocationFromApi();
            }
        });
        etAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions return false, so the keyboard handles them as usual.
                if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
                getLocationFromApi();
                return true;
            }
        });
    }

    @Override
    public void setUpController() {
        service = API.createService(CommunicationChannelService.Maps.class, getApplicationContext());
    }

    @Override
    public void getLocationFromApi() {
        // Trimmed first, so input made only of spaces counts as empty, shows a field error and
        // sends nothing.
        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            etAddress.setError(getString(R.string.error_field_required));
            return;
        }
        request(service.getLocationFromAddress(address, getString(R.string.google_maps_key)), true);
    }

    /**
     * Runs a geocoding call; a found address opens the confirmation dialog through updateView.
     * A forward search takes the result's location, a reverse one keeps the given location.
     */
    private void request(Call<ResponseBody> call, final boolean takeLocation) {
        // Clears the message of the previous lookup while the new one runs.
        tvMessage.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                progress.setVisibility(View.GONE);
                GeocoderResponseProcessor result = null;
                try {
                    // The body is read once as a string. A non-2xx response, a null body or a
                    // failed read all leave result null and end in the not-found message.
                    if (response.isSuccessful() && response.body() != null)
                        result = new GeocoderResponseProcessor(response.body().string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A result without address components is also treated as not found, so processor
                // only ever holds a usable result.
                if (result == null || result.getAddressComponents() == null) {
                    showMessage(R.string.locate_address_not_found);
                    return;
                }
                processor = result;
                // A reverse lookup keeps the location the screen was opened with rather than the
                // one the response returns.
                if (takeLocation) location = result.getLocation();
                updateView();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progress.setVisibility(View.GONE);
                // No connectivity gets its own message; any other failure shows the generic
                // communication error.
                showMessage(t instanceof NetworkConnectionInterceptor.NoConnectivityException
                        ? R.string.internet_connection_unavailable
                        : R.string.message_dialog_error_communication);
            }
        });
    }

    private void showMessage(int messageRes) {
        tvMessage.setText(messageRes);
        tvMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateView() {
        // Showing a DialogFragment after the state has been saved throws IllegalStateException,
        // and the callback can arrive after the screen is stopped or finishing.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) return;
        Bundle arguments = new Bundle();
        arguments.putSerializable("AddressComponentsObject", processor.getAddressComponents());
        AddressComponentsDialogFragment.newInstance(arguments)
                .show(getSupportFragmentManager(), "AddressComponentsDialogFragment");
    }

    @Override
    public void onDialogPositiveClick(String address) {
        Intent result = new Intent();
        // Location of the latest lookup, sent with the address text the dialog built from the
        // components.
        result.putExtra("GeocoderApiResponseObject", location);
        result.putExtra("AddressComponentsObject", address);
        setResult(RESULT_OK, result);
        finish();
    }
}
