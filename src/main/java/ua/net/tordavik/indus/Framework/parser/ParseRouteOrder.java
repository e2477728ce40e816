/*
 * Turns a reply carrying one or more encoded polylines into a single list of LatLng points. Each
 * results item's points string is decoded with ParseRoute.decodePolyLine, and the decoded points
 * are appended in order.
 */
package ua.net.tordavik.indus.Framework.parser;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseRouteOrder {
    public ArrayList<LatLng> parse(String response) {

        // Null or empty input gives null. Any other outcome, including a non-success status or a
        // missing results key, gives a list, possibly empty.
        if (response == null || response.length() == 0) return null;

        ArrayList<LatLng> result = new ArrayList<>();

        Log.d("@@@", response);
        try {
            JSONObject rootObject = new JSONObject(response);
            if (rootObject.has("status") && rootObject.getString("status").equals("success"))
            {
                if (rootObject.has("results")) {
                    // "results" may be a single object or an array
                    JSONArray resultsArray = null;
                    Object dataObject = rootObject.get("results");
                    if (dataObject instanceof JSONArray) {
                        resultsArray = (JSONArray) dataObject;
                    } else if (dataObject instanceof JSONObject) {
                        resultsArray = new JSONArray();
                        resultsArray.put((JSONObject) dataObject);
                    }

                    if (resultsArray != null) {
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject jsonObject = resultsArray.getJSONObject(i);
                            String polyline_str = jsonObject.getString("points");
                            result.addAll(ParseRoute.decodePolyLine(polyline_str));
                        }
                    }
                    return result;
                }
            }
        } catch (Exception e) {
            // After an exception the list still holds the points decoded before it, so a malformed
            // later item yields a partial path.
            e.printStackTrace();
        }

        return result;
    }
}
