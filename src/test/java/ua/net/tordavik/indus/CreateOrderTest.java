package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerFragment;

/** Job 4: a customer orders a car from the located pickup to a picked destination. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateOrderTest.DeviceGeocoder.class)
public class CreateOrderTest {

    /** The device's geocoder (the app makes a new one each time): the street at any point, once known. */
    @Implements(Geocoder.class)
    public static final class DeviceGeocoder {
        static List<Address> street = Collections.emptyList();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            return street;
        }
    }

    @Before
    public void grantLocation() {
        DeviceGeocoder.street = Collections.emptyList();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The device reports a fix, and its geocoder names the street there. */
    private static void locate(Activity main) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "улица Ленина, 10, Нижневартовск, Ханты-Мансийский автономный округ, Россия");
        address.setLocality("Нижневартовск");
        address.setCountryName("Россия");
        DeviceGeocoder.street = Collections.singletonList(address);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // the main screen starts listening
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(60.933);
        fix.setLongitude(76.562);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AppHost.idleUntil(() -> text(main, R.id.etAddrFrom).length() > 0);
    }

    private static String text(Activity main, int id) {
        return ((EditText) main.findViewById(id)).getText().toString();
    }

    private static void order(Activity main) {
        main.findViewById(R.id.btnOrder).performClick();
        AppHost.idleUntil(() -> true);
    }

    @Test
    public void pickupDestinationAndPriceMakeAnOrderAndOpenTheQueue() {
        Activity main = AppHost.signedIn("+79000000230");
        locate(main);
        assertEquals("улица Ленина, 10", text(main, R.id.etAddrFrom));
        PickDestinationTest.pickDestination(main, "Мира", 0);
        ((EditText) main.findViewById(R.id.etPrice)).setText("250");
        ((EditText) main.findViewById(R.id.etAddrFromEntr)).setText("3");
        ((EditText) main.findViewById(R.id.etDescr)).setText("с ребёнком");
        order(main);

        AppHost.idleUntil(() -> ((FragmentActivity) main).getSupportFragmentManager()
                .findFragmentByTag("page") instanceof QueueCustomerFragment);
        BackendStub.Order sent = Backend.get().orders().get(Backend.get().orders().size() - 1);
        assertEquals(Backend.get().user("+79000000230").id, sent.userId);
        assertEquals("улица Ленина, 10", sent.addrFrom);
        assertEquals("улица Мира, 62", sent.addrTo);
        assertEquals("3", sent.addrFromEntr);
        assertEquals("с ребёнком", sent.descr);
        assertEquals(250.0, sent.price, 0);
        assertTrue(sent.distance > 0);
    }

    @Test
    public void emptyPickupDestinationOrPriceShowToasts() {
        Activity main = AppHost.signedIn("+79000000231");
        int orders = Backend.get().orders().size();
        order(main);
        assertEquals("Укажите адрес подачи", AppHost.lastToast());

        locate(main);
        order(main);
        assertEquals("Укажите адрес назначения", AppHost.lastToast());

        PickDestinationTest.pickDestination(main, "Мира", 0);
        order(main);
        assertEquals("Укажите цену", AppHost.lastToast());
        assertEquals(orders, Backend.get().orders().size());
    }
}
