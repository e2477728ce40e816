/*
 * Runs a driver's profile settings screen. It fills the view from the static ProfileData fields
 * and the default SharedPreferences, sends the edited fields and an optional picture to the
 * server, and copies the server's reply back into ProfileData. A picture comes from the gallery or
 * the camera through startActivityForResult. mediaResult then decodes it to about 300 pixels and
 * keeps it in mBitmap, which saveProfile encodes and updateSuccess clears once an update succeeds.
 * mCurrentPhotoPath is shared between the steps: createImageFile sets it before the camera starts,
 * and the gallery branch of mediaResult sets it before decoding.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsDriver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.DriverCarModel;
import ua.net.tordavik.indus.Model.retro.LoginModel;
import ua.net.tordavik.indus.Model.retro.ProfileModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

/**
 * getView supplies the widgets, and getFragmentInstance supplies the activity used for dialogs,
 * intents, permission requests and the content resolver.
 */
public class ParamsDriverP extends PresenterBase<ParamsDriverI.View> implements ParamsDriverI.Presenter {

    /**
     * Request codes passed to startActivityForResult and returned to mediaResult, so it can tell a
     * gallery pick from a camera shot.
     */
    private static final int REQUEST_IMAGE_GALLERY = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Shared by both permission prompts. After a prompt, the action returns without launching, so
     * the user picks gallery or camera again once access is granted.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 12345;

    /**
     * Holds an absolute file path after createImageFile, or a content URI string after a gallery
     * pick. setPicCamera and setPicGallery each read it in the form their own branch wrote.
     */
    private String mCurrentPhotoPath;

    /**
     * The picture picked since the last successful save. A non-null value makes saveProfile upload
     * it.
     */
    private Bitmap mBitmap;

