/*
 * Flattens the address_components array of one geocoding JSON result into a string field per
 * address part. The constructor walks the array once and, for each entry, routes its long_name
 * into the first field whose type test matches, so a later entry of the same kind overwrites an
 * earlier one. Fields with no matching entry stay null. Sublocality levels 2 to 5 and
 * administrative levels 4 and 5 are filled only through their setters.
 */
package com.zalvomex.businesscard.core;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocoderAddressComponents implements Serializable {

    String streetNumber;
    /**
     * Holds a street_number value containing MZ, so a result with two street_number entries can
     * fill both street number fields.
     */
    String streetNumber2;
    String route;
    String sublocalityLv1;
    String sublocalityLv2;
    String sublocalityLv3;
    String sublocalityLv4;
    String sublocalityLv5;
    String locality;
    String administrativeAreaLv1;
    String administrativeAreaLv2;
    String administrativeAreaLv3;
    String administrativeAreaLv4;
    String administrativeAreaLv5;
    String country;
    String postalCode;

    public GeocoderAddressComponents(JSONArray results) {

        // An empty array leaves every field null.
        for (int i = 0; i < results.length(); i++) {
            try {
                JSONObject result = results.getJSONObject(i);
                // The types array is read as its JSON text, so contains matches substrings of any
                // listed type; locality is matched with its quotes so sublocality types miss it.
                String type = result.getString("types");
                // A missing types or long_name key throws JSONException, which is caught below so
                // that only this entry is skipped.
                String value = result.getString("long_name");

                // The branches are tried in order and only the first match assigns, so an entry
                // whose types include both street_number and route fills only a street number
                // field. Premise entries share the route field with route entries, and sublocality
                // levels below 1 match no branch and are dropped. The administrative levels can be
                // tested in any order because no level name contains another, while country is
                // reached only when none of the earlier names appears. Example: types ["route"]
                // with long_name Main St sets route.
                if (type.contains("street_number")) {
                    // The MZ test is case-sensitive, so a value containing mz lands in
                    // streetNumber.
                    if (value.contains("MZ"))
                        streetNumber2 = value;
                    else
                        streetNumber = value;
                } else if (type.contains("route") || type.contains("premise"))
                    route = value;
                else if (type.contains("sublocality_level_1"))
                    sublocalityLv1 = value;
                else if (type.contains("\"locality\""))
                    locality = value;
                else if (type.contains("administrative_area_level_3"))
                    administrativeAreaLv3 = value;
                else if (type.contains("administrative_area_level_2"))
                    administrativeAreaLv2 = value;
                else if (type.contains("administrative_area_level_1"))
                    administrativeAreaLv1 = value;
                else if (type.contains("country"))
                    country = value;
                else if (type.contains("postal_code"))
                    postalCode = value;

            } catch (JSONException e) {
                // Failures are only printed, and the loop goes on with the next entry.
                e.printStackTrace();
            }

        }
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getRoute() {
        return route;
    }

    public String getSublocalityLv1() {
        return sublocalityLv1;
    }

    public String getSublocalityLv2() {
        return sublocalityLv2;
    }

    public String getSublocalityLv3() {
        return sublocalityLv3;
    }

    public String getSublocalityLv4() {
        return sublocalityLv4;
    }

    public String getSublocalityLv5() {
        return sublocalityLv5;
    }

    public String getLocality() {
        return locality;
    }

    public String getAdministrativeAreaLv1() {
        return administrativeAreaLv1;
    }

    public String getAdministrativeAreaLv2() {
        return administrativeAreaLv2;
    }

    public String getAdministrativeAreaLv3() {
        return administrativeAreaLv3;
    }

    public String getAdministrativeAreaLv4() {
        return administrativeAreaLv4;
    }

    public String getAdministrativeAreaLv5() {
        return administrativeAreaLv5;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCountry() {
        return country;
    }

    public void setAdministrativeAreaLv1(String administrativeAreaLv1) {
        this.administrativeAreaLv1 = administrativeAreaLv1;
    }

    public void setAdministrativeAreaLv2(String administrativeAreaLv2) {
        this.administrativeAreaLv2 = administrativeAreaLv2;
    }

    public void setAdministrativeAreaLv3(String administrativeAreaLv3) {
        this.administrativeAreaLv3 = administrativeAreaLv3;
    }

    public void setAdministrativeAreaLv4(String administrativeAreaLv4) {
        this.administrativeAreaLv4 = administrativeAreaLv4;
    }

    public void setAdministrativeAreaLv5(String administrativeAreaLv5) {
        this.administrativeAreaLv5 = administrativeAreaLv5;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setStreetNumber(String streetNumber) {
        this.streetNumber = streetNumber;
    }

    public void setSublocalityLv1(String sublocalityLv1) {
        this.sublocalityLv1 = sublocalityLv1;
    }

    public void setSublocalityLv2(String sublocalityLv2) {
        this.sublocalityLv2 = sublocalityLv2;
    }

    public void setSublocalityLv3(String sublocalityLv3) {
        this.sublocalityLv3 = sublocalityLv3;
    }

    public void setSublocalityLv4(String sublocalityLv4) {
        this.sublocalityLv4 = sublocalityLv4;
    }

    public void setSublocalityLv5(String sublocalityLv5) {
        this.sublocalityLv5 = sublocalityLv5;
    }

    public String getStreetNumber2() {
        return streetNumber2;
    }

    public void setStreetNumber2(String streetNumber2) {
        this.streetNumber2 = streetNumber2;
    }
}
