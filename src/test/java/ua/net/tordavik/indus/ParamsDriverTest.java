/*
 * Exercises the driver settings page under Robolectric. The profile fields load from the backend
 * stub, and saving sends the last name and car details. An empty first name is refused with the
 * server's message, and a cleared picture leaves the image version at zero. The night switch
 * finishes the activity, and the new activity must show night colors, keep-screen-on and all three
 * switches on. settings() prepares each test the same way and returns the activity once the page's
 * phone field exists.
 */
package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.main.ParamsDriver.ParamsDriverFragment;

/** The driver's profile, car and settings. */
@RunWith(RobolectricTestRunner.class)
public class ParamsDriverTest {

    @Test
    public void aDriverSavesProfileAndCarAndSwitchesSettings() {
        FragmentActivity main = settings("+79000000407");
        assertEquals("Иван", text(main, R.id.etFirstName));
        // The phone field shows the number without its leading plus.
        assertEquals("79000000407", text(main, R.id.etPhone));
        // The access line is built from the expiry set in settings(), shown day first.
        assertEquals("Доступ до 31.12.2099. Вопросы: support@example.com", text(main, R.id.tvAccess));
        assertEquals("Версия 1.0.1", text(main, R.id.tvVersion));

        ((EditText) main.findViewById(R.id.etLastName)).setText("Сидоров");
        ((EditText) main.findViewById(R.id.etCarMark)).setText("Лада");
        ((EditText) main.findViewById(R.id.etCarNumber)).setText("А123ВС");
        ((EditText) main.findViewById(R.id.etCarColor)).setText("белый");
        main.findViewById(R.id.btnSave).performClick();
        BackendStub.User user = Backend.get().user("+79000000407");
        AppHost.idleUntil(() -> "Профиль сохранён".equals(AppHost.lastToast()));
        // The toast is waited for first so the stub is updated; the four saved fields are then
        // joined into one string for a single comparison.
        assertEquals("Сидоров Лада А123ВС белый", user.lastName + " " + user.carModel + " " + user.carNumber + " " + user.carColor);

        // Push and screen are switched before night, because the night switch finishes this
        // activity and all three must show as on afterwards.
        main.findViewById(R.id.swPush).performClick();
        main.findViewById(R.id.swScreen).performClick();
        main.findViewById(R.id.swNight).performClick();
        assertTrue(main.isFinishing());
        // The replacement activity must reopen on the driver settings page.
        Activity night = AppHost.next(main);
        AppHost.idleUntil(() -> ((FragmentActivity) night).getSupportFragmentManager().findFragmentByTag("page")
                instanceof ParamsDriverFragment);
        TypedValue primary = new TypedValue();
        night.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        // The night theme must resolve colorPrimary to the night color, and keep-screen-on must be
        // set in the window flags.
        assertEquals(night.getColor(R.color.colorPrimaryNight), primary.data);
        assertTrue((night.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        for (int id : new int[] {R.id.swPush, R.id.swNight, R.id.swScreen}) {
            assertTrue(((Switch) night.findViewById(id)).isChecked());
        }
    }

    @Test
    public void anEmptyFirstNameGetsTheServersMessage() {
        FragmentActivity main = settings("+79000000408");
        ((EditText) main.findViewById(R.id.etFirstName)).setText("");
        main.findViewById(R.id.btnSave).performClick();
        // The save is rejected, the toast shows the server's message, and the stored first name
        // must stay unchanged.
        AppHost.idleUntil(() -> "Не указано имя".equals(AppHost.lastToast()));
        assertEquals("Иван", Backend.get().user("+79000000408").firstName);
    }

    @Test
    public void aClearedPictureIsNotSaved() {
        FragmentActivity main = settings("+79000000425");
        // Uses CustomerProfileTest's helpers to pick an image from the gallery and then clear it
        // from the picture menu.
        CustomerProfileTest.pickFromGallery(main);
        CustomerProfileTest.picture(main, R.id.action_clear);
        main.findViewById(R.id.btnSave).performClick();
        AppHost.idleUntil(() -> "Профиль сохранён".equals(AppHost.lastToast()));
        // The image version must stay at 0 after the save.
        assertEquals(0, Backend.get().user("+79000000425").imageVersion);
    }

    private static String text(Activity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** A paid-up user signed in, switched to driver mode and then to the settings page from the side menu. */
    private static FragmentActivity settings(String phone) {
        Backend.get().signUp(phone, "Иван");
        Backend.get().setAccessExpired(phone, "2099-12-31");
        FragmentActivity main = (FragmentActivity) AppHost.signedIn(phone);
        // The role item switches to driver mode before the driver settings item is tapped.
        AppHost.tapMenu(main, R.id.rlRole);
        AppHost.tapMenu(main, R.id.rlParamsDriver);
        // The phone field exists only once the settings page has been inflated.
        AppHost.idleUntil(() -> main.findViewById(R.id.etPhone) != null);
        return main;
    }
}
