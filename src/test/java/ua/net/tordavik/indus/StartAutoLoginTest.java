package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

/** Job 1: the start, with and without saved credentials. */
@RunWith(RobolectricTestRunner.class)
public class StartAutoLoginTest {


    @Test
    public void withoutSavedCredentialsTheSplashOpensSignInAndSwitchesPushOn() {
        Activity splash = AppHost.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Activity login = AppHost.next(splash);
        assertEquals(LoginActivity.class, login.getClass());
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.etLogin).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.etPassw).getVisibility());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(login).getBoolean("PREFERENCES_PUSH", false));
    }
}
