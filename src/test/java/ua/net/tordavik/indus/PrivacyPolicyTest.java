/*
 * Checks the privacy policy page under Robolectric. A signed-in user taps the menu item, and the
 * test waits for the text view to fill. It then compares that text with the stub's own answer for
 * sku policy, rendered through HtmlCompat, and checks the caption and the copy kept in the local
 * database. A second case removes the active network and expects a toast and an empty page.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.Framework.DbConnections;

/** The privacy policy page, fetched by sku, stored in table others and shown as HTML. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Before
    public void foreground() {
        AppHost.foreground();
    }

    @Test
    public void thePolicyPageShowsTheServersDocument() throws Exception {
        Activity main = AppHost.signedIn("+79000000310");

        AppHost.tapMenu(main, R.id.rlPrivacy);
        TextView text = main.findViewById(R.id.tvAgree);
        AppHost.idleUntil(() -> text.length() > 0);

        // The expected document comes from the stub with the same phone, so the test stays right
        // whatever HTML the stub serves.
        String html = new JSONObject(Backend.get().request("+79000000310", "GET", "/api/others?sku=policy", null))
                .getJSONObject("results").getString("descr");
        // Both sides are compared as plain text after legacy HTML rendering, because the view
        // shows rendered HTML rather than the markup.
        assertEquals(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), text.getText().toString());
        assertEquals(main.getString(R.string.menu_policy_label), ((TextView) main.findViewById(R.id.tvCaption)).getText());
        // The cursor is read where getOthers leaves it. try-with-resources closes it even when the
        // assertion fails.
        try (Cursor stored = DbConnections.getInstance().getOthers("policy")) {
            assertEquals(html, stored.getString(stored.getColumnIndex("descr")));
        }
    }

    @Test
    public void offlineThePageSaysTheServerIsUnreachable() {
        Activity main = AppHost.signedIn("+79000000311");
        // With no active network info on the shadow, connectivity checks in the app see the device
        // as offline before the menu tap.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        AppHost.tapMenu(main, R.id.rlPrivacy);
        AppHost.idleUntil(() -> AppHost.lastToast() != null);

        assertEquals(main.getString(R.string.unreachable_network), AppHost.lastToast());
        // A length of zero shows that the page was left empty, with no cached or fetched text.
        assertEquals(0, ((TextView) main.findViewById(R.id.tvAgree)).length());
    }
}
