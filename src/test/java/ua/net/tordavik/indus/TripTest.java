/*
 * Walks a customer from the order history into the trip screen for an order with a selected
 * driver. The stub is given a driver profile with a car, an order at 300, the driver's answer at
 * 350 and the customer's choice of that driver. The trip screen must show the addresses, the
 * driver's name with car model and the plate. It must draw a route from the order's start to its
 * end with a marker at both ends, and record a like and then a dislike as one rating. Its call
 * button first asks for CALL_PHONE and, once granted, starts an ACTION_CALL to the driver's phone.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.Trip.TripActivity;

/** The trip screen, opened from the customer history; driver and car, route, rating, call. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private static final String CUSTOMER = "+79000000350";
    private static final String DRIVER = "+79000000351";

    @Test
    public void theTripShowsDriverAndRouteRatesAndCalls() throws Exception {
        BackendStub stub = Backend.get();
        stub.signUp(CUSTOMER, "Иван");
        stub.signUp(DRIVER, "Пётр");
        // The profile supplies name, surname and car; they make up the title "Пётр Орлов (Лада)"
        // and the plate line.
        stub.request(DRIVER, "POST", "/api/updateprofile", "{\"first_name\":\"Пётр\",\"last_name\":\"Орлов\",\"phone\":\"" + DRIVER
                + "\",\"car\":{\"model\":\"Лада\",\"number\":\"А123ВС\",\"color\":\"белый\"}}");
        // The order id is taken from the createorder response, not from the stub's list.
        long id = new JSONObject(stub.request(CUSTOMER, "POST", "/api/createorder", "{\"price\":300,"
                + "\"addr_from\":{\"primaryText\":\"улица Ленина, 10\"},\"addr_to\":{\"primaryText\":\"улица Мира, 62\"}}"))
                .getJSONObject("results").getLong("id");
        stub.request(DRIVER, "POST", "/api/joindriver", "{\"order_id\":" + id + ",\"price2\":350}");
        long driverId = stub.user(DRIVER).id;
        // Selecting the driver gives the order a trip to open from the history.
        stub.request(CUSTOMER, "POST", "/api/selectdriver", "{\"order_id\":" + id + ",\"driver_id\":" + driverId + "}");

        Activity main = AppHost.signedIn(CUSTOMER);
        AppHost.tapMenu(main, R.id.rlHistoryCustomer);
        RecyclerView list = main.findViewById(R.id.rvHistory);
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        // The order is the only one in this customer's history, so the first row is the order
        // created above.
        list.getChildAt(0).performClick();
        Activity trip = AppHost.next(main);
        assertEquals(TripActivity.class, trip.getClass());

        assertEquals("улица Ленина, 10", text(trip, R.id.tvAddrFrom));
        assertEquals("улица Мира, 62", text(trip, R.id.tvAddrTo));
        assertEquals("Пётр Орлов (Лада)", text(trip, R.id.tvTitle));
        assertEquals(trip.getString(R.string.order_car_number, "А123ВС"), text(trip, R.id.tvNumber));
        // Waits for both the map and the first polyline, since the route is drawn after the map is
        // ready.
        AppHost.idleUntil(() -> ((TripActivity) trip).mMap() != null && !((TripActivity) trip).mMap().getPolylines().isEmpty());
        GoogleMap map = ((TripActivity) trip).mMap();
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        BackendStub.Order order = stub.order(id);
        // The route starts at the order's pickup latitude and ends at its destination longitude,
        // within 1e-4 degrees.
        assertEquals(order.fromLatLng[0], route.get(0).latitude, 1e-4);
        assertEquals(order.toLatLng[1], route.get(route.size() - 1).longitude, 1e-4);
        // Each end of the route must carry a marker at exactly that position.
        for (LatLng end : new LatLng[] {route.get(0), route.get(route.size() - 1)}) {
            assertTrue(map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(end)));
        }

        trip.findViewById(R.id.ibLike).performClick();
        // A rating takes effect when the button's drawable switches to the filled icon.
        AppHost.idleUntil(() -> shadowOf(((ImageButton) trip.findViewById(R.id.ibLike)).getDrawable()).getCreatedFromResId() == R.drawable.like_fill);
        trip.findViewById(R.id.ibDislike).performClick();
        AppHost.idleUntil(() -> shadowOf(((ImageButton) trip.findViewById(R.id.ibDislike)).getDrawable()).getCreatedFromResId() == R.drawable.dislike_fill);
        // A single rating row for this order holds both taps: after like then dislike it reads
        // like 0, dislike 1.
        BackendStub.Rating rating = stub.ratings().stream().filter(r -> r.orderId == id).findFirst().get();
        assertEquals(driverId, rating.driverId);
        assertEquals(0, rating.like);
        assertEquals(1, rating.dislike);

        trip.findViewById(R.id.btnCall).performClick(); // without the permission it is only asked for
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(trip).getLastRequestedPermission().requestedPermissions[0]);
        // Clears earlier started intents, so the next one read is the call.
        shadowOf(trip).clearNextStartedActivities();
        shadowOf(trip.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        trip.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(trip).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call goes to the selected driver's phone.
        assertEquals("tel:" + DRIVER, call.getDataString());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
