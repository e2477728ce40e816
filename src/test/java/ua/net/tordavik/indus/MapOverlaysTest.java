/*
 * Checks the map overlays under Robolectric. An open order's dialog shows the route polyline, the
 * pickup and finish markers and the other drivers' car markers, and the customer order page shows
 * the car markers alone. Each map arrives through getMapAsync into a one-element array, and
 * markers are found by icon resource and latitude with marker(). A third test opens an order with
 * no known route and expects the progress dialog gone, the order dialog still added and no
 * polyline drawn.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.dialog.Progress.ProgressDialogFragment;

/** Other drivers' cars and the order's route on the map of an order, and on the order page. */
@RunWith(RobolectricTestRunner.class)
public class MapOverlaysTest {

    @Test
    public void theOrderMapShowsTheRouteAndTheOtherCars() {
        BackendStub stub = Backend.get();
        stub.signUp("+79000000416", "Анна");
        stub.signUp("+79000000417", "Олег");
        // Two positions for the same car; only the later one, at latitude 60.951, is looked for on
        // the map, with the rotation the stub stored for it.
        stub.request("+79000000417", "POST", "/api/carlocation", "{\"latitude\":60.95,\"longitude\":76.59}");
        stub.request("+79000000417", "POST", "/api/carlocation", "{\"latitude\":60.951,\"longitude\":76.592}");
        stub.request("+79000000416", "POST", "/api/createorder", "{\"price\":200,\"addr_from\":{\"primaryText\":"
                + "\"улица Нефтяников, 70\"},\"addr_to\":{\"primaryText\":\"улица Омская, 4\"}}");
        // One-element array, so the map callback lambda can hand the map out.
        GoogleMap[] map = {null};
        openNewestOrder(AppHost.driver("+79000000418"), map);
        // Both the route and the newest car marker must be present before any of the checks below
        // run.
        AppHost.idleUntil(() -> map[0] != null && !map[0].getPolylines().isEmpty() && marker(map[0], R.drawable.car_3x, 60.951) != null);

        List<LatLng> route = map[0].getPolylines().get(0).getPoints();
        // The route's first latitude and last longitude are checked against the expected
        // coordinates within 1e-5.
        assertEquals(60.9423, route.get(0).latitude, 1e-5);
        assertEquals(76.5365, route.get(route.size() - 1).longitude, 1e-5);
        assertEquals(76.6152, marker(map[0], R.drawable.marker_3x, 60.9423).getPosition().longitude, 1e-5);
        assertEquals(76.5365, marker(map[0], R.drawable.finish, 60.938).getPosition().longitude, 1e-5);
        Marker car = marker(map[0], R.drawable.car_3x, 60.951);
        assertEquals(76.592, car.getPosition().longitude, 1e-9);
        // The car marker's rotation must equal the angle the stub recorded for that same position,
        // within 1e-3.
        double angle = stub.carPositions().stream().filter(p -> p.latitude == 60.951).findFirst().get().angle;
        assertEquals(angle, car.getRotation(), 1e-3);
    }

    @Test
    public void theOrderPageShowsTheOtherCars() {
        Backend.get().signUp("+79000000419", "Олег");
        Backend.get().request("+79000000419", "POST", "/api/carlocation", "{\"latitude\":60.9371,\"longitude\":76.571}");
        FragmentActivity main = (FragmentActivity) AppHost.signedIn("+79000000420");
        Fragment page = main.getSupportFragmentManager().findFragmentByTag("page");
        GoogleMap[] map = {null};
        ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.map2)).getMapAsync(m -> map[0] = m);
        // The page fragment's own map2 must show the car that was posted before sign-in.
        AppHost.idleUntil(() -> map[0] != null && marker(map[0], R.drawable.car_3x, 60.9371) != null);

        assertEquals(76.571, marker(map[0], R.drawable.car_3x, 60.9371).getPosition().longitude, 1e-9);
    }

    @Test
    public void anOrderWithNoKnownRouteOpensWithNoRouteAndNoSpinner() {
        Backend.get().signUp("+79000000421", "Анна");
        Backend.get().request("+79000000421", "POST", "/api/createorder", "{\"price\":200,\"addr_from\":{\"primaryText\":"
                + "\"улица Пушкина, 3\"},\"addr_to\":{\"primaryText\":\"улица Таежная, 24\"}}");
        FragmentActivity main = AppHost.driver("+79000000422");
        // Set from the lifecycle callback once any ProgressDialogFragment is destroyed; an array,
        // so the anonymous class can write to it.
        boolean[] spinnerGone = {false};
        // Registered non-recursively, so only fragments of the activity's own manager are
        // reported.
        main.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                spinnerGone[0] |= f instanceof ProgressDialogFragment;
            }
        }, false);
        GoogleMap[] map = {null};
        Fragment dialog = openNewestOrder(main, map);
        AppHost.idleUntil(() -> spinnerGone[0]);

        // After the spinner has gone, the dialog must still be added, with no polyline and no
        // progress fragment left under its tag.
        assertTrue(dialog.isAdded());
        assertTrue(map[0].getPolylines().isEmpty());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialogFragment"));
    }

    /** Taps the newest open order in the driver's list; its dialog's map comes into map[0]. */
    private static Fragment openNewestOrder(FragmentActivity main, GoogleMap[] map) {
        RecyclerView list = main.findViewById(R.id.rvOrders);
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();   // the newest order comes first
        // The dialog is looked up by tag only once it is attached; its child map2 fragment then
        // delivers the map asynchronously.
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ordersDriverDialog") != null);
        Fragment dialog = main.getSupportFragmentManager().findFragmentByTag("ordersDriverDialog");
        ((SupportMapFragment) dialog.getChildFragmentManager().findFragmentById(R.id.map2)).getMapAsync(m -> map[0] = m);
        return dialog;
    }

    /**
     * Returns the first marker with the given icon resource whose latitude is within 1e-5 of the
     * given one, or null if none matches; callers check the longitude themselves.
     */
    private static Marker marker(GoogleMap map, int icon, double latitude) {
        for (Marker m : map.getMarkers()) {
            if (m.getIcon().getResourceId() == icon && Math.abs(m.getPosition().latitude - latitude) < 1e-5) {
                return m;
            }
        }
        return null;
    }
}
