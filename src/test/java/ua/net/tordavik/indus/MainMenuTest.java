/*
 * Walks the customer's side menu under Robolectric. After sign-in the order page is shown, with
 * the user's first name and phone in the header. Each menu item swaps the fragment tagged page and
 * sets the caption, and the share item starts a chooser around a plain-text send intent.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.view.activity.main.Feedback.FeedbackFragment;
import ua.net.tordavik.indus.view.activity.main.HistoryCustomer.HistoryCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.OrderCustomer.OrderCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.ParamsCustomer.ParamsCustomerFragment;
import ua.net.tordavik.indus.view.activity.main.PrivacyPolicy.PrivacyPolicyFragment;
import ua.net.tordavik.indus.view.activity.main.TermsService.TermsServiceFragment;

/** The main screen's side menu, customer side. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * The current page is the fragment tagged page; a menu tap replaces it, so its class tells
     * which page is shown.
     */
    private static Object page(Activity main) {
        return ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("page");
    }

    @Test
    public void customerMenuOpensEachPageAndShare() {
        Activity main = AppHost.signedIn("+79000000210");
        TextView caption = main.findViewById(R.id.tvCaption);
        assertEquals(OrderCustomerFragment.class, page(main).getClass());
        // Only the first word of the title is compared, so anything after the first name is
        // ignored.
        assertEquals("Иван", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString().split(" ")[0]);
        assertEquals(Backend.get().user("+79000000210").phone, ((TextView) main.findViewById(R.id.tvPhone)).getText().toString());

        // The three arrays are parallel: item i must show page class i with caption i. The last
        // item returns to the order page, so the loop also checks the way back.
        int[] items = {R.id.rlHistoryCustomer, R.id.rlParamsCustomer, R.id.rlPrivacy, R.id.rlTerms, R.id.rlFeedback, R.id.rlOrder};
        Class<?>[] pages = {HistoryCustomerFragment.class, ParamsCustomerFragment.class, PrivacyPolicyFragment.class,
                TermsServiceFragment.class, FeedbackFragment.class, OrderCustomerFragment.class};
        String[] captions = {"Мои поездки", "Профиль", "Конфиденциальность", "Условия", "Обратная связь", "Заказ такси"};
        for (int i = 0; i < items.length; i++) {
            AppHost.tapMenu(main, items[i]);
            // Copy of the loop index, because the lambda needs an effectively final variable.
            final int n = i;
            AppHost.idleUntil(() -> pages[n].isInstance(page(main)));
            assertEquals(captions[i], caption.getText().toString());
        }

        AppHost.tapMenu(main, R.id.rlShare);
        // Share opens no page; it starts a chooser whose EXTRA_INTENT carries the send intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
    }
}
