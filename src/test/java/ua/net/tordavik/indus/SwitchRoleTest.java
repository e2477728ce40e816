package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.view.activity.main.OrdersDriver.OrdersDriverFragment;

/** Job 13: the role switch; customer to driver only while the subscription is in force, back always. */
@RunWith(RobolectricTestRunner.class)
public class SwitchRoleTest {

    @Test
    public void aPaidCustomerBecomesADriverAndBack() {
        Backend.get().signUp("+79000000330", "Иван");
        Backend.get().setAccessExpired("+79000000330", "2099-12-31");
        Activity main = AppHost.signedIn("+79000000330");
        TextView caption = main.findViewById(R.id.tvCaption);

        AppHost.tapMenu(main, R.id.rlRole);
        AppHost.idleUntil(() -> page(main) instanceof OrdersDriverFragment);
        assertEquals(main.getString(R.string.menu_orders_list_label), caption.getText());
        assertNotNull(main.findViewById(R.id.rlOrders));
        assertNull(main.findViewById(R.id.rlOrder));
        assertEquals(2, role(main));

        AppHost.tapMenu(main, R.id.rlRole);
        AppHost.idleUntil(() -> main.findViewById(R.id.rlOrder) != null);
        assertEquals(main.getString(R.string.menu_create_order_label), caption.getText());
        assertNull(main.findViewById(R.id.rlOrders));
        assertEquals(1, role(main));
    }

    @Test
    public void anUnpaidCustomerSeesTheAccessTextAndStaysACustomer() throws Exception {
        ProfileData.expired = null; // a fresh process: nothing paid is remembered from earlier runs
        Activity main = AppHost.signedIn("+79000000331");

        AppHost.tapMenu(main, R.id.rlRole);
        Fragment access = ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("AccessFragment");
        assertNotNull(access);
        AppHost.idleUntil(() -> access.getView() != null && ((TextView) ((ViewGroup) access.getView()).getChildAt(0)).length() > 0);
        TextView text = (TextView) ((ViewGroup) access.getView()).getChildAt(0);

        String html = new JSONObject(Backend.get().request("+79000000331", "GET", "/api/others?sku=access", null))
                .getJSONObject("results").getString("descr");
        assertEquals(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), text.getText().toString());
        assertEquals(main.getString(R.string.params_access_long_label), ((TextView) main.findViewById(R.id.tvCaption)).getText());
        assertNotNull(main.findViewById(R.id.rlOrder));
        assertEquals(1, role(main));
    }

    private static Fragment page(Activity main) {
        return ((AppCompatActivity) main).getSupportFragmentManager().findFragmentByTag("page");
    }

    private static int role(Activity main) {
        return main.getSharedPreferences("LOCAL", Context.MODE_PRIVATE).getInt("PREFERENCES_ROLE", 1);
    }
}