    @Override
    public void showData() {
        getView().etFirstName().setText(ProfileData.first_name);
        getView().etMiddleName().setText(ProfileData.middle_name);
        getView().etLastName().setText(ProfileData.last_name);
        // Drops the first character of the stored phone, so "+123456" shows as "123456".
        // saveProfile sends the field back exactly as typed.
        getView().etPhone().setText(ProfileData.phone.substring(1));
        getView().etCarMark().setText(ProfileData.car_model);
        getView().etCarNumber().setText(ProfileData.car_number);
        getView().etCarColor().setText(ProfileData.car_color);

        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        // Each switch starts off when its key was never written. These keys are the ones savePush,
        // saveNight and saveScreen write.
        getView().swPush().setChecked(shp.getBoolean("PREFERENCES_PUSH", false));
        getView().swNight().setChecked(shp.getBoolean("PREFERENCES_NIGHT", false));
        getView().swScreen().setChecked(shp.getBoolean("PREFERENCES_SCREEN", false));

        // The access line keeps its layout text unless an expiry is known. The expiry is shown as
        // day.month.year with leading zeros, and the contact address is filled into the same
        // string resource.
        if (ProfileData.expired != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            String data = sdf.format(ProfileData.expired);
            String mailTo = IntaxApp.getAppContext().getString(R.string.email);
            getView().tvAccess().setText(IntaxApp.getAppContext().getString(R.string.params_access_descr_label, data, mailTo));
        }

        // Glide loads the server's picture URL into the avatar asynchronously.
        Glide.with(IntaxApp.getAppContext()). load(ProfileData.picture).into(getView().ivPicture());
    }
    @Override
    public void saveProfile() {
        String last_name = getView().etLastName().getText().toString();
        String first_name = getView().etFirstName().getText().toString();
        String middle_name = getView().etMiddleName().getText().toString();
        String phone = getView().etPhone().getText().toString();
        String car_model = getView().etCarMark().getText().toString();
        String car_number = getView().etCarNumber().getText().toString();
        String car_color = getView().etCarColor().getText().toString();


        // Every text field is sent as typed, empty ones included, and the id comes from the stored
        // profile, not the view.
        ProfileModel mod = new ProfileModel();
        mod.last_name = last_name;
        mod.first_name = first_name;
        mod.middle_name = middle_name;
        mod.phone = phone;
        mod.id = ProfileData.user_id;

        mod.car = new DriverCarModel();
        mod.car.color = car_color;
        mod.car.model = car_model;
        mod.car.number = car_number;

        // The picture goes out only when one was picked and not yet saved or cleared. PNG is
        // lossless, so the quality value 80 has no effect, and the bytes travel as Base64 text.
        if (mBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            mod.picture = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }

        // This presenter is passed along with the model so the request can report back to it.
        ApiNet api = new ApiNet();
        api.updateProfile(this, mod);
    }
    @Override
    public void exitProfile() {
        AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(getFragmentInstance(), R.style.myDialog));
        alert.setMessage(IntaxApp.getAppContext().getResources().getString(R.string.exit_profile_label));
        // On OK, the stored phone and password are removed with a blocking commit, so they are
        // gone before the screen changes. The login screen then starts in a cleared task, which
        // leaves no signed-in screen to go back to.
        alert.setPositiveButton(IntaxApp.getAppContext().getResources().getString(R.string.button_ok), (dialog, which) -> {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.remove("PREFERENCES_PHONE");
                editor.remove("PREFERENCES_PASSW");
                editor.commit();

                Intent intent = new Intent(getFragmentInstance(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getFragmentInstance().startActivity(intent);
                getFragmentInstance().finish();
            });
        // Cancel only closes the dialog.
        alert.setNegativeButton(IntaxApp.getAppContext().getResources().getString(R.string.button_cancel), (dialog, which) -> {});
        alert.show();
    }
    public void takeGallery() {
        // If a storage permission is missing, the system prompt is shown and nothing is launched
        // this time.
        if (!hasPermissionsFILE()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The chosen image comes back to mediaResult under REQUEST_IMAGE_GALLERY.
        getFragmentInstance().startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
    }
    public void clearPicture() {
        // The picture picked earlier is dropped, so the next save sends none.
        mBitmap = null;
        Glide.with(IntaxApp.getAppContext()). load("https://app-server.example/img/avtar-2.jpg").into(getView().ivPicture());
    }
    public void takeCamera() {
        if (!hasPermissionsCAMERA()) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Nothing happens when no installed app can handle the capture intent.
        if (takePictureIntent.resolveActivity(IntaxApp.getAppContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                // The camera app writes the full-size photo into this file through a FileProvider
                // content URI, because other apps are given a URI rather than a raw path. If
                // creating the file throws, the exception is swallowed and no camera starts.
                photoFile = createImageFile();
                if (photoFile != null) {
                    Uri uri = FileProvider.getUriForFile(getFragmentInstance(), "ru.intax.app.fileprovider", photoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    getFragmentInstance().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                }
            } catch (IOException ex) {
            }
        }
    }
    private File createImageFile() throws IOException {
        String state = Environment.getExternalStorageState();
        File external_files_dir;
        // Uses the app's own Pictures folder on external storage when it is mounted, and falls
        // back to the internal files folder otherwise.
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            external_files_dir = IntaxApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        } else {
            external_files_dir = IntaxApp.getAppContext().getFilesDir();
        }
        // createTempFile puts a generated unique part between "JPEG_" and ".jpg". The stored path
        // is what setPicCamera decodes later.
        File tempFile = File.createTempFile("JPEG_", ".jpg", external_files_dir);
        mCurrentPhotoPath = tempFile.getAbsolutePath();
        return tempFile;
    }
    @Override
    public void mediaResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY:
                // A cancelled pick changes nothing, so mBitmap and the avatar keep any earlier
                // choice.
                if (resultCode == Activity.RESULT_OK) {
                    // The content URI string replaces any camera path left from before, and
                    // setPicGallery parses it back into a Uri.
                    mCurrentPhotoPath = data.getData().toString();
                    Log.d("@@@", mCurrentPhotoPath);

                    Bitmap bitmap = setPicGallery(300, 300);
                    doBitmap(bitmap);
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // Decodes the file the camera app wrote to the path set by createImageFile.
                    Bitmap bitmap = setPicCamera(300, 300);
                    doBitmap(bitmap);

                }
                break;
        }
    }
    public void updateSuccess(LoginModel model) {
        // Any status other than "success" only shows the server's message, when one is given.
        // mBitmap is kept, so a new save sends the same picture again.
        if (model.status.equals("success")) {
            mBitmap = null;
            new FrameworkApi().showToast((AppCompatActivity)getFragmentInstance(), R.string.profile_update_success);

            // Refreshing the static profile here means a later showData shows the values the
            // server returned.
            if (model.results != null) {
                ProfileData.token = model.results.token;
                ProfileData.user_id = model.results.profile.id;
                ProfileData.phone = model.results.profile.phone;
                ProfileData.first_name = model.results.profile.first_name;
                ProfileData.middle_name = model.results.profile.middle_name;
                ProfileData.last_name = model.results.profile.last_name;
                ProfileData.picture = model.results.profile.picture;
                // The expiry is read as year-month-day. If parsing throws, the exception is
                // printed and the earlier expiry stays.
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date d = sdf.parse(model.results.profile.access_expired);
                    ProfileData.expired = d;
                } catch (Exception e) {e.printStackTrace();}

                // Car fields keep their old values when the reply has no car.
                if (model.results.car != null) {
                    ProfileData.car_model = model.results.car.model;
                    ProfileData.car_number = model.results.car.number;
                    ProfileData.car_color = model.results.car.color;
                }

                // The phone stored for login is the field's text as typed, not the phone from the
                // reply.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("PREFERENCES_PHONE", getView().etPhone().getText().toString());
                editor.apply();
            }
        } else {
            if (model.message != null) {
                new FrameworkApi().showToast((AppCompatActivity)getFragmentInstance(), model.message);
            }
        }
    }
    @Override
    public void popUpMenu(View view) {
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getFragmentInstance(), R.style.popupMenu);
        PopupMenu popup = new PopupMenu(contextWrapper, view);

        popup.inflate(R.menu.popup);
        // Returning true marks a gallery, camera or clear click as handled. Any other id falls
        // through to false.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.action_gallery:
                    takeGallery();
                    return true;
                case R.id.action_camera:
                    takeCamera();
                    return true;
                case R.id.action_clear:
                    clearPicture();
                    return true;
                default:
                    break;
            }
            return false;
        });
        // Dismissing the menu without choosing does nothing.
        popup.setOnDismissListener(menu -> {});

        popup.show();
    }
    @Override
    public void savePush(boolean checked) {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        SharedPreferences.Editor editor = shp.edit();
        // apply writes in the background. showData reads this key to set the push switch.
        editor.putBoolean("PREFERENCES_PUSH", checked);
        editor.apply();
    }
    @Override
    public void saveNight(boolean checked) {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        SharedPreferences.Editor editor = shp.edit();
        // Stored under the key showData reads for the night switch.
        editor.putBoolean("PREFERENCES_NIGHT", checked);
        editor.apply();
    }

    @Override
    public void saveScreen(boolean checked) {
        SharedPreferences shp = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        SharedPreferences.Editor editor = shp.edit();
        // Stored under the key showData reads for the screen switch.
        editor.putBoolean("PREFERENCES_SCREEN", checked);
        editor.apply();
    }
    private void doBitmap(Bitmap bitmap) {
        // A null decode result leaves both mBitmap and the avatar unchanged.
        if (bitmap != null) {
            mBitmap = bitmap;
            // The avatar is shown from PNG bytes of the new bitmap, so what appears matches the
            // bytes saveProfile will encode.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            Glide.with(IntaxApp.getAppContext())
                    .load(stream.toByteArray())
                    .into(getView().ivPicture());
        }
    }

    public boolean hasPermissionsFILE() {
        // Below Android 6.0, permissions are granted at install, so the method returns true at
        // once. From 6.0 on, it asks only for the missing permissions and returns false while any
        // is missing.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                // The prompt goes through the activity, and the answer is delivered there under
                // REQUEST_ID_MULTIPLE_PERMISSIONS.
                getFragmentInstance().requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }
    public boolean hasPermissionsCAMERA() {
        // Works like hasPermissionsFILE, but also requires CAMERA. Each missing permission is
        // logged by name before the single prompt.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.CAMERA);
                Log.d("@@@", "CAMERA");
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
                Log.d("@@@", "READ_EXTERNAL_STORAGE");
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.d("@@@", "WRITE_EXTERNAL_STORAGE");
            }
            if (!permissions.isEmpty()) {
                getFragmentInstance().requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    private Bitmap setPicGallery(int targetW, int targetH) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass reads only the width and height, without allocating pixels.
            bmOptions.inJustDecodeBounds = true;
            InputStream input = getFragmentInstance().getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            BitmapFactory.decodeStream(input, null, bmOptions);
            input.close();

            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // The smaller ratio keeps both sides near or above the target. For example, a 1200x900
            // image gives min(4, 3) = 3, the decoder rounds that down to the power of two 2, and
            // the result is 600x450. An image under 300 on either side gives 0, which the decoder
            // treats as 1.
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;

            // The stream is opened again because the bounds pass already consumed the first one.
            input = getFragmentInstance().getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            bitmap = BitmapFactory.decodeStream(input, null, bmOptions);
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    private Bitmap setPicCamera(int targetW, int targetH) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // The same two-pass decode as setPicGallery, here reading from the file path. decodeFile
        // returns null when the file cannot be decoded.
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // The same scale rule as the gallery path: a 1200x900 photo ends up at 600x450.
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        Bitmap bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        return bitmap;
    }
}
