package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerFragment;

/** A customer orders a car from the located pickup to a picked destination. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateOrderTest.DeviceGeocoder.class)
public class CreateOrderTest {

    /** The device's geocoder (the app makes a new one each time): the street at any point, once known, or its failure. */
    @Implements(Geocoder.class)
    public static final class DeviceGeocoder {
        /**
         * This is static because the app makes a new Geocoder for each lookup, so per-instance
         * state would be lost. The default empty list means no street is known yet.
         */
        static List<Address> street = Collections.emptyList();
        /**
         * While this is set, every lookup throws it, whatever street is set.
         */
        static IOException failure;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // The failure is checked before the street, so it wins when both are set.
            if (failure != null) {
                throw failure;
            }
            return street;
        }
    }

    /**
     * Resets both statics left over from an earlier test, then grants the location permissions
     * before the main screen starts.
     */
    @Before
    public void grantLocation() {
        DeviceGeocoder.street = Collections.emptyList();
        DeviceGeocoder.failure = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The geocoder of the tests that share it (LocationTest) works. */
    @After
    public void geocoderAnswersAgain() {
        // Only the failure is reset here, because @Before resets the street too.
        DeviceGeocoder.failure = null;
    }

    /** The device reports a fix, and its geocoder names the street there. */
    private static void locate(Activity main) {
        street("улица Ленина, 10");
        // A fix simulated before the listener is registered would reach no one, and the pickup
        // field would stay empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the main screen starts listening
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(60.933);
        fix.setLongitude(76.562);
        // The shadow LocationManager delivers this fix to the listeners the app registered.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Waits until the geocoder's street has reached the pickup field.
        AppHost.idleUntil(() -> text(main, R.id.etAddrFrom).length() > 0);
    }

    /** The geocoder names that street of Нижневартовск from now on. */
    private static void street(String street) {
        Address address = new Address(Locale.getDefault());
        // The address line carries the city, region and country after the street, but the tests
        // expect only the street in the pickup field.
        address.setAddressLine(0, street + ", Нижневартовск, Ханты-Мансийский автономный округ, Россия");
        address.setLocality("Нижневартовск");
        address.setCountryName("Россия");
        DeviceGeocoder.street = Collections.singletonList(address);
    }

    /** The customer drags the order page's map to another point. */
    private static void moveMap(Activity main) {
        // The order page is the fragment tagged "page". mMap() gives its map.
        OrderCustomerFragment page = (OrderCustomerFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("page");
        // The tests expect the pickup field to follow this move, showing whatever street the
        // geocoder now names.
        page.mMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.9575, 76.585), 18));
    }

    private static String text(Activity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    private static void order(Activity main) {
        main.findViewById(R.id.btnOrder).performClick();
        // The condition is already true, so idleUntil only runs the final idle, draining the main
        // looper once.
        AppHost.idleUntil(() -> true);
    }

    @Test
    public void pickupDestinationAndPriceMakeAnOrderAndOpenTheQueue() {
        Activity main = AppHost.signedIn("+79000000230");
        locate(main);
        assertEquals("улица Ленина, 10", text(main, R.id.etAddrFrom));
        PickDestinationTest.pickDestination(main, "Мира", 0);
        // Empties the queue of activities started for a result, and fails if any of them used
        // request code 10101.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(10101, started.requestCode);   // one picker for one tap
        }
        street("улица Северная, 48");
        moveMap(main);
        assertEquals("улица Северная, 48", text(main, R.id.etAddrFrom));
        ((EditText) main.findViewById(R.id.etPrice)).setText("250,5");
        ((EditText) main.findViewById(R.id.etAddrFromEntr)).setText("3");
        ((EditText) main.findViewById(R.id.etDescr)).setText("с ребёнком");
        order(main);

        AppHost.idleUntil(() -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("page") instanceof QueueCustomerFragment);
        BackendStub.Order sent = Backend.get().orders().get(Backend.get().orders().size() - 1);
        assertEquals(Backend.get().user("+79000000230").id, sent.userId);
        assertEquals("улица Северная, 48", sent.addrFrom);
        assertEquals("улица Мира, 62", sent.addrTo);
        assertEquals("3", sent.addrFromEntr);
        assertEquals("с ребёнком", sent.descr);
        // The price typed as "250,5" with a comma must arrive as 250.5.
        assertEquals(250.5, sent.price, 0);
        assertTrue(sent.distance > 0);
    }

    @Test
    public void emptyPickupDestinationOrPriceShowToasts() {
        // A null list stands for a geocoder with no answer, so the pickup stays empty until locate
        // sets a street.
        DeviceGeocoder.street = null;   // a device without a geocoder backend, until located
        Activity main = AppHost.signedIn("+79000000231");
        int orders = Backend.get().orders().size();
        order(main);
        // Each tap below fills one more field, so each toast names the next missing one, in the
        // order pickup, destination, price.
        assertEquals("Укажите адрес подачи", AppHost.lastToast());

        locate(main);
        order(main);
        assertEquals("Укажите адрес назначения", AppHost.lastToast());

        PickDestinationTest.pickDestination(main, "Мира", 0);
        order(main);
        assertEquals("Укажите цену", AppHost.lastToast());

        ((EditText) main.findViewById(R.id.etPrice)).setText("250");
        // After a failed lookup the pickup toast comes back, even though a pickup was set earlier.
        DeviceGeocoder.failure = new IOException("Network error");
        moveMap(main);
        order(main);
        assertEquals("Укажите адрес подачи", AppHost.lastToast());
        // None of the four refused taps may have stored an order.
        assertEquals(orders, Backend.get().orders().size());
    }

    @Test
    public void anOrderAnsweredAfterThePageReloadedIsDropped() {
        Activity main = AppHost.signedIn("+79000000232");
        locate(main);
        PickDestinationTest.pickDestination(main, "Мира", 0);
        ((EditText) main.findViewById(R.id.etPrice)).setText("250");
        int orders = Backend.get().orders().size();
        Backend.whileTheServerWaits(() -> {
            order(main);
            // a push about an order reloads the order page
            LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("REMOTE_MESSAGE").putExtra("action", "remove_order"));
            AppHost.idleUntil(() -> true);
        });
        assertEquals(orders + 1, Backend.get().orders().size());
    }
}
