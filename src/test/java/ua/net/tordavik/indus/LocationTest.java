/*
 * Checks how the main screen uses the device location under Robolectric. A simulated fix fills the
 * pickup field through a shadowed geocoder and is saved to the default preferences. A customer's
 * position is not posted as a car position, but a driver's is. Missing permissions and disabled
 * providers lead to a permission request and then a prompt to open location settings. Listeners
 * and timer threads must be released when the activity is destroyed. The geocoder result is set
 * through a static field on the shadow class that the config applies to the whole class.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;

/** The device's position moves the pickup, goes to the server for drivers, and is kept. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CreateOrderTest.DeviceGeocoder.class)
public class LocationTest {

    /**
     * Both location permissions in the order the request is compared against; the same array is
     * also used to grant them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    @Test
    public void thePositionFollowsThePickupAndTheDriversCar() {
        BackendStub stub = Backend.get();
        // The permissions are granted before sign-in, so the wait below expects a network-provider
        // request with no permission exchange.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Address street = new Address(Locale.getDefault());
        street.setAddressLine(0, "улица Ленина, 25");
        CreateOrderTest.DeviceGeocoder.street = Collections.singletonList(street);
        stub.signUp("+79000000413", "Иван");
        // The user gets an access expiry far in the future, as in the other tests that switch to
        // driver mode.
        stub.setAccessExpired("+79000000413", "2099-12-31");
        Activity main = AppHost.signedIn("+79000000413");
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        AppHost.idleUntil(() -> !shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // The fix is reverse-geocoded through the shadow, so the pickup field must show the
        // stubbed street line.
        shadowOf(manager).simulateLocation(location(60.9342, 76.5785));
        AppHost.idleUntil(() -> "улица Ленина, 25".equals(((TextView) main.findViewById(R.id.etAddrFrom)).getText().toString()));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(main);
        // Preferences hold floats, so the doubles come back as 60.9342f and 76.5785f and compare
        // with zero tolerance.
        assertEquals(60.9342f, saved.getFloat("latitude", 0), 0);
        assertEquals(76.5785f, saved.getFloat("longitude", 0), 0);
        long me = stub.user("+79000000413").id;
        // While the user is still a customer, no car position may be posted for this user id.
        assertTrue(stub.carPositions().stream().noneMatch(p -> p.userId == me));

        // After the role switch, a new fix must reach the stub as a car position carrying the new
        // latitude 60.9455.
        AppHost.tapMenu(main, R.id.rlRole);
        shadowOf(manager).simulateLocation(location(60.9455, 76.578));
        AppHost.idleUntil(() -> stub.carPositions().stream().anyMatch(p -> p.userId == me && p.latitude == 60.9455));
    }

    @Test
    public void theAppAsksForPermissionsAndForLocationSettings() {
        Activity main = AppHost.signedIn("+79000000414");
        // With no permissions granted, the app must request both location permissions together on
        // start.
        AppHost.idleUntil(() -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        shadowOf(main).getNextStartedActivityForResult();   // the permission screen

        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off before the permission result is delivered by hand, so the
        // app shows its providers-not-enabled dialog.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(main.getApplication()).grantPermissions(LOCATION);
        main.onRequestPermissionsResult(request.requestCode, LOCATION,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.gps_network_not_enabled), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog must start the location settings screen for a result, with request
        // code 1234.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(() -> !dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1234, settings.requestCode);
    }

    @Test
    public void aProviderTurnedOnKeepsOneListenerAndTheClosedMainScreenStopsListeningAndPolling() {
        // Snapshot of the timer threads already alive, so threads left over from earlier tests are
        // not counted.
        Set<Thread> timers = timers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        Activity main = AppHost.signedIn("+79000000501");
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        AppHost.idleUntil(() -> !shadowOf(manager).getLocationUpdateListeners().isEmpty());
        int listeners = shadowOf(manager).getLocationUpdateListeners().size();
        // Toggling the network provider off and on must not add a second listener; the count taken
        // before the toggle is compared after it.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AppHost.idleUntil(() -> !timers.containsAll(timers()));   // the order page's car timer
        assertEquals(listeners, shadowOf(manager).getLocationUpdateListeners().size());

        AppHost.destroy(main);
        // Destroying the activity must remove every listener and stop every timer thread started
        // since the snapshot.
        AppHost.idleUntil(() -> shadowOf(manager).getLocationUpdateListeners().isEmpty() && timers.containsAll(timers()));
    }

    /** The running threads of java.util.Timer. */
    private static Set<Thread> timers() {
        // Keeps threads whose name has the Timer- prefix that java.util.Timer gives its unnamed
        // threads, for example Timer-0.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    private static Location location(double latitude, double longitude) {
        // Uses the network provider, the same provider whose update request the first test waits
        // for.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
