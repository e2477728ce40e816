/*
 * Drives LoginActivity through the SMS sign-in. Before each test the splash is launched, its delay
 * is passed, and the sign-in screen it opens is kept in login. submit fills phone and code and
 * taps the button. With an empty code, askCode asks the server to send one and waits for the code
 * field to appear. The first case signs in with the code the stub issued and checks the profile
 * token, the user id and the saved preferences. The second checks the toasts for an empty phone,
 * an empty code and a wrong code.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

/** Sign in by SMS code on LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInBySmsTest {

    /**
     * The sign-in activity under test, replaced before each test by openSignIn.
     */
    private Activity login;

    @Before
    public void openSignIn() {
        Backend.get();
        Activity splash = AppHost.launch();
        // Advances the main looper's clock by one second, so the splash's delayed step runs and
        // starts the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login = AppHost.next(splash);
    }

    private void submit(String phone, String code) {
        ((EditText) login.findViewById(R.id.etLogin)).setText(phone);
        ((EditText) login.findViewById(R.id.etPassw)).setText(code);
        login.findViewById(R.id.btnLogin).performClick();
        // idle runs only work already queued; callers wait for server replies separately through
        // idleUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void askCode(String phone) {
        // An empty code is the request to send an SMS; the code field becomes visible once the
        // code is sent.
        submit(phone, "");
        AppHost.idleUntil(() -> login.findViewById(R.id.etPassw).getVisibility() == View.VISIBLE);
    }

    @Test
    public void phoneThenSmsCodeSignsInAndOpensMainScreen() {
        String phone = "+79000000201";
        askCode(phone);
        assertEquals("Код отправлен по SMS", ((TextView) login.findViewById(R.id.tvInfo)).getText().toString());

        // The code is read from the stub, which records the last code sent to each phone.
        String code = Backend.get().lastCode(phone);
        submit(phone, code);
        AppHost.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class, AppHost.next(login).getClass());
        assertEquals(Backend.get().token(phone), ProfileData.token);
        assertEquals(Backend.get().user(phone).id, ProfileData.user_id);
        // The SMS code becomes the user's password on the server, and the same value is saved
        // locally below.
        assertEquals(code, Backend.get().user(phone).password);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals(phone, prefs.getString("PREFERENCES_PHONE", null));
        assertEquals(code, prefs.getString("PREFERENCES_PASSW", null));
    }

    @Test
    public void emptyPhoneEmptyCodeAndWrongCodeShowToasts() {
        submit("", "");
        assertEquals("Введите телефон", AppHost.lastToast());

        String phone = "+79000000202";
        askCode(phone);
        submit(phone, "");
        assertEquals("Введите код", AppHost.lastToast());

        // Picks a code that surely differs from the real one: "1111" when the stub issued "0000",
        // else "0000".
        String wrong = Backend.get().lastCode(phone).equals("0000") ? "1111" : "0000";
        submit(phone, wrong);
        AppHost.idleUntil(() -> "Неверный код".equals(AppHost.lastToast()));
        // A rejected code is cleared from its field.
        assertEquals("", ((EditText) login.findViewById(R.id.etPassw)).getText().toString());
        // A wrong code leaves no user created for the phone.
        assertEquals(null, Backend.get().user(phone));
    }
}
