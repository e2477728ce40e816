/*
 * Delivers data messages straight to IndusFirebaseMessagingService.onMessageReceived, as FCM
 * would, and checks both the screen and the notification manager's shadow. push builds a message
 * with action, from_id, to_id, order_id and alert; notified reads the text of the first posted
 * notification. For a driver, a create_order push only refreshes the orders list. After joining,
 * being selected and having pushes switched on, open_order opens the active-order dialog and
 * notifies. For a customer, a push whose sender is the customer itself is dropped, while a
 * join_driver from the driver fills the queue and notifies. A message without its ids posts
 * nothing.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backendstub.BackendStub;
import ua.net.tordavik.indus.Framework.FCM.IndusFirebaseMessagingService;

/** Data pushes reach the screen shown, and notify as role and push setting say. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    @Test
    public void aDriverSeesNewOrdersAndTheOrderHeWasChosenFor() {
        BackendStub stub = Backend.get();
        stub.signUp("+79000000409", "Анна");
        FragmentActivity main = AppHost.driver("+79000000410");
        // Stub user ids become the from_id and to_id fields of the pushes below.
        long from = stub.user("+79000000409").id, me = stub.user("+79000000410").id;
        stub.request("+79000000409", "POST", "/api/createorder", "{\"price\":150,\"addr_from\":{\"primaryText\":"
                + "\"улица Чапаева, 27\"},\"addr_to\":{\"primaryText\":\"улица Омская, 4\"}}");
        // The stub appends orders, so the last one is the order just created.
        long order = stub.orders().get(stub.orders().size() - 1).id;

        // to_id is 0 here, unlike the later open_order push that names this driver.
        push("create_order", from, 0, order, "Новый заказ");
        RecyclerView list = main.findViewById(R.id.rvOrders);
        // Waits until the first row shows the pickup address of the pushed order, not just any
        // row.
        AppHost.idleUntil(() -> list.getChildCount() > 0 && "улица Чапаева, 27".equals(
                ((TextView) list.getChildAt(0).findViewById(R.id.tvAddrFrom)).getText().toString()));
        // The create_order push refreshes the list but posts no notification in this setup.
        assertNull(notified());

        stub.request("+79000000410", "POST", "/api/joindriver", "{\"order_id\":" + order + ",\"price2\":0}");
        stub.request("+79000000409", "POST", "/api/selectdriver", "{\"order_id\":" + order + ",\"driver_id\":" + me + "}");
        // commit writes synchronously, so the push setting is in place before the next message is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("PREFERENCES_PUSH", true).commit();
        push("open_order", from, me, order, "Вас выбрали");
        AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ordersDriverActiveDialog") != null);
        assertEquals("Вас выбрали", notified());
    }

    @Test
    @Config(qualifiers = "h640dp")   // a phone's height, room for the drivers' list under the map
    public void aCustomerSeesTheDriverWhoJoinedAndIgnoresItsOwnMessages() {
        BackendStub stub = Backend.get();
        stub.signUp("+79000000411", "Иван");
        stub.signUp("+79000000412", "Пётр");
        stub.request("+79000000411", "POST", "/api/createorder", "{\"price\":150,\"addr_from\":{\"primaryText\":"
                + "\"улица Мира, 62\"},\"addr_to\":{\"primaryText\":\"улица Омская, 4\"}}");
        long order = stub.orders().get(stub.orders().size() - 1).id;
        long me = stub.user("+79000000411").id, driver = stub.user("+79000000412").id;
        Activity main = AppHost.signedIn("+79000000411");
        RecyclerView queue = main.findViewById(R.id.rvQueue);

        // from_id is the signed-in customer's own id, so the message is its own and must neither
        // fill the queue nor notify.
        push("join_driver", me, driver, order, "Мой заказ");
        assertNull(notified());

        stub.request("+79000000412", "POST", "/api/joindriver", "{\"order_id\":" + order + ",\"price2\":170}");
        push("join_driver", driver, me, order, "Водитель откликнулся");
        AppHost.idleUntil(() -> queue.getChildCount() == 1);
        // The driver's price2 of 170 is shown with two decimals, as "170.00".
        assertEquals("170.00", ((TextView) queue.getChildAt(0).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Водитель откликнулся", notified());
    }

    @Test
    public void aMessageWithoutItsIdsIsIgnored() {
        AppHost.signedIn("+79000000104");
        // Only action and alert are set; from_id, to_id and order_id are absent.
        Robolectric.setupService(IndusFirebaseMessagingService.class).onMessageReceived(
                new RemoteMessage.Builder("indus").addData("action", "reload_profile").addData("alert", "Привет").build());
        assertNull(notified());
    }

    /** A data message delivered to the service as FCM would. */
    private static void push(String action, long from, long to, long order, String alert) {
        // Each push goes through a fresh service created by Robolectric.setupService, which also
        // runs its onCreate.
        IndusFirebaseMessagingService service = Robolectric.setupService(IndusFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("indus").addData("action", action)
                .addData("from_id", "" + from).addData("to_id", "" + to).addData("order_id", "" + order)
                .addData("alert", alert).build());
        // The condition holds at once; the call serves only to let work queued by the message run
        // before the caller checks the screen.
        AppHost.idleUntil(() -> true);
    }

    /** The text of the app's latest notification, or null. */
    private static String notified() {
        // Reads every notification posted through the app context's NotificationManager shadow.
        List<Notification> all = shadowOf((NotificationManager) AppHost.context()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is read, and null stands for none posted.
        return all.isEmpty() ? null : all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
