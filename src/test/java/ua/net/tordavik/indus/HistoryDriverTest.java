/*
 * Drives the driver's history page under Robolectric against the backend stub. A customer creates
 * an order, a driver joins with a counter price and is selected, and then the driver's screen
 * shows the order. The driver moves its status through the dialog's buttons and can place a call
 * only once the call permission is granted. The stub's order object is polled directly, so status
 * changes sent by the app are checked without another request. A second test checks that a driver
 * with no orders gets an empty list.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;

/** The driver's history, the status of the order he was chosen for, a call to the customer. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDriverTest {

    @Test
    public void aChosenDriverSetsTheStatusAndCallsTheCustomer() {
        BackendStub stub = Backend.get();
        stub.signUp("+79000000404", "Анна");
        stub.signUp("+79000000405", "Иван");
        stub.request("+79000000404", "POST", "/api/createorder", "{\"price\":300,\"addr_from\":{\"primaryText\":"
                + "\"улица Северная, 48\"},\"addr_to\":{\"primaryText\":\"улица Омская, 4\"}}");
        // The order just created is the last in the stub's list; its id feeds the join and select
        // requests, and the same object is polled for its status further down.
        BackendStub.Order order = stub.orders().get(stub.orders().size() - 1);
        // The driver joins with a counter price of 280, which the history row must show with two
        // decimals as 280.00.
        stub.request("+79000000405", "POST", "/api/joindriver", "{\"order_id\":" + order.id + ",\"price2\":280}");
        stub.request("+79000000404", "POST", "/api/selectdriver",
                "{\"order_id\":" + order.id + ",\"driver_id\":" + stub.user("+79000000405").id + "}");
        FragmentActivity main = AppHost.driver("+79000000405");
        AppHost.tapMenu(main, R.id.rlHistoryDriver);
        RecyclerView list = main.findViewById(R.id.rvHistory);
        AppHost.idleUntil(() -> list.getChildCount() == 1);
        assertEquals("280.00", ((TextView) list.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());

        list.getChildAt(0).performClick();
        AppHost.idleUntil(() -> dialog(main) != null);
        View dialog = dialog(main).getView();
        assertEquals("улица Северная, 48", ((TextView) dialog.findViewById(R.id.tvAddrFrom)).getText().toString());
        dialog.findViewById(R.id.btnInWay).performClick();
        // Each status button is clicked only after the previous status has reached the stub:
        // in-way gives 1, in-wait gives 2, and finish below gives 3.
        AppHost.idleUntil(() -> order.statusId == 1);
        dialog.findViewById(R.id.btnInWait).performClick();
        AppHost.idleUntil(() -> order.statusId == 2);

        dialog.findViewById(R.id.btnCall).performClick();
        // Without the permission the first tap only requests CALL_PHONE; the loop drains every
        // started activity and checks that none of them was a call.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
        // Once the permission is granted, the second tap starts ACTION_CALL with a tel: URI built
        // from the customer's phone.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+79000000404", call.getDataString());

        dialog.findViewById(R.id.btnFinish).performClick();
        // Finishing must set status 3 and also remove the active-order dialog, which is found by
        // its tag.
        AppHost.idleUntil(() -> order.statusId == 3 && dialog(main) == null);
    }

    @Test
    public void noOrdersYetShowTheEmptyPanel() {
        FragmentActivity main = AppHost.driver("+79000000406");
        AppHost.tapMenu(main, R.id.rlHistoryDriver);
        // The page fragment tagged HistoryDriverP must be attached before the adapter's count is
        // read, so the zero reflects a loaded page.
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("HistoryDriverP") != null);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvHistory)).getAdapter().getItemCount());
    }

    /**
     * Looks up the active-order dialog by its tag; returns null while it is not shown.
     */
    private static Fragment dialog(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("ordersDriverActiveDialog");
    }
}
