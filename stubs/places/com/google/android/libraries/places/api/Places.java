// Stand-in for the Places SDK's Places entry point (stubs/): a client over a local address list.
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {

    private Places() {
    }

    /**
     * The API key is not used: no server is asked.
     */
    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        // Unlike the SDK, this works without initialize first.
        return new AddressListPlacesClient();
    }
}
