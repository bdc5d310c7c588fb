/*
 * Drives each picker screen on its own. Text typed into the search field filters the list, the
 * no-results view follows whether anything matches, and clicking the single remaining row finishes
 * the activity with the choice in its result intent. The address picker instead searches on a
 * button press, shows a confirmation dialog with the address split into fields, and returns a
 * LatLng and a formatted address once confirmed. It also looks up a location passed in at launch,
 * and reports a failed lookup or a missing connection in its message view.
 */
package com.zalvomex.businesscard;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.zalvomex.businesscard.view.LocateAddressOnMapActivity;
import com.zalvomex.businesscard.view.profile.SelectCountryCodeActivity;
import com.zalvomex.businesscard.view.profile.SelectSectorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The country code, sector and address pickers through their own screens. */
public class PickersTest extends AppTest {

    @Test
    public void countryCodePickerFiltersAsTypedAndReturnsTheChoice() throws Exception {
        SelectCountryCodeActivity picker = launch(SelectCountryCodeActivity.class);
        View noResults = picker.findViewById(R.id.SelectCountryCode_tvNoResults);
        RecyclerView list = picker.findViewById(R.id.SelectCountryCode_rvCountries);

        // Filtering runs from the text change itself, so setting the text is enough, and idleUntil
        // waits for the result to show.
        type(picker, R.id.SelectCountryCode_etSearch, "zzzz");
        idleUntil(() -> noResults.getVisibility() == View.VISIBLE);
        // Typed in lowercase and without the accent, the partial name still matches the accented
        // country name, so matching ignores both case and accents.
        type(picker, R.id.SelectCountryCode_etSearch, "mexi");
        idleUntil(() -> noResults.getVisibility() == View.GONE);
        View row = onlyRow(list);
        assertEquals("México", ((TextView) row.findViewById(R.id.tv_Country)).getText().toString());
        assertEquals("+52", ((TextView) row.findViewById(R.id.tv_CountryCode)).getText().toString());

        // The code comes back as an int extra, while the row shows it with a plus sign.
        row.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(52, shadowOf(picker).getResultIntent().getIntExtra("COUNTRY_CODE", 0));
    }

    @Test
    public void sectorPickerFiltersAsTypedAndReturnsTheChoice() throws Exception {
        SelectSectorActivity picker = launch(SelectSectorActivity.class);
        View noResults = picker.findViewById(R.id.SelectSector_tvNoResults);
        RecyclerView list = picker.findViewById(R.id.SelectSector_rvSectors);

        // The sequence goes from no match to a match twice, once typed with the accent and once
        // without. This shows that the no-results view hides again each time and that accents are
        // ignored either way.
        type(picker, R.id.SelectSector_etSearch, "zzzz");
        idleUntil(() -> noResults.getVisibility() == View.VISIBLE);
        type(picker, R.id.SelectSector_etSearch, "Minería");
        idleUntil(() -> noResults.getVisibility() == View.GONE);
        type(picker, R.id.SelectSector_etSearch, "zzzz");
        idleUntil(() -> noResults.getVisibility() == View.VISIBLE);
        type(picker, R.id.SelectSector_etSearch, "mineria");
        idleUntil(() -> noResults.getVisibility() == View.GONE);
        View row = onlyRow(list);
        assertEquals("Minería", ((TextView) row.findViewById(R.id.Sector_tvSectorName)).getText().toString());

        row.performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Minería", result.getStringExtra("SECTOR"));
        // The sector's code travels in the result together with its name.
        assertEquals(21, result.getIntExtra("SECTOR_CODE", 0));
    }

    @Test
    public void addressPickerGeocodesTheTypedAddressAndReturnsTheConfirmedOne() throws Exception {
        LocateAddressOnMapActivity picker = launch(LocateAddressOnMapActivity.class);
        TextView message = picker.findViewById(R.id.LocateAddress_tvMessage);

        // An address with no match makes the message view visible with the not-found text.
        search(picker, "Zzyzx Road");
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No se encontró la dirección. Revísala e inténtalo de nuevo.", message.getText().toString());

        search(picker, "Reforma 222");
        // A match opens a confirmation dialog whose street field is filled from the lookup, and
        // the dialog's positive button finishes the picker.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("Paseo de la Reforma", ((EditText) confirm.findViewById(R.id.BasicInfoFragment_etStreet)).getText().toString());
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(picker::isFinishing);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        LatLng location = result.getParcelableExtra("GeocoderApiResponseObject");
        // Coordinates are compared with a tolerance of 1e-4 degrees.
        assertEquals(19.4284, location.latitude, 1e-4);
        assertEquals(-99.1617, location.longitude, 1e-4);
        assertEquals("Paseo de la Reforma 222, Juárez, Cuauhtémoc, CDMX, México, 06600.",
                result.getStringExtra("AddressComponentsObject"));
    }

    @Test
    public void addressPickerOpenedWithALocationProposesTheNearestAddress() throws Exception {
        // Given a location in PropertyLocationObject, the picker proposes the nearest address in
        // its confirmation dialog as soon as it starts, without any search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocateAddressOnMapActivity.class)
                .putExtra("PropertyLocationObject", new LatLng(20.67, -103.34));
        launch(LocateAddressOnMapActivity.class, intent);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Avenida Hidalgo", ((EditText) ShadowDialog.getLatestDialog()
                .findViewById(R.id.BasicInfoFragment_etStreet)).getText().toString());
    }

    @Test
    public void addressPickerWithoutConnectionSaysSo() throws Exception {
        LocateAddressOnMapActivity picker = launch(LocateAddressOnMapActivity.class);
        TextView message = picker.findViewById(R.id.LocateAddress_tvMessage);
        // After going offline, the search shows the no-connection message and the picker stays
        // open.
        goOffline();
        search(picker, "Reforma 222");
        idleUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No hay conexión a internet", message.getText().toString());
        assertFalse(picker.isFinishing());
    }

    /**
     * setText fires the field's text watchers, which is what drives the pickers' filtering.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void search(Activity picker, String address) {
        // Types the address, then presses the search button, which starts the lookup in the
        // address picker.
        type(picker, R.id.LocateAddress_etAddress, address);
        picker.findViewById(R.id.LocateAddress_btnSearch).performClick();
    }

    /** Lays the list out and returns its row, checking it is the only one. */
    private static View onlyRow(RecyclerView list) {
        // The single-item check comes first. Measuring at an exact 1080 by 1920 and laying out
        // makes the RecyclerView create its row, so child 0 is that row rather than null.
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }
}
