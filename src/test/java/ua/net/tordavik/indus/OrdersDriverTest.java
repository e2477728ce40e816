/*
 * Runs the driver's open-orders list under Robolectric against the backend stub. The first test
 * opens the newest order's dialog, offers at the order's price and then at a raised counter price,
 * and checks the offer recorded on the stub's order object. The second test revokes every order
 * through its owner and expects an empty list.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;

/** The driver's open orders, and an offer at the price or at a counter price. */
@RunWith(RobolectricTestRunner.class)
public class OrdersDriverTest {

    @Test
    public void aDriverSeesOpenOrdersAndOffersAPrice() {
        BackendStub stub = Backend.get();
        stub.signUp("+79000000401", "Анна");
        stub.request("+79000000401", "POST", "/api/createorder", "{\"price\":200,\"addr_from\":{\"primaryText\":"
                + "\"улица Мира, 62\"},\"addr_to\":{\"primaryText\":\"улица Омская, 4\"}}");
        // The order just created is the last in the stub's list; its offers list is read directly
        // below.
        BackendStub.Order order = stub.orders().get(stub.orders().size() - 1);
        FragmentActivity main = AppHost.driver("+79000000402");
        assertEquals("Заказы", ((TextView) main.findViewById(R.id.tvCaption)).getText().toString());
        RecyclerView list = main.findViewById(R.id.rvOrders);

        View dialog = open(main, list);
        assertEquals("улица Мира, 62", ((TextView) dialog.findViewById(R.id.tvAddrFrom)).getText().toString());
        assertEquals("200.00", ((TextView) dialog.findViewById(R.id.tvPrice)).getText().toString());
        // The adapter is kept so that the list being rebuilt after the offer can be detected.
        RecyclerView.Adapter<?> before = list.getAdapter();
        dialog.findViewById(R.id.btnSelect).performClick();
        AppHost.idleUntil(() -> order.offers.size() == 1 && before != list.getAdapter());
        assertEquals(stub.user("+79000000402").id, order.offers.get(0).driverId);
        // An offer at the order's own price carries price2 of 0.
        assertEquals(0, order.offers.get(0).price2, 0);

        View counter = open(main, list);
        // Two plus taps and one minus leave one step up; starting from 200 the field reads 210.0,
        // so each step is 10.
        counter.findViewById(R.id.btnPlus).performClick();
        counter.findViewById(R.id.btnPlus).performClick();
        counter.findViewById(R.id.btnMinus).performClick();
        assertEquals("210.0", ((TextView) counter.findViewById(R.id.tvPrice2)).getText().toString());
        counter.findViewById(R.id.btnSelectPrice).performClick();
        // The driver's first offer, at index 0, must end at 210, and the order dialog must be
        // gone.
        AppHost.idleUntil(() -> order.offers.get(0).price2 == 210 && dialog(main) == null);
    }

    @Test
    public void noOpenOrdersShowTheEmptyPanel() {
        BackendStub stub = Backend.get();
        for (BackendStub.Order o : stub.orders()) {
            // Each owner's phone is looked up by user id, because the revoke request is sent as
            // that owner.
            String owner = stub.users().stream().filter(u -> u.id == o.userId).findFirst().get().phone;
            stub.request(owner, "POST", "/api/revokeorder", "{\"order_id\":" + o.id + "}");
        }
        FragmentActivity main = AppHost.driver("+79000000403");
        // The fragment tagged OrdersDriverP must be attached before the count is read, so the zero
        // reflects a loaded list.
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("OrdersDriverP") != null);
        assertEquals(0, ((RecyclerView) main.findViewById(R.id.rvOrders)).getAdapter().getItemCount());
    }

    /** Taps the first row (the newest order); returns the view of the dialog it opens. */
    private static View open(FragmentActivity main, RecyclerView list) {
        AppHost.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        AppHost.idleUntil(() -> dialog(main) != null);
        return dialog(main).getView();
    }

    private static DialogFragment dialog(FragmentActivity main) {
        // Casts the tagged fragment to DialogFragment; returns null while no order dialog is
        // shown.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ordersDriverDialog");
    }
}
