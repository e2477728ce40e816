/*
 * Drives the main screen: it picks which page fragment fills the container, tracks the device
 * location and routes server results into the page on show. Location starts in initListeners once
 * both location permissions are held; hasPermissions asks for them. It then arrives through the
 * fused client's last fix or through myLocation, and updateLocation pushes it into the order page.
 * The latitude and longitude fields are the shared state: the constructor seeds them from
 * preferences, updateDistance measures driver orders against them, and myLocation saves them. The
 * "page" fragment tag is how setCurrentPage, updateSuccess and updateLocation find the current
 * page.
 */
package ua.net.tordavik.indus.view.activity.main;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.DbConnections;
import ua.net.tordavik.indus.Model.LocListener;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.LocationModel;
import ua.net.tordavik.indus.Model.retro.LoginModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.main.Feedback.FeedbackFragment;
import ua.net.tordavik.indus.view.activity.main.HistoryCustomer.HistoryCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.HistoryDriver.HistoryDriverFragment;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.OrdersDriver.OrdersDriverFragment;
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.ParamsDriver.ParamsDriverFragment;
import ua.net.tordavik.indus.view.activity.main.PrivacyPolicy.PrivacyPolicyFragment;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.TermsService.TermsServiceFragment;
import ua.net.tordavik.indus.view.dialog.OrdersDriverActive.OrdersDriverActiveDialog;

public class MainP extends PresenterBase<MainI.View> implements MainI.Presenter {

    /**
     * Minimum movement in metres and minimum interval in milliseconds passed to
     * requestLocationUpdates. A time of 0 means updates are limited only by the 10 m distance.
     */
    public static final int LOCATION_UPDATE_MIN_DISTANCE = 10;
    public static final int LOCATION_UPDATE_MIN_TIME = 0;
    /**
     * Provider last registered in initListeners: first the network provider, then the best enabled
     * provider when GPS or network is on.
     */
    private String geo_provider;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationManager locationManager;
    private LocListener locListener;
    private FragmentManager.FragmentLifecycleCallbacks pageCallbacks;
    /**
     * Current position in degrees. It starts from saved preferences and is overwritten by each new
     * fix.
     */
    private double latitude, longitude;

    /**
     * Restores the position that myLocation saved as floats, so a position is available before the
     * first fix. With nothing saved, both values start at 0.
     */
    public MainP() {
        SharedPreferences spref =
                PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        latitude = spref.getFloat("latitude", 0);       // 0.0
        longitude = spref.getFloat("longitude", 0);     // 0.0
    }

    @Override
    public void detachView() {
        // Location updates end with the screen.
        if (locListener != null)
            locationManager.removeUpdates(locListener);
        super.detachView();
    }

    @Override
    public void loadOrder() {
        new ApiNet().GetOrder(this);
    }

    @Override
    public void loadProfile() {
        new ApiNet().GetProfile(this);
    }

    @Override
    public void currentOrder(OrdersResultsModel ordersResultsModel) {
        int currentPage;
        Bundle bundle = null;

        if (ordersResultsModel != null) {
            currentPage = 1;
            bundle = new Bundle();
            bundle.putParcelable("ORDER_ID", ordersResultsModel);
        } else {
            currentPage = 0;
        }
        setCurrentPage(currentPage, bundle);
    }

    @Override
    public void setCurrentPage(final int page, Bundle bundle) {
        Fragment fragment = null;

        // Each call replaces the callback of the previous one, which captured its own page value.
        final FragmentManager fm = getInstance().getSupportFragmentManager();

        if (pageCallbacks != null)
            fm.unregisterFragmentLifecycleCallbacks(pageCallbacks);
        // Registered recursively (true), so child fragments' view creation also fires it. For page
        // 0, each such event pushes the stored position into the order page once its view exists,
        // even if the fix arrived earlier.
        pageCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v,
                                              Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);

