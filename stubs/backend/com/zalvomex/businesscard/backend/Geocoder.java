// Stands in for the Google geocoding API (maps/api/geocode/json) that the app calls for addresses.
package com.zalvomex.businesscard.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;

/**
 * Answers address and latlng look-ups in Google's JSON shape from the small address table
 * addresses.json shipped next to this class: an address gives the entries that match most of its
 * words, a latlng the nearest entry.
 */
class Geocoder {

    /** Component keys of the table and the Google types each one is given. */
    private static final String[][] TYPES = {
            {"street_number", "[\"street_number\"]"},
            {"route", "[\"route\"]"},
            {"sublocality", "[\"political\",\"sublocality\",\"sublocality_level_1\"]"},
            {"locality", "[\"locality\",\"political\"]"},
            {"municipality", "[\"administrative_area_level_2\",\"political\"]"},
            {"state", "[\"administrative_area_level_1\",\"political\"]"},
            {"country", "[\"country\",\"political\"]"},
            {"postal_code", "[\"postal_code\"]"}};

    private final JsonArray table;

    Geocoder() {
        try (InputStream in = Geocoder.class.getResourceAsStream("addresses.json")) {
            table = new JsonParser().parse(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonObject geocode(String address, String latlng) {
        JsonArray results = new JsonArray();
        if (latlng != null) {
            String[] parts = latlng.split(",");
            double lat = Double.parseDouble(parts[0].trim()), lng = Double.parseDouble(parts[1].trim());
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement element : table) {
                JsonObject entry = element.getAsJsonObject();
                double dLat = entry.get("lat").getAsDouble() - lat;
                double dLng = (entry.get("lng").getAsDouble() - lng) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLng * dLng < best) {
                    best = dLat * dLat + dLng * dLng;
                    nearest = entry;
                }
            }
            // A latlng look-up gives at most one result here, the nearest table entry, whereas
            // Google returns several results of differing types for a point.
            if (nearest != null) results.add(result(nearest));
        } else if (address != null) {
            String[] words = normalize(address).split("[^a-z0-9]+");
            for (int wanted = words.length; wanted > 0 && results.size() == 0; wanted--) {
                for (JsonElement element : table) {
                    if (matches(normalize(text(element.getAsJsonObject())), words) == wanted)
                        results.add(result(element.getAsJsonObject()));
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("results", results);
        answer.addProperty("status", latlng == null && address == null ? "INVALID_REQUEST"
                : results.size() == 0 ? "ZERO_RESULTS" : "OK");
        return answer;
    }

    private static int matches(String text, String[] words) {
        int count = 0;
        for (String word : words) if (!word.isEmpty() && (" " + text + " ").contains(" " + word + " ")) count++;
        return count;
    }

    private static JsonObject result(JsonObject entry) {
        JsonArray components = new JsonArray();
        for (String[] type : TYPES) {
            if (!entry.has(type[0])) continue;
            JsonObject component = new JsonObject();
            component.addProperty("long_name", entry.get(type[0]).getAsString());
            // short_name repeats long_name in this stub, whereas Google often gives a shorter
            // form, such as a two-letter country code.
            component.addProperty("short_name", entry.get(type[0]).getAsString());
            component.add("types", new JsonParser().parse(type[1]));
            components.add(component);
        }
        JsonObject location = new JsonObject();
        location.add("lat", entry.get("lat"));
        location.add("lng", entry.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // Every result is marked ROOFTOP and, below, street_address, whatever the entry holds;
        // Google sets these per result, for example APPROXIMATE or locality for a broader match.
        geometry.addProperty("location_type", "ROOFTOP");
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", formatted(entry));
        result.add("geometry", geometry);
        result.add("types", new JsonParser().parse("[\"street_address\"]"));
        return result;
    }

    /** Like "Av. Juárez 2, Centro, 06000 Ciudad de México, CDMX, México". */
    private static String formatted(JsonObject e) {
        return (get(e, "route") + " " + get(e, "street_number")).trim() + ", " + get(e, "sublocality") + ", "
                + (get(e, "postal_code") + " " + get(e, "locality")).trim() + ", " + get(e, "state") + ", "
                + get(e, "country");
    }

    private static String text(JsonObject entry) {
        StringBuilder text = new StringBuilder();
        for (String[] type : TYPES) text.append(get(entry, type[0])).append(' ');
        return text.toString();
    }

    private static String get(JsonObject entry, String key) {
        return entry.has(key) ? entry.get(key).getAsString() : "";
    }

    /** Lower case without accents, words separated by single spaces. */
    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase()
                .replaceAll("[^a-z0-9]+", " ").trim();
    }
}
