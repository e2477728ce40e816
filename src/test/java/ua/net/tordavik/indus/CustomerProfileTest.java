package ua.net.tordavik.indus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backendstub.BackendStub;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

/** The customer profile page; shown, edited, pictures from the gallery and the camera saved or cleared; log out. */
@RunWith(RobolectricTestRunner.class)
public class CustomerProfileTest {

    @Test
    public void theProfileIsShownEditedWithAPictureSavedAndLeft() throws Exception {
        Activity main = AppHost.signedIn("+79000000340");
        AppHost.tapMenu(main, R.id.rlParamsCustomer);
        EditText first = main.findViewById(R.id.etFirstName);
        assertEquals("Иван", first.getText().toString());
        // The phone field shows the number without its leading plus sign.
        assertEquals("79000000340", ((EditText) main.findViewById(R.id.etPhone)).getText().toString());

        // The picture is picked before saving, so the save below uploads it and imageVersion
        // becomes 1.
        pickFromGallery(main);

        first.setText("Пётр");
        ((EditText) main.findViewById(R.id.etLastName)).setText("Сидоров");
        main.findViewById(R.id.btnSave).performClick();
        AppHost.idleUntil(() -> AppHost.lastToast() != null);

        assertEquals(main.getString(R.string.profile_update_success), AppHost.lastToast());
        BackendStub.User user = Backend.get().user("+79000000340");
        assertEquals("Пётр", user.firstName);
        assertEquals("Сидоров", user.lastName);
        // A user who never saved a picture stays at 0 (see aClearedPictureIsNotSaved), so one
        // saved picture makes it 1.
        assertEquals(1, user.imageVersion);

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture"); // a camera app
        // Registers an activity with an image-capture filter, so the capture intent has an app to
        // resolve to.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(camera, capture);
        picture(main, R.id.action_camera);
        Intent shot = started(main, MediaStore.ACTION_IMAGE_CAPTURE);
        Uri output = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // names a file in the app's Pictures
        // No camera runs here, so the test writes the PNG to the file the output Uri names, in the
        // app's external Pictures folder.
        Files.write(new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()).toPath(), png());
        // The result carries no data because the picture is read from the output file.
        shadowOf(main).receiveResult(shot, Activity.RESULT_OK, null);
        main.findViewById(R.id.btnSave).performClick();
        AppHost.idleUntil(() -> user.imageVersion == 2);

        main.findViewById(R.id.btnExitProfile).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_profile_label), ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog finishes the activity; the assertions below then check that it
        // started the login screen and removed the saved password.
        AppHost.idleUntil(() -> main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).contains("PREFERENCES_PASSW"));
    }

    @Test
    public void anEmptyFirstNameGetsTheServersMessage() {
        Activity main = AppHost.signedIn("+79000000341");
        AppHost.tapMenu(main, R.id.rlParamsCustomer);
        ((EditText) main.findViewById(R.id.etFirstName)).setText("");
        main.findViewById(R.id.btnSave).performClick();
        // The empty name is not refused on the device: it reaches the server, whose message comes
        // back as the toast, while the stored name stays unchanged.
        AppHost.idleUntil(() -> AppHost.lastToast() != null);

        assertEquals("Не указано имя", AppHost.lastToast());
        assertEquals("Иван", Backend.get().user("+79000000341").firstName);
    }

    @Test
    public void aClearedPictureIsNotSaved() {
        Activity main = AppHost.signedIn("+79000000342");
        AppHost.tapMenu(main, R.id.rlParamsCustomer);
        pickFromGallery(main);
        // Clearing after a pick leaves no picture to upload, so imageVersion stays 0 even though
        // the save succeeds.
        picture(main, R.id.action_clear);
        main.findViewById(R.id.btnSave).performClick();
        AppHost.idleUntil(() -> AppHost.lastToast() != null);

        assertEquals(main.getString(R.string.profile_update_success), AppHost.lastToast());
        assertEquals(0, Backend.get().user("+79000000342").imageVersion);
    }

    /** Picks a picture in the gallery through the picture button's popup. */
    static void pickFromGallery(Activity main) {
        // Grants storage access first, so the gallery item starts the pick intent.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        picture(main, R.id.action_gallery);
        Intent pick = started(main, Intent.ACTION_PICK);
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver serves PNG bytes for this Uri when the app opens it after the
        // result.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(png()));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The activity started for a result with that action (the location permission request may come first). */
    private static Intent started(Activity main, String action) {
        Intent intent;
        do {
            // Each call takes the next queued start. If no start has the action, the queue runs
            // dry, the null result makes .intent throw a NullPointerException, and the test fails.
            intent = shadowOf(main).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 bitmap compressed as PNG gives a small image that decodes.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Taps the picture button, then that item of its popup menu. */
    static void picture(Activity main, int item) {
        main.findViewById(R.id.ibPicture).performClick();
        // The picture button's popup shows its menu as a ListView whose items are MenuItems.
        ListView list = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                // The row view comes from getChildAt(i), so this relies on every popup row being
                // laid out as a child.
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
    }
}