                if (page == 0) {
                    updateLocation();
                }
            }
        };
        fm.registerFragmentLifecycleCallbacks(pageCallbacks, true);

        switch (page) {
            case 0:
                fragment = new OrderCustomerFragment();
                getView().tvCaption().setText(R.string.menu_create_order_label);
                break;
            case 1:
                fragment = new QueueCustomerFragment();
                getView().tvCaption().setText(R.string.menu_create_order_label);
                break;
            case 2:
                fragment = new HistoryCustomerFragment();
                getView().tvCaption().setText(R.string.menu_history_label);
                break;
            case 3:
                fragment = new ParamsCustomerFragment();
                getView().tvCaption().setText(R.string.menu_params_label);
                break;
            case 4:
                // Distances are recomputed from the stored position before the driver orders list
                // fragment is created.
                updateDistance();
                fragment = new OrdersDriverFragment();
                getView().tvCaption().setText(R.string.menu_orders_list_label);
                break;
            case 5:
                fragment = new HistoryDriverFragment();
                getView().tvCaption().setText(R.string.menu_orders_history_label);
                break;
            case 6:
                fragment = new ParamsDriverFragment();
                getView().tvCaption().setText(R.string.menu_params_label);
                break;
            case 7:
                fragment = new PrivacyPolicyFragment();
                getView().tvCaption().setText(R.string.menu_policy_label);
                break;
            case 8:
                fragment = new TermsServiceFragment();
                getView().tvCaption().setText(R.string.menu_terms_label);
                break;
            case 9:
                fragment = new FeedbackFragment();
                getView().tvCaption().setText(R.string.menu_feedback_label);
                break;
        }
        if (fragment != null) {
            // The bundle may be null, for example when currentOrder had no order.
            fragment.setArguments(bundle);

            // Replacing keeps a single "page" fragment in the container; the first call has
            // nothing to replace, so it adds.
            if (fm.findFragmentByTag("page") != null) {
                fm.beginTransaction().replace(R.id.container, fragment, "page").commit();
            } else {
                fm.beginTransaction().add(R.id.container, fragment, "page").commit();
            }
        }
    }

    /**
     * For every row of the driver orders cursor, computes the distance in km from the order's
     * coordinates to the current position and writes it back through updateDist. The cursor is
     * closed afterwards.
     */
    private void updateDistance() {
        Cursor orders = DbConnections.getInstance().getOrdersDriverList();
        for (int i = 0; i < orders.getCount(); i++) {
            long order_id = orders.getLong(orders.getColumnIndex("_id"));
            double dist = distanceInKmBetweenEarthCoordinatesLat(
                    orders.getDouble(orders.getColumnIndex("latitude")),
                    orders.getDouble(orders.getColumnIndex("longitude")),
                    latitude,
                    longitude);
            DbConnections.getInstance().updateDist(order_id, dist);
            Log.d("@@@", " " + dist);
            orders.moveToNext();
        }
        orders.close();
    }

    /**
     * Haversine distance on a sphere of radius 6371 km; dLat and dLon already hold half the angle
     * differences in radians. Example, (0,0) to (1,0): dLat = 0.0087266, dLon = 0, a = 0.0000762,
     * c = 0.0174533, result about 111.2 km.
     */
    private double distanceInKmBetweenEarthCoordinatesLat(double drv_lat, double drv_lon, double lat, double lon) {
        int earthRadiusKm = 6371;

        double dLat = (lat - drv_lat) * Math.PI / 180 / 2;
        double dLon = (lon - drv_lon) * Math.PI / 180 / 2;

        double a =
                Math.sin(dLat) * Math.sin(dLat) +
                        Math.sin(dLon) * Math.sin(dLon) *
                                Math.cos(drv_lat * Math.PI / 180) * Math.cos(lat * Math.PI / 180);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return earthRadiusKm * c;
    }

    @Override
    public void updateSuccess(long order_id, boolean open_active) {
        Fragment fragment = getInstance().getSupportFragmentManager().findFragmentByTag("page");

        if (fragment instanceof QueueCustomerFragment) {
            ((QueueCustomerFragment) fragment).updateJoinedDrivers();
        }

        if (fragment instanceof OrdersDriverFragment) {
            ((OrdersDriverFragment) fragment).updateList();

            if (open_active) {
                setCurrentPage(5, null);
                if (order_id != 0){
                    Bundle bundle = new Bundle();
                    bundle.putLong("ORDER_ID", order_id);
                    OrdersDriverActiveDialog newFragment = new OrdersDriverActiveDialog();
                    newFragment.setArguments(bundle);
                    newFragment.show(getInstance().getSupportFragmentManager(), "ordersDriverActiveDialog");
                }
            }
        }
    }

    @Override
    public boolean hasPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int REQUEST_ALL_PERMISSIONS_CODE = 1 << 15;

            List<String> params = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                params.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                params.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (!params.isEmpty()) {
                ActivityCompat.requestPermissions(getInstance(),
                        params.toArray(new String[params.size()]),
                        REQUEST_ALL_PERMISSIONS_CODE);
                return false;
            }
        }
        return true;
    }

    @Override
    public void initListeners() {
        if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            Log.d("@@@", "000000000000000000000000000");
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getInstance());
            // Both listeners are bound to the activity, so the last fix is delivered
            // asynchronously. A null location is ignored and leaves the stored position as it was.
            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(getInstance(), new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            Log.d("@@@", "init ++++++++++++++++++ 12233226565");
                            // Got last known location. In some rare situations this can be null.
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                                Log.d("@@@", "init ++++++++++++++++++ " + latitude + "   " + longitude);
                                updateLocation();
                            }
                        }
                    })
                    .addOnFailureListener(getInstance(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Log.d("@@@", "init ++++++++++++++++++ 5551515151");
                        }
                    });

            // The listener of an earlier call is removed first, so one listener gets the updates.
            if (locListener != null)
                locationManager.removeUpdates(locListener);
            locListener = new LocListener(this);
            // The network provider is registered before the enabled check, so this registration
            // stands even when that check returns early.
            geo_provider = LocationManager.NETWORK_PROVIDER;
            locationManager = (LocationManager) getInstance().getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(geo_provider,
                    LOCATION_UPDATE_MIN_TIME,
                    LOCATION_UPDATE_MIN_DISTANCE, locListener);

            // When GPS and network are both off, a dialog is shown and the best-provider
            // registration below is skipped.
            if (!checkActivationGEO())
                return;

            // Low accuracy and low power with cost allowed. Passing true to getBestProvider limits
            // the choice to enabled providers.
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_LOW);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);

            geo_provider = locationManager.getBestProvider(criteria, true);

            locationManager.requestLocationUpdates(geo_provider,
                    LOCATION_UPDATE_MIN_TIME,
                    LOCATION_UPDATE_MIN_DISTANCE, locListener);

            Log.d("@@@", "init ++++++++++++++++++ 222222222222");
        } else {
            Log.d("@@@", "******************************** error");
        }
    }

    /**
     * Acts only when the activity exists and the current "page" fragment is the order-creation
     * page; otherwise it does nothing.
     */
    private void updateLocation() {
        if (getInstance() != null) {
            Fragment fragment = getInstance().getSupportFragmentManager().findFragmentByTag("page");

            if (fragment instanceof OrderCustomerFragment) {
                ((OrderCustomerFragment) fragment).setLocation(latitude, longitude);
            }
        }
    }

    // проверяет включены ли GPS или сеть
    private boolean checkActivationGEO() {
        // An exception from isProviderEnabled counts as disabled, because each flag keeps its
        // false value.
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            /*NOP*/
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            /*NOP*/
        }

        // Returns false only when both providers are off, after showing a dialog. Its positive
        // button opens the system location settings with request code 1234; its negative button
        // just closes the dialog.
        if (!gps_enabled && !network_enabled) {
            // notify user
            AlertDialog.Builder dialog = new AlertDialog.Builder(
                    new ContextThemeWrapper(getInstance(), R.style.myDialog));
            dialog.setMessage(IntaxApp.getAppContext().getResources().getString(R.string.gps_network_not_enabled));
            dialog.setPositiveButton(IntaxApp.getAppContext().getResources().getString(R.string.open_location_settings),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            getInstance().startActivityForResult(myIntent, 1234);
                        }
                    });
            dialog.setNegativeButton(IntaxApp.getAppContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Takes a new fix: updates the shared position, refreshes the order page, and saves the fix
     * for the constructor to restore. The fix goes to the server only when the saved role is 2; an
     * unset role counts as 1.
     */
    public void myLocation(double lat, double lon) {
        this.latitude = lat;
        this.longitude = lon;

        updateLocation();

        SharedPreferences spref = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        int role = IntaxApp.getAppContext().getSharedPreferences("LOCAL", Context.MODE_PRIVATE)
                .getInt("PREFERENCES_ROLE", 1);

        LocationModel locationModel = new LocationModel();
        locationModel.latitude = lat;
        locationModel.longitude = lon;

        if (role == 2)
            new ApiNet().CarLocation(locationModel);

        SharedPreferences.Editor editor = spref.edit();
        // Stored as float because the constructor reads these values with getFloat. At these
        // magnitudes a float keeps roughly five decimal places, so 50.4501234 becomes about
        // 50.450123.
        editor.putFloat("latitude", (float) lat);
        editor.putFloat("longitude", (float) lon);
        editor.apply();
    }

    /**
     * Copies the token, profile and car fields into the static ProfileData only when status is
     * "success" and a profile is present; otherwise nothing changes.
     */
    public void profileSuccess(LoginModel response) {
        if (response.status.equals("success") &&
                response.results.profile != null) {
            ProfileData.token = response.results.token;
            ProfileData.user_id = response.results.profile.id;
            ProfileData.phone = response.results.profile.phone;
            ProfileData.first_name = response.results.profile.first_name;
            ProfileData.middle_name = response.results.profile.middle_name;
            ProfileData.last_name = response.results.profile.last_name;
            ProfileData.picture = response.results.profile.picture;
            // The expiry date must be in yyyy-MM-dd form. If parsing fails, the stack trace is
            // printed and expired keeps its previous value.
            try {
                ProfileData.expired = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(response.results.profile.access_expired);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Car fields are set only when a car is present; without one, the earlier car values
            // stay.
            if (response.results.car != null){
                ProfileData.car_model = response.results.car.model;
                ProfileData.car_number = response.results.car.number;
                ProfileData.car_color = response.results.car.color;
            }
        }
    }
}
