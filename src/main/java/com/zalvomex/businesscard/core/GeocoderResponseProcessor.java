/*
 * Parses a geocoding JSON response, keeping only the first result's address parts and coordinates.
 */
package com.zalvomex.businesscard.core;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderResponseProcessor implements Serializable {


    GeocoderAddressComponents addressComponents;
    Double lat, lng;

    public GeocoderResponseProcessor(String response) {

        // Stays null, along with lat and lng, unless status is OK and parsing reaches the
        // components. An empty results array throws at index 0 and is caught below.
        addressComponents = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.get("status").equals("OK")) {
                JSONArray results = (JSONArray) jsonObject.get("results");
                JSONObject resultObj = results.getJSONObject(0);
                JSONArray address_components = resultObj.getJSONArray("address_components");
                JSONObject geometryObj = resultObj.getJSONObject("geometry");

                addressComponents = new GeocoderAddressComponents(address_components);
                lat = geometryObj.getJSONObject("location").getDouble("lat");
                lng = geometryObj.getJSONObject("location").getDouble("lng");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public GeocoderAddressComponents getAddressComponents() {
        return addressComponents;
    }

    public LatLng getLocation() {
        // Unboxing a null lat or lng throws NullPointerException, so this works only after a
        // response that parsed fully.
        return new LatLng(lat, lng);
    }
}
