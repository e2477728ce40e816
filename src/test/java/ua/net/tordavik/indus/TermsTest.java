/*
 * Checks the terms page the same way as the policy page, with sku terms. The menu tap fills
 * tvAgree, and the test compares it with the stub's document rendered through HtmlCompat. It also
 * checks the caption and reads the identical HTML back from the others table in the local
 * database.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.database.Cursor;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.Framework.DbConnections;

/** The terms page, fetched by sku, stored in table others and shown as HTML. */
@RunWith(RobolectricTestRunner.class)
public class TermsTest {

    @Before
    public void foreground() {
        AppHost.foreground();
    }

    @Test
    public void theTermsPageShowsTheServersDocument() throws Exception {
        Activity main = AppHost.signedIn("+79000000315");

        AppHost.tapMenu(main, R.id.rlTerms);
        TextView text = main.findViewById(R.id.tvAgree);
        // Waits until the fetched document appears in the text view.
        AppHost.idleUntil(() -> text.length() > 0);

        String html = new JSONObject(Backend.get().request("+79000000315", "GET", "/api/others?sku=terms", null))
                .getJSONObject("results").getString("descr");
        // Compared after legacy HTML rendering, since the view shows rendered text, not markup.
        assertEquals(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString(), text.getText().toString());
        assertEquals(main.getString(R.string.menu_terms_label), ((TextView) main.findViewById(R.id.tvCaption)).getText());
        // The stored copy must equal the raw HTML from the server, markup included.
        try (Cursor stored = DbConnections.getInstance().getOthers("terms")) {
            assertEquals(html, stored.getString(stored.getColumnIndex("descr")));
        }
    }
}
