/*
 * Tests the role item in the main menu. A customer whose access expiry date lies ahead switches to
 * the driver's orders list: role becomes 2, the orders item replaces the order item and the
 * caption changes. Switching again returns to customer with role 1. A customer without that date
 * gets the access page, filled with the stub's sku access document, and stays a customer. The same
 * holds for a new user who signs in after a paid user logged out. accessPage, page and role read
 * the fragment manager and local preferences.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ua.net.tordavik.indus.view.activity.main.OrdersDriver.OrdersDriverFragment;

/** The role switch; customer to driver only while the subscription is in force, back always. */
@RunWith(RobolectricTestRunner.class)
public class SwitchRoleTest {

    @Test
    public void aPaidCustomerBecomesADriverAndBack() {
        Backend.get().signUp("+79000000330", "Иван");
        // An expiry date far ahead puts the subscription in force for this user.
        Backend.get().setAccessExpired("+79000000330", "2099-12-31");
        Activity main = AppHost.signedIn("+79000000330");
        TextView caption = main.findViewById(R.id.tvCaption);

        AppHost.tapMenu(main, R.id.rlRole);
        AppHost.idleUntil(() -> page(main) instanceof OrdersDriverFragment);
        assertEquals(main.getString(R.string.menu_orders_list_label), caption.getText());
        assertNotNull(main.findViewById(R.id.rlOrders));
        // The driver's menu has no create-order item.
        assertNull(main.findViewById(R.id.rlOrder));
        // role reads 2 for driver and 1 for customer from the LOCAL preferences.
        assertEquals(2, role(main));

        AppHost.tapMenu(main, R.id.rlRole);
        // Waits for the create-order item to return, which marks the switch back to customer.
        AppHost.idleUntil(() -> main.findViewById(R.id.rlOrder) != null);
        assertEquals(main.getString(R.string.menu_create_order_label), caption.getText());
        assertNull(main.findViewById(R.id.rlOrders));
        assertEquals(1, role(main));
    }

    @Test
    public void anUnpaidCustomerSeesTheAccessTextAndStaysACustomer() throws Exception {
        // No expiry date is set, so this user has no access.
        Activity main = AppHost.signedIn("+79000000331");

        Fragment access = accessPage(main);
        // Waits both for the access fragment's view and for text in its first child, which holds
        // the loaded document.
        AppHost.idleUntil(() -> access.getView() != null && ((TextView) ((ViewGroup) access.getView()).getChildAt(0)).length() > 0);
        TextView text = (TextView) ((ViewGroup) access.getView()).getChildAt(0);

        String html = new JSONObject(Backend.get().request("+79000000331", "GET", "/api/others?sku=access", null))
                .getJSONObject("results").getString("descr");
        assertEquals(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), text.getText().toString());
        assertEquals(main.getString(R.string.params_access_long_label), ((TextView) main.findViewById(R.id.tvCaption)).getText());
        // The customer menu stays in place after the refused switch.
        assertNotNull(main.findViewById(R.id.rlOrder));
        assertEquals(1, role(main));
    }

    @Test
    public void anUnpaidUserSigningInAfterAPaidOneLogsOutIsNotLetIn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(   // no location request among the started activities
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Backend.get().signUp("+79000000332", "Иван");
        Backend.get().setAccessExpired("+79000000332", "2099-12-31");
        Activity paid = AppHost.signedIn("+79000000332");
        AppHost.tapMenu(paid, R.id.rlParamsCustomer);
        // Logs out from the params page, confirming the dialog, which finishes the main activity
        // and opens sign-in.
        paid.findViewById(R.id.btnExitProfile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleUntil(paid::isFinishing);
        Activity login = AppHost.next(paid);

        ((EditText) login.findViewById(R.id.etLogin)).setText("+79000000333");
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.idleUntil(() -> login.findViewById(R.id.etPassw).getVisibility() == View.VISIBLE);
        ((EditText) login.findViewById(R.id.etPassw)).setText(Backend.get().lastCode("+79000000333"));
        login.findViewById(R.id.btnLogin).performClick();
        AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity main = AppHost.next(login);

        // The second user, though signing in after a paid one on the same device, still gets the
        // access page.
        assertNotNull(accessPage(main));
        assertEquals(1, role(main));
    }

    /** Taps the role item; the access page it opens, or null. */
    private static Fragment accessPage(Activity main) {
        // Tapping the role item opens AccessFragment only when the switch is refused, so null
        // means it was allowed.
        AppHost.tapMenu(main, R.id.rlRole);
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("AccessFragment");
    }

    private static Fragment page(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("page");
    }

    private static int role(Activity main) {
        // Role is kept in the LOCAL preferences; a missing value reads as 1, the customer.
        return main.getSharedPreferences("LOCAL", Context.MODE_PRIVATE).getInt("PREFERENCES_ROLE", 1);
    }
}
