// Stand-in for the Places SDK's client (stubs/): answers autocomplete from stub_addresses.tsv.
package com.google.android.libraries.places.api;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class AddressListPlacesClient implements PlacesClient {

    private static final String ADDRESSES = "stub_addresses.tsv";

    private static List<Address> addresses;

    /**
     * Predictions are the listed addresses whose full text contains the query, or every word of
     * it (ignoring case), that lie inside the location bias and match the country, if those are
     * set. A blank query gives none. The task is already complete; its listeners run on the main
     * looper.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
            FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String query = request.getQuery() == null ? ""
                : request.getQuery().trim().toLowerCase(Locale.ROOT);
        if (!query.isEmpty()) {
            for (Address address : addresses()) {
                if (matches(address, query, request)) {
                    predictions.add(new AutocompletePrediction(address.primaryText, address.secondaryText));
                }
            }
        }
        return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
    }

    private static boolean matches(Address address, String query, FindAutocompletePredictionsRequest request) {
        String country = request.getCountry();
        if (country != null && !country.equalsIgnoreCase(address.country)) {
            return false;
        }
        // The location bias works here as a hard filter that drops every address outside the box,
        // unlike the Places SDK, where a location bias only favours results inside it and can
        // still return others.
        RectangularBounds bounds = request.getLocationBias();
        if (bounds != null) {
            LatLng sw = bounds.getSouthwest();
            LatLng ne = bounds.getNortheast();
            if (address.latitude < sw.latitude || address.latitude > ne.latitude
                    || address.longitude < sw.longitude || address.longitude > ne.longitude) {
                return false;
            }
        }
        String fullText = (address.primaryText + ", " + address.secondaryText).toLowerCase(Locale.ROOT);
        if (fullText.contains(query)) {
            return true;
        }
        for (String word : query.split("[\\s,]+")) {
            if (!word.isEmpty() && !fullText.contains(word)) {
                return false;
            }
        }
        return true;
    }

    private static synchronized List<Address> addresses() {
        if (addresses == null) {
            addresses = load();
        }
        return addresses;
    }

    /**
     * Reads the list through this class's loader, UTF-8, one address a line, TAB-separated:
     * primaryText, secondaryText, country code, latitude, longitude. Lines starting with '#' and
     * blank lines are skipped.
     */
    private static List<Address> load() {
        List<Address> out = new ArrayList<>();
        InputStream in = AddressListPlacesClient.class.getClassLoader().getResourceAsStream(ADDRESSES);
        if (in == null) {
            throw new IllegalStateException(ADDRESSES + " not found on the class path");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] columns = line.split("\t");
                if (columns.length < 5) {
                    throw new IllegalStateException("Bad line in " + ADDRESSES + ": " + line);
                }
                out.add(new Address(columns[0], columns[1], columns[2],
                        Double.parseDouble(columns[3]), Double.parseDouble(columns[4])));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    private static final class Address {
        final String primaryText;
        final String secondaryText;
        final String country;
        final double latitude;
        final double longitude;

        Address(String primaryText, String secondaryText, String country, double latitude, double longitude) {
            this.primaryText = primaryText;
            this.secondaryText = secondaryText;
            this.country = country;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }
}
