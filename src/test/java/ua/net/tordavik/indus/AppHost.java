package ua.net.tordavik.indus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests do as Android would: start the launcher activity from the manifest, follow the
 * activities the app starts, let the main looper run while the network answers.
 */
public final class AppHost {

    /**
     * Controllers are kept by activity so that destroy() can drive the lifecycle. Entries stay
     * until destroy().
     */
    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

    private AppHost() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The manifest's launcher activity, started as the home screen would. */
    public static Activity launch() {
        // Relies on the manifest declaring a launcher activity. Without one, start() fails on a
        // null intent.
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return start(intent);
    }

    /**
     * Signs a new user up on the backend stand-in, saves the credentials as a sign-in would and
     * starts the app, which logs in by itself; returns the main screen.
     */
    public static Activity signedIn(String phone) {
        String code = Backend.get().signUp(phone, "Иван");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putString("PREFERENCES_PHONE", phone).putString("PREFERENCES_PASSW", code).commit();
        Activity splash = launch();
        // Moves the looper clock a second before polling for the activity the splash starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash);
    }

    /** A paid-up user, signed in and switched to driver mode in the side menu. */
    public static FragmentActivity driver(String phone) {
        Backend.get().signUp(phone, "Иван");
        // A far-off expiry date keeps access paid for the whole run.
        Backend.get().setAccessExpired(phone, "2099-12-31");
        FragmentActivity main = (FragmentActivity) signedIn(phone);
        tapMenu(main, R.id.rlRole);
        return main;
    }

    /**
     * Opens the side menu by the toolbar's button and taps the item; the host draws no frames, so
     * computeScroll runs the drawer's.
     */
    public static void tapMenu(Activity main, int item) {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which includes its navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        View bar = main.findViewById(R.id.sidebar);
        // Each poll calls computeScroll, which advances the drawer's open animation.
        idleUntil(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(bar); });
        main.findViewById(item).performClick();
        // Waits until the drawer is fully hidden, so later taps reach the content beneath it.
        idleUntil(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(bar); });
    }

    /** This process in the foreground, as the host reports it to ActivityManager.getMyMemoryState. */
    public static void foreground() {
        // The process is matched by package name and this pid. Importance FOREGROUND is what
        // getMyMemoryState then reports.
        RunningAppProcessInfo me = new RunningAppProcessInfo(context().getPackageName(), Process.myPid(), null);
        me.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(context().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(me));
    }

    /** Starts the activity an intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            ComponentName component = intent.getComponent();
            // The intent must name a component. An implicit intent gives a null component here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
            // setup() takes the activity through create, start, postCreate, resume and visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Closes an activity that start() began, as Android would: pause, stop, destroy. */
    public static void destroy(Activity activity) {
        // Only activities from start() are in the map. Any other makes remove return null, and
        // this call then throws.
        CONTROLLERS.remove(activity).pause().stop().destroy();
    }

    /** The next activity the given one started, now running; fails when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        return start(intent);
    }

    /** Runs the main looper, with the clock moving on, until the condition holds (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time, 10 s from now, whatever the looper clock says.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            // 50 ms of looper time runs delayed messages. The 20 ms real sleep gives network
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and keeps polling until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        // One more idle runs whatever the last step posted, even when the condition held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast the app showed, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        View view = toast.getView();
        // Expects the toast's own view to contain R.id.tvMessage.
        return ((TextView) view.findViewById(R.id.tvMessage)).getText().toString();
    }
}
