/*
 * Checks where the splash leads. Without saved credentials it opens the sign-in screen and
 * switches pushes on. With saved credentials it logs in and opens the main screen. It falls back
 * to sign-in when the saved password is refused or the server is down. startWith commits the phone
 * and password to default preferences before launching, then waits until the splash starts its
 * next activity.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.io.IOException;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

/** The start, with and without saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class StartAutoLoginTest {

    @Before
    public void backend() {
        // Makes sure the backend stub exists before any test launches the app.
        Backend.get();
    }

    @Test
    public void withoutSavedCredentialsTheSplashOpensSignInAndSwitchesPushOn() {
        Activity splash = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity login = AppHost.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        // The splash finishes itself once it hands over to sign-in.
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etLogin).getVisibility());
        // On a fresh start only the phone field shows; the code field appears after a code is
        // requested.
        assertEquals(View.GONE, login.findViewById(R.id.etPassw).getVisibility());
        // The push setting reads false by default here, so true means the start wrote it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("PREFERENCES_PUSH", false));
    }

    @Test
    public void savedCredentialsLogInAndOpenTheMainScreen() {
        Activity main = AppHost.signedIn("+79000000101");

        assertEquals(MainActivity.class, main.getClass());
        assertEquals(Backend.get().token("+79000000101"), ProfileData.token);
    }

    @Test
    public void refusedCredentialsOpenSignIn() {
        Backend.get().signUp("+79000000102", "Иван");

        // "0000x" is not the code the stub issued at sign-up, so the login is refused.
        assertEquals(LoginActivity.class, startWith("+79000000102", "0000x").getClass());
    }

    @Test
    public void anUnreachableServerOpensSignIn() throws IOException {
        BackendStub stub = Backend.get();
        String code = stub.signUp("+79000000103", "Иван");
        // Stops the stub so the saved, valid credentials cannot be checked. finally restarts it
        // even if the assertion fails.
        stub.stop();
        try {
            assertEquals(LoginActivity.class, startWith("+79000000103", code).getClass());
        } finally {
            stub.start();
        }
    }

    /** Starts the app with these saved credentials; returns the screen the splash opens. */
    private static Activity startWith(String phone, String passw) {
        // commit writes synchronously, so the credentials are stored before the splash reads them.
        PreferenceManager.getDefaultSharedPreferences(AppHost.context()).edit()
                .putString("PREFERENCES_PHONE", phone).putString("PREFERENCES_PASSW", passw).commit();
        Activity splash = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Beyond the one-second delay, the splash also waits for the login answer before starting
        // the next screen.
        AppHost.idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return AppHost.next(splash);
    }
}
