/*
 * Covers the customer's queue page, which lists drivers who answered an open order.
 * orderWithDriver sets up the stub (a customer's order at 200, answered by a driver at 230) before
 * signing in, so the app starts on QueueCustomerFragment. The tests then rate and select the
 * driver, and cancel through the confirmation dialog. They also check that server answers arriving
 * after the user has moved to another page do not switch the page. page reads the fragment tagged
 * "page"; text reads a TextView by id.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.main.HistoryCustomer.HistoryCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.QueueCustomer.QueueCustomerFragment;

/** The customer's open order with the drivers who answered it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")   // a common phone: room for the queue below the order
public class QueueCustomerTest {

    /**
     * %s and %1$s both take the first argument, so one street fills primaryText and the start of
     * fullText. For "улица Ленина, 10", fullText becomes "улица Ленина, 10, Нижневартовск,
     * Ханты-Мансийский автономный округ, Россия".
     */
    private static final String ADDR = "{\"primaryText\":\"%s\",\"fullText\":\"%1$s, Нижневартовск, Ханты-Мансийский автономный округ, Россия\"}";

    /** The customer's open order, answered by a driver at 230; the app then starts on it. */
    private static Activity orderWithDriver(String customer, String driver) {
        BackendStub stub = Backend.get();
        stub.signUp(customer, "Иван");
        stub.request(customer, "POST", "/api/createorder", "{\"price\":200,\"addr_from\":"
                + String.format(ADDR, "улица Ленина, 10") + ",\"addr_to\":" + String.format(ADDR, "улица Мира, 62") + "}");
        // The order just created is the last one in the stub's list.
        long id = stub.orders().get(stub.orders().size() - 1).id;
        stub.signUp(driver, "Пётр");
        // The driver answers before the customer signs in, so the app opens straight onto the
        // queue.
        stub.request(driver, "POST", "/api/joindriver", "{\"order_id\":" + id + ",\"price2\":230}");
        Activity main = AppHost.signedIn(customer);
        assertTrue(page(main) instanceof QueueCustomerFragment);
        return main;
    }

    private static Object page(Activity main) {
        // The main content fragment is looked up by the tag "page".
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("page");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOrderAndDriversRatesAndSelectsADriver() {
        Activity main = orderWithDriver("+79000000240", "+79000000241");
        BackendStub.Order order = Backend.get().orders().get(Backend.get().orders().size() - 1);
        long driverId = Backend.get().user("+79000000241").id;
        assertEquals("улица Ленина, 10", text(main.getWindow().getDecorView(), R.id.tvAddrFrom));
        assertEquals("улица Мира, 62", text(main.getWindow().getDecorView(), R.id.tvAddrTo));
        RecyclerView queue = main.findViewById(R.id.rvQueue);
        // Waits for the queue to load its single answering driver.
        AppHost.idleUntil(() -> queue.getChildCount() == 1);
        assertEquals("Пётр", text(queue.getChildAt(0), R.id.tvTitle).trim());
        // Only the start is checked, since the price is formatted with decimals after 230.
        assertTrue(text(queue.getChildAt(0), R.id.tvPrice).startsWith("230"));

        queue.getChildAt(0).findViewById(R.id.ibLike).performClick();
        AppHost.idleUntil(() -> text(queue.getChildAt(0), R.id.tvLike).equals("1"));
        // The like is stored in the stub's latest rating record.
        assertEquals(1, Backend.get().ratings().get(Backend.get().ratings().size() - 1).like);
        queue.getChildAt(0).findViewById(R.id.ibDislike).performClick();
        AppHost.idleUntil(() -> text(queue.getChildAt(0), R.id.tvDislike).equals("1"));
        // A dislike after a like clears the like: the counters go from 1/0 to 0/1.
        assertEquals("0", text(queue.getChildAt(0), R.id.tvLike));
        BackendStub.Rating rating = Backend.get().ratings().get(Backend.get().ratings().size() - 1);
        assertEquals(driverId, rating.driverId);
        assertEquals(1, rating.dislike);

        queue.getChildAt(0).findViewById(R.id.btnSelect).performClick();
        // Selecting a driver moves the customer to the history page.
        AppHost.idleUntil(() -> page(main) instanceof HistoryCustomerFragment);
        assertEquals(driverId, Backend.get().order(order.id).selectId);
        // The selection takes the driver's offered 230, not the order's own price of 200.
        assertEquals(230.0, Backend.get().order(order.id).price2, 0);
    }

    @Test
    public void answersAfterThePageWasLeftAreDropped() {
        Activity main = orderWithDriver("+79000000244", "+79000000245");
        BackendStub.Order order = Backend.get().orders().get(Backend.get().orders().size() - 1);
        RecyclerView queue = main.findViewById(R.id.rvQueue);
        AppHost.idleUntil(() -> queue.getChildCount() == 1);
        // The select tap and the move to the params page both happen inside
        // Backend.whileTheServerWaits, so the page is left before the server's answer to the
        // select is handled.
        Backend.whileTheServerWaits(() -> {
            queue.getChildAt(0).findViewById(R.id.btnSelect).performClick();
            AppHost.tapMenu(main, R.id.rlParamsCustomer);
        });
        // The server did record the selection, yet the app stays on the params page instead of
        // jumping to history.
        assertTrue(order.selectId != 0 && page(main) instanceof ParamsCustomerFragment);

        // Returning through the order item lands on the queue again, because the order is still
        // open.
        AppHost.tapMenu(main, R.id.rlOrder);
        AppHost.idleUntil(() -> page(main) instanceof QueueCustomerFragment);
        Backend.whileTheServerWaits(() -> {
            main.findViewById(R.id.btnCancel).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppHost.tapMenu(main, R.id.rlParamsCustomer);
        });
        // The order is revoked on the server, but the late answer does not replace the params
        // page.
        assertTrue(order.revoked && page(main) instanceof ParamsCustomerFragment);
    }

    @Test
    public void cancellingAsksFirstThenRevokesTheOrder() {
        Activity main = orderWithDriver("+79000000242", "+79000000243");
        BackendStub.Order order = Backend.get().orders().get(Backend.get().orders().size() - 1);

        main.findViewById(R.id.btnCancel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button closes the dialog without revoking, and the queue page stays.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idleUntil(() -> true);
        assertFalse(Backend.get().order(order.id).revoked);
        assertTrue(page(main) instanceof QueueCustomerFragment);

        main.findViewById(R.id.btnCancel).performClick();
        confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After a confirmed cancel, the app shows the page for creating a new order.
        AppHost.idleUntil(() -> page(main) instanceof OrderCustomerFragment);
        assertTrue(Backend.get().order(order.id).revoked);
    }
}
