/*
 * Reads a directions reply into a Route and decodes encoded polylines into map points. parse walks
 * every route, every leg and every step. It sums the legs' duration and distance values, takes
 * start_address from each route's first leg and end_address from its last, and keeps each step's
 * encoded polyline string unchanged. decodePolyLine turns such a string into LatLng points and is
 * also called by ParseRouteOrder. buildAddress formats a geocoder Address as short text.
 */
package ua.net.tordavik.indus.Framework.parser;

import android.location.Address;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseRoute {
    public final Route parse(String jsonData) {
        JSONObject jsonObject;
        Route result = new Route();

        try {
            jsonObject = new JSONObject(jsonData);

            // A status other than "OK" gives null. A JSONException anywhere below is swallowed and
            // returns the Route filled so far, so callers must handle both outcomes.
            if (!jsonObject.getString("status").equals("OK")) return null;

            Log.d("@@@", jsonData);

            JSONArray array = jsonObject.getJSONArray("routes");

            for (int i = 0; i < array.length(); i++) {
                JSONObject routes = array.getJSONObject(i);
                JSONArray legs = routes.getJSONArray("legs");
                for (int j = 0; j < legs.length(); j++) {
                    JSONObject object = legs.getJSONObject(j);
                    // With several routes, each later route overwrites the addresses, while
                    // duration and distance keep adding across all of them.
                    if (j == 0) {
                        result.start_address = object.getString("start_address");
                    }

                    if (j == legs.length() - 1) {
                        result.end_address = object.getString("end_address");
                    }

                    JSONObject duration = object.getJSONObject("duration");
                    result.duration += duration.getInt("value");

                    JSONObject distance = object.getJSONObject("distance");
                    result.distance += distance.getInt("value");

                    JSONArray steps = object.getJSONArray("steps");
                    for (int k = 0; k < steps.length(); k++) {
                        JSONObject step = (JSONObject) steps.get(k);
                        JSONObject polyline = (JSONObject) step.get("polyline");
                        String polyline_str = polyline.getString("points");
                        result.points.add(polyline_str) ;

                        Log.d("@@@", polyline_str);
                    }
                }
            }
        } catch (JSONException e) {
        }

        return result;
    }

    /**
     * This is an inner, non-static class, so it can only be created through a ParseRoute instance.
     * points holds encoded strings, one per step, not decoded coordinates.
     */
    public class Route {
        public List<String> points = new ArrayList<>();

        public int distance = 0;
        public int duration = 0;
        public String start_address = "";
        public String end_address = "";

        public double start_latitude;
        public double start_longitude;
        public double end_latitude;
        public double end_longitude;
    }

    /**
     * Each value is stored as a delta from the previous point, in 5-bit chunks. A character minus
     * 63 gives a chunk, bit 0x20 says another chunk follows, and the low bit of the joined number
     * marks a negative value. For example, '@' gives 1, which is odd, so ~(1>>1) = -1. 'A' gives
     * 2, which is even, so the value is +1, or 0.00001 degrees after the 1E5 scale.
     */
    public static List<LatLng> decodePolyLine(final String poly) {
        int len = poly.length();
        int index = 0;
        List<LatLng> decoded = new ArrayList<>();
        int lat = 0;
        int lng = 0;

        // Each pass reads one latitude delta and then one longitude delta. Input whose last value
        // is cut short makes charAt throw StringIndexOutOfBoundsException.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // lat and lng accumulate, so each point is the running sum of all deltas so far.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = poly.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            decoded.add(new LatLng(lat / 1E5, lng / 1E5));
        }

        return decoded;
    }

    /**
     * Joins thoroughfare and feature name with ", ", skipping null parts. With both null the
     * result is an empty string.
     */
    public static String buildAddress(Address address) {
        List<String> addressArr = new ArrayList<>();
        if (address.getThoroughfare() != null) {
            addressArr.add(address.getThoroughfare());
        }

        if (address.getFeatureName() != null) {
            addressArr.add(address.getFeatureName());
        }

        return TextUtils.join(", ", addressArr);
    }
}
