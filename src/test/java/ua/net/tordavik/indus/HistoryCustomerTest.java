package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backendstub.BackendStub;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.view.activity.InfoPanel.EmptyHistoryFragment;
import ua.net.tordavik.indus.view.activity.Trip.TripActivity;
import ua.net.tordavik.indus.view.dialog.OrdersCustomer.OrdersCustomerDialog;

/** The customer's past orders. */
@RunWith(RobolectricTestRunner.class)
public class HistoryCustomerTest {

    /**
     * %1$s reuses the first argument, so one street fills both the primary and the full text.
     */
    private static final String ADDR = "{\"primaryText\":\"%s\",\"fullText\":\"%1$s, Нижневартовск, Ханты-Мансийский автономный округ, Россия\"}";

    /** The customer orders a car to the address, takes the driver's offer, the driver sets the status. */
    private static long ride(String customer, String driver, String to, int status) {
        BackendStub stub = Backend.get();
        // The endpoints run in order: create, driver joins with a price, customer selects that
        // driver, driver sets the status. Each later step needs the order id taken from the
        // created order.
        stub.request(customer, "POST", "/api/createorder", "{\"price\":200,\"addr_from\":"
                + String.format(ADDR, "улица Ленина, 10") + ",\"addr_to\":" + String.format(ADDR, to) + "}");
        long id = stub.orders().get(stub.orders().size() - 1).id;
        stub.request(driver, "POST", "/api/joindriver", "{\"order_id\":" + id + ",\"price2\":240}");
        stub.request(customer, "POST", "/api/selectdriver", "{\"order_id\":" + id + ",\"driver_id\":" + stub.user(driver).id + "}");
        stub.request(driver, "POST", "/api/statusorder", "{\"order_id\":" + id + ",\"status_id\":" + status + "}");
        return id;
    }

    private static Fragment fragment(Activity main, String tag) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void pastOrdersListedAndOpenedAsDialogOrTrip() {
        String customer = "+79000000250", driver = "+79000000251";
        Backend.get().signUp(customer, "Иван");
        Backend.get().signUp(driver, "Пётр");
        // Gives the driver a last name and a car, so the history can show the driver's full name,
        // the car model and the number.
        Backend.get().request(driver, "POST", "/api/updateprofile", "{\"first_name\":\"Пётр\",\"last_name\":\"Седов\",\"phone\":\""
                + driver + "\",\"car\":{\"model\":\"Лада\",\"number\":\"А123ВС\",\"color\":\"белый\"}}");
        // The two rides differ in status, 3 and 1, and the test expects them to open different
        // screens.
        long finished = ride(customer, driver, "улица Мира, 62", 3);
        long onTheWay = ride(customer, driver, "проспект Победы, 5", 1);
        Activity main = AppHost.signedIn(customer);

        AppHost.tapMenu(main, R.id.rlHistoryCustomer);
        RecyclerView list = main.findViewById(R.id.rvHistory);
        // The list loads asynchronously, so the test waits until both rows are laid out.
        AppHost.idleUntil(() -> list.getChildCount() == 2);
        // The ride created second comes first in the list.
        assertEquals("проспект Победы, 5", text(list.getChildAt(0), R.id.tvAddrTo));
        assertEquals("улица Мира, 62", text(list.getChildAt(1), R.id.tvAddrTo));
        assertEquals("Пётр Седов", text(list.getChildAt(1), R.id.tvDriver));

        list.getChildAt(0).performClick();
        Intent trip = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TripActivity.class.getName(), trip.getComponent().getClassName());
        // The trip intent carries the order as an OrdersResultsModel under ORDER_ID, with the same
        // id as the ride.
        assertEquals(onTheWay, ((OrdersResultsModel) trip.getParcelableExtra("ORDER_ID")).id);

        list.getChildAt(1).performClick();
        AppHost.idleUntil(() -> fragment(main, "ordersCustomerDialog") != null);
        View dialog = ((OrdersCustomerDialog) fragment(main, "ordersCustomerDialog")).getView();
        assertEquals("улица Мира, 62", text(dialog, R.id.tvAddrTo));
        // The title joins the driver's full name with the car model in brackets.
        assertEquals("Пётр Седов (Лада)", text(dialog, R.id.tvTitle));
        assertEquals("Номер: А123ВС", text(dialog, R.id.tvNumber));
        // Opening the dialog leaves the order's stored status at 3.
        assertEquals(3, Backend.get().order(finished).statusId);
    }

    @Test
    public void noOrdersShowTheEmptyPanel() {
        Activity main = AppHost.signedIn("+79000000252");
        AppHost.tapMenu(main, R.id.rlHistoryCustomer);
        // With no orders, the fragment tagged "HistoryCustomerP" is the empty panel, and it shows
        // a picture.
        AppHost.idleUntil(() -> fragment(main, "HistoryCustomerP") != null);
        assertEquals(EmptyHistoryFragment.class, fragment(main, "HistoryCustomerP").getClass());
        assertNotNull(fragment(main, "HistoryCustomerP").getView().findViewById(R.id.ivPicture));
    }
}
