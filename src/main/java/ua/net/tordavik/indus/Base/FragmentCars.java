/*
 * Map helper bound to an activity that polls car locations every ten seconds, draws the route of
 * an order, applies a night style, and replaces the car markers on each update. initCarListener or
 * createRoute stores the GoogleMap, and showCars needs it. ApiNet and GetRouteOrder are handed
 * this object. The progress dialog shown by createRoute(long, GoogleMap) is dismissed by
 * createRoute(ArrayList).
 */
package ua.net.tordavik.indus.Base;

import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ua.net.tordavik.indus.Model.Http.GetRouteOrder;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.CarLocationResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.dialog.Progress.ProgressDialogFragment;

public class FragmentCars {

    /**
     * Markers from the latest showCars call, kept so that the next call can remove them.
     */
    private ArrayList<Marker> cars;
    private AppCompatActivity activity;
    /**
     * Null until initCarListener or createRoute supplies a map; showCars does nothing while it is
     * null.
     */
    private GoogleMap map;
    /**
     * Holds at most one polling timer; it is null only before the first initCarListener call.
     */
    private Timer timer;

    public FragmentCars(AppCompatActivity activity) {
        this.activity = activity;
        this.cars = new ArrayList<>();
    }

    public AppCompatActivity getInstance(){
        return activity;
    }

    public void initCarListener(GoogleMap map){
        this.map = map;
        // Runs on the Timer's background thread, not the main thread, so the location request is
        // started from there.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                new ApiNet().CarLocation(FragmentCars.this);
            }
        };
        // A new call replaces the running timer, and the timer stops when the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        } else {
            // The observer is added only on the first call; it cancels whichever timer the field
            // holds at destroy time, so timers created by later calls are stopped too.
            activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    timer.cancel();
                }
            });
        }
        timer = new Timer();
        // A delay of 0 fetches at once, then repeats every 10000 ms for as long as this timer is
        // not cancelled.
        timer.schedule(task, 0, 10000);
    }

    public void createRoute(long orderId ,GoogleMap map){
        this.map = map;
        try {
            // The dialog is tagged so that createRoute(ArrayList) can find and dismiss it once the
            // route arrives.
            new ProgressDialogFragment().show(activity.getSupportFragmentManager(),"progressDialogFragment");
            JSONObject obj = new JSONObject();
            // The request body is a single field, for example {"order_id":42} for order 42.
            obj.put("order_id", orderId);
            new GetRouteOrder(this, obj).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the route as a polyline, with a start marker on the first point and a finish marker on
     * the last; a single point gets both. Null or empty input draws nothing but still dismisses
     * the progress dialog.
     */
    public void createRoute(ArrayList<LatLng> positions) {
        if (positions != null && !positions.isEmpty()) {
            int color = ResourcesCompat.getColor(IntaxApp.getAppContext().getResources(), R.color.colorPrimary, null);
            PolylineOptions polylineOptions = new PolylineOptions();
            polylineOptions.color(color);
            // The polyline width is in screen pixels.
            polylineOptions.width(10);
            MarkerOptions mo;
            // Every point goes into the bounds so that the camera can later fit the whole route.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < positions.size(); i++) {
                LatLng latLng = positions.get(i);
                polylineOptions.add(latLng);
                builder.include(latLng);
                if (i == 0) {
                    // A zIndex of 1 draws the route markers above markers left at the default
                    // zIndex 0, such as the car markers.
                    mo = new MarkerOptions().position(latLng).zIndex(1f).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_3x));
                    map.addMarker(mo);
                }
                if (i == positions.size() - 1) {
                    mo = new MarkerOptions().position(latLng).zIndex(1f).draggable(false)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.finish));
                    map.addMarker(mo);
                }
            }
            DisplayMetrics displayMetrics = IntaxApp.getAppContext().getResources().getDisplayMetrics();

            Log.d("@@@", ""+displayMetrics.widthPixels);
            // A padding of 120 pixels keeps the route and its end markers away from the screen
            // edges.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 120);
            map.addPolyline(polylineOptions);
            map.moveCamera(cu);
        }
        // The dialog is looked up by the tag used in createRoute(long, GoogleMap); if it was never
        // shown, nothing is dismissed.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("progressDialogFragment");
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
    }

    public void initNight(GoogleMap googleMap) {
        // The flag comes from default shared preferences; when it is missing it reads as false,
        // which leaves the map style unchanged.
        boolean NIGHT = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext())
                .getBoolean("PREFERENCES_NIGHT", false);
        if (NIGHT) {
            // A missing raw style resource is ignored, and the default map style stays.
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                googleMap
                        .setMapStyle(MapStyleOptions.loadRawResourceStyle(IntaxApp.getAppContext(),
                                R.raw.style_json));

            } catch (Resources.NotFoundException e) { }
        }
    }

    /**
     * Does nothing until initCarListener or createRoute has stored a map. Old markers are removed
     * first, so each call shows exactly the given cars.
     */
    public void showCars(CarLocationResultsModel[] cars) {
        if(map == null)
            return;
        for (Marker m : this.cars) {
           m.remove();
        }
        this.cars.clear();
        // Each car becomes one marker at its latitude and longitude, rotated clockwise by its
        // angle in degrees.
        for (int i = 0; i < cars.length; i++) {
            CarLocationResultsModel c = cars[i];
            double latitude = c.latitude;
            double longitude = c.longitude;
            double rotate = c.angle;
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(latitude, longitude))
                    .draggable(false)
                    .rotation((float) rotate)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.car_3x));
            // The returned Marker is kept so that the next update can remove it.
            Marker m = map.addMarker(markerOptions);
            this.cars.add(m);
        }
    }

}
