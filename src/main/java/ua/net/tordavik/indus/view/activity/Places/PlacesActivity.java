/*
 * Address search screen. Each change to the text field sends an autocomplete request to the Places
 * client. That request is limited to addresses with country code RU and biased toward a fixed
 * rectangle. Each successful answer becomes a list of PlacesItem that the presenter shows through
 * a new adapter. A tapped row is returned to the caller by PlacesP. The results field links each
 * request to its answer. Places.initialize must run before createClient, and both run in onCreate
 * after the text listener is registered.
 */
package ua.net.tordavik.indus.view.activity.Places;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;

import ua.net.tordavik.indus.Base.StyleActivity;
import ua.net.tordavik.indus.Model.PlacesItem;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class PlacesActivity extends StyleActivity implements
        PlacesI.View, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private PlacesI.Presenter mvpPresenter;

    private EditText    etPlace;
    private RecyclerView rvPlaces;
    private GoogleApiClient mGoogleApiClient;
    private PlacesClient placesClient;
    /**
     * Holds the list for the most recent query; the success callback compares its own list against
     * this field to tell whether its answer is current.
     */
    private ArrayList<PlacesItem> results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        initViews();
        initPresenter();
        // The Places SDK must be initialized with the key from the string resource before
        // createClient, otherwise the client cannot be built.
        Places.initialize(getApplicationContext(), getString(R.string.API_KEY));
        placesClient = Places.createClient(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // connect and disconnect run only when a client object has been assigned to
        // mGoogleApiClient.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        // Disconnects before super.onStop so the client is released while the activity is still
        // stopping.
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    private void initViews(){
        Toolbar toolbar = findViewById(ru.intax.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayoutManager lin = new LinearLayoutManager(IntaxApp.getAppContext());
        rvPlaces = findViewById(R.id.rvPlaces);
        rvPlaces.setLayoutManager(lin);
        // Declares that changing the list contents does not change the RecyclerView's own size,
        // which lets it skip a full relayout when the adapter changes.
        rvPlaces.setHasFixedSize(true);

        etPlace = findViewById(R.id.etPlace);
        etPlace.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit, including one that empties the field, starts a new request, so fast
                // typing produces several requests in flight at once.
                displayPredictiveResults(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initPresenter() {
        mvpPresenter = new PlacesP();
        mvpPresenter.attachView(this);
    }

    private void displayPredictiveResults(String query) {
        // Each query fills its own list; an answer to an older query than the latest is dropped.
        ArrayList<PlacesItem> found = results = new ArrayList<PlacesItem>();
        // Each request gets a new session token, so no two requests share a session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // The rectangle is given by its southwest and northeast corners as latitude and longitude.
        // As a location bias it favors predictions inside this area but does not exclude results
        // outside it.
        RectangularBounds bounds = RectangularBounds.newInstance(
                new LatLng(60.739572, 75.636964),
                new LatLng(61.038937, 77.159522));

        // setCountry limits results to the RU country code, and TypeFilter.ADDRESS keeps only
        // predictions that are addresses.
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setLocationBias(bounds)
                .setCountry("RU")
                .setTypeFilter(TypeFilter.ADDRESS)
                .setSessionToken(token)
                .setQuery(query)
                .build();
        // Task listeners added without an executor run on the main thread, so the RecyclerView can
        // be updated directly from the callback.
        placesClient.findAutocompletePredictions(request).
                addOnSuccessListener(response -> {
                    // Example: the user types "a", then "ab". The second call replaces results
                    // with a new list. When the answer for "a" arrives later, its found list is no
                    // longer results, so that answer returns without showing anything.
                    if (found != results)
                        return;
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        PlacesItem i = new PlacesItem();
                        // A null style argument returns the text without styling spans, so plain
                        // strings are stored.
                        i.primaryText = prediction.getPrimaryText(null).toString();
                        i.fullText = prediction.getFullText(null).toString();
                        i.secondaryText = prediction.getSecondaryText(null).toString();
                        results.add(i);
                    }
                    // Each answer builds a new adapter through the presenter instead of updating
                    // the old one.
                    mvpPresenter.showResults(rvPlaces, results);
                }).
                addOnCanceledListener(() -> {
                });
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("@@@", "11111111111111");
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.d("@@@", "22222222222222");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("@@@", "33333333333333");
    }
}
