/*
 * Presenter for the customer profile screen: it fills the view's fields from the static
 * ProfileData, lets the user replace the picture by camera or gallery, and sends edits to the
 * server through ApiNet.updateProfile. Picture picking runs in two steps: takeCamera or
 * takeGallery checks runtime permissions and starts another activity, and the host must later pass
 * that activity's result to mediaResult. mediaResult decodes a downsampled bitmap into mBitmap,
 * which stays pending until saveProfile uploads it as Base64 PNG or until clearPicture or a
 * successful updateSuccess drops it. updateSuccess copies the server's profile back into
 * ProfileData and saves the phone under the same preference key that exitProfile removes on
 * logout.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsCustomer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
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
import ua.net.tordavik.indus.Model.retro.LoginModel;
import ua.net.tordavik.indus.Model.retro.ProfileModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

/**
 * Holds picture state between calls: the path of the last capture or pick, and the decoded bitmap
 * waiting to be uploaded.
 */
public class ParamsCustomerP extends PresenterBase<ParamsCustomerI.View> implements ParamsCustomerI.Presenter {

    private static final int REQUEST_IMAGE_GALLERY = 1;
    private static final int REQUEST_IMAGE_CAPTURE = 2;
    /**
     * Holds an absolute file path after createImageFile, or a content URI string after a gallery
     * pick; the matching decoder reads it after the other activity returns.
     */
    private String mCurrentPhotoPath;
    /**
     * Both permission checks share this request code, so their permission results cannot be told
     * apart by code.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 12345;
    /**
     * A picture picked but not yet saved; while it is null, saveProfile sends no picture field.
     */
    private Bitmap mBitmap;

    /**
     * Fills the edit fields and the image view from the static ProfileData.
     */
    public void showData() {
        getView().etLastName().setText(ProfileData.last_name);
        getView().etFirstName().setText(ProfileData.first_name);
        getView().etMiddleName().setText(ProfileData.middle_name);
        // the first character of the stored phone is not shown in the field
        getView().etPhone().setText(ProfileData.phone.substring(1));
        Glide.with(IntaxApp.getAppContext()).load(ProfileData.picture).into(getView().ivPicture());
    }

    /**
     * Builds a ProfileModel from the field text exactly as typed; the phone goes out as the field
     * shows it, without the first character that showData left out.
     */
    public void saveProfile() {
        String last_name = getView().etLastName().getText().toString();
        String first_name = getView().etFirstName().getText().toString();
        String middle_name = getView().etMiddleName().getText().toString();
        String phone = getView().etPhone().getText().toString();
        ProfileModel profile = new ProfileModel();
        profile.last_name = last_name;
        profile.first_name = first_name;
        profile.middle_name = middle_name;
        profile.phone = phone;
        profile.id = ProfileData.user_id;
        // The picture is attached only when a new bitmap was picked since the last successful save
        // or clear.
        if (mBitmap !=null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so Android ignores the quality value of 80 for this format.
            mBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
            profile.picture = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
        }

        // Passes this presenter to the request along with the model.
        new ApiNet().updateProfile(this, profile);
    }

    public void exitProfile() {
        // The dialog is themed through a wrapper around the fragment instance's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getFragmentInstance(), R.style.myDialog));
        builder.setMessage(IntaxApp.getAppContext().getResources().getString(R.string.exit_profile_label));
        builder.setPositiveButton(IntaxApp.getAppContext().getResources().getString(R.string.button_ok), (dialog, which) -> {
            Context context = IntaxApp.getAppContext();
            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Removing the stored phone and password clears the saved login; apply writes the
            // change in the background.
            editor.remove("PREFERENCES_PHONE");
            editor.remove("PREFERENCES_PASSW");
            editor.apply();
            Intent intent = new Intent(getFragmentInstance(), LoginActivity.class);
            // NEW_TASK with CLEAR_TASK drops the current task, so Back from the login screen
            // cannot return to this profile.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getFragmentInstance().startActivity(intent);
            getFragmentInstance().finish();
        });

        // Cancel only dismisses the dialog.
        builder.setNegativeButton(IntaxApp.getAppContext().getResources().getString(R.string.button_cancel), (dialog, which) -> {
        });

        builder.show();
    }

    /**
     * If any storage permission is missing, the request is made and the method returns without
     * opening the gallery; nothing here reopens it after a grant, so the user must choose the
     * action again.
     */
    public void takeGallery() {
        if (!hasPermissionsFILE()) {
            return;
        }
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        // The host receives the pick under REQUEST_IMAGE_GALLERY and must forward it to
        // mediaResult.
        getFragmentInstance().startActivityForResult(pickPhoto, REQUEST_IMAGE_GALLERY);
    }

    public void clearPicture() {
        // The picture picked earlier is dropped, so the next save sends none.
        mBitmap = null;
        // Shows a fixed default image in place of the removed picture.
        Glide.with(IntaxApp.getAppContext()).load("https://app.example/img/avtar-2.jpg").into(getView().ivPicture());
    }

    /**
     * Launches the camera only when permissions are held, a camera app exists and a target file
     * could be created; the camera writes the full-size photo to that file.
     */
    public void takeCamera() {
        if (!hasPermissionsCAMERA()) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(IntaxApp.getAppContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException leaves photoFile null, so the camera is silently not started.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app gets a content URI for the file; the authority must match a
                // FileProvider declared in the app manifest.
                Uri photoURI = FileProvider.getUriForFile(getFragmentInstance(),
                        "ru.intax.app.fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // mCurrentPhotoPath already points at this file, so setPicCamera can read it when
                // the result comes back.
                getFragmentInstance().startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Creates an empty .jpg in the app's external pictures folder; its name has a JPEG_ prefix and
     * a yyyyMMdd_HHmmss timestamp, and createTempFile adds random digits so that repeated captures
     * in one second don't collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // If external storage is unavailable this can be null, and createTempFile then falls back
        // to the system temp directory.
        File storageDir = IntaxApp.getAppContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Must be called with the host's activity result; cancelled results and other request codes
     * change nothing. A decoding failure returns null and leaves any earlier picture in place.
     */
    public void mediaResult(int requestCode, int resultCode, Intent data) {
        Bitmap bp = null;
        switch (requestCode) {
            case REQUEST_IMAGE_GALLERY:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery returns a content URI; storing its string lets setPicGallery
                    // parse it back.
                    mCurrentPhotoPath = data.getData().toString();
                    bp = setPicGallery(300, 300);
                    if (bp != null) doBitmap(bp);
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    bp = setPicCamera(300, 300);
                    if (bp != null) doBitmap(bp);
                }
                break;
        }
    }

    /**
     * mBitmap keeps the decoded bitmap for saveProfile; the PNG bytes made here only feed the
     * preview.
     */
    private void doBitmap(Bitmap bp) {
        mBitmap = bp;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        mBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream);
        Glide.with(IntaxApp.getAppContext()).load(stream.toByteArray()).into(getView().ivPicture());
    }

    /**
     * Below API 23 permissions are granted at install time, so the method always returns true
     * there. On newer devices all missing storage permissions are requested in one batch, and
     * false tells the caller to stop.
     */
    public boolean hasPermissionsFILE() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissions.isEmpty()) {
                getFragmentInstance().requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as hasPermissionsFILE with CAMERA added; each missing permission is also written
     * to the debug log.
     */
    public boolean hasPermissionsCAMERA() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
                Log.d("@@@", "CAMERA");
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                Log.d("@@@", "READ_EXTERNAL_STORAGE");
            }
            if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Log.d("@@@", "WRITE_EXTERNAL_STORAGE");
            }
            if (!permissions.isEmpty()) {
                getFragmentInstance().requestPermissions(permissions.toArray(new String[permissions.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes in two passes: the first reads only the dimensions, the second decodes with
     * subsampling. The stream is opened again because the first pass consumes it. Any exception is
     * printed and yields null.
     */
    private Bitmap setPicGallery(int targetW, int targetH) {
        Bitmap bitmap = null;
        try {
            // Get the dimensions of the bitmap
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inJustDecodeBounds = true;
            InputStream is = getFragmentInstance().getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            BitmapFactory.decodeStream(is, null, bmOptions);
            is.close();
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            // Determine how much to scale down the image
            int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

            // Decode the image file into a Bitmap sized to fill the view
            bmOptions.inJustDecodeBounds = false;
            bmOptions.inSampleSize = scaleFactor;

            is = getFragmentInstance().getContentResolver().openInputStream(Uri.parse(mCurrentPhotoPath));
            bitmap = BitmapFactory.decodeStream(is, null, bmOptions);
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * The same two-pass decode as setPicGallery, but reading the camera's file by path; decodeFile
     * returns null rather than throwing when the file cannot be decoded.
     */
    private Bitmap setPicCamera(int targetW, int targetH) {
        Bitmap bitmap = null;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;

        bitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);

        return bitmap;
    }

    /**
     * Builds the picture menu on each call; each known item runs its action and returns true to
     * mark the click handled, and unknown items return false.
     */
    @Override
    public void popUpMenu(View view) {
        //creating a popup menu
        ContextThemeWrapper ctw = new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.popupMenu);
        // The popup's context is the application context wrapped with the popup style.
        PopupMenu popup = new PopupMenu(ctw, view);
        //inflating menu from xml resource
        popup.inflate(R.menu.popup);
        //adding click listener
        popup.setOnMenuItemClickListener(menuItem -> {
            switch (menuItem.getItemId()) {
                case R.id.action_clear:
                    clearPicture();
                    return true;
                case R.id.action_camera:
                    takeCamera();
                    return true;
                case R.id.action_gallery:
                    takeGallery();
                    return true;
                default:
                    return false;
            }
        });
        //adding dismiss listener
        popup.setOnDismissListener(menu -> {
        });
        //displaying the popup
        popup.show();
    }

    /**
     * Handles the update reply. On "success" it drops the pending bitmap so the same picture is
     * not resent, copies the returned profile and car into ProfileData and stores the phone as
     * typed under PREFERENCES_PHONE. Any other status shows the server message, if there is one.
     */
    public void updateSuccess(LoginModel response) {
        if (response.status.equals("success")) {
            mBitmap = null;
            new FrameworkApi().showToast((AppCompatActivity) getFragmentInstance(), R.string.profile_update_success);
            if (response.results != null) {
                ProfileData.token = response.results.token;
                ProfileData.user_id = response.results.profile.id;
                ProfileData.phone = response.results.profile.phone;
                ProfileData.first_name = response.results.profile.first_name;
                ProfileData.middle_name = response.results.profile.middle_name;
                ProfileData.last_name = response.results.profile.last_name;
                ProfileData.picture = response.results.profile.picture;
                try {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    // access_expired is read as yyyy-MM-dd; if parsing fails the error is printed
                    // and the previous expiry stays.
                    ProfileData.expired = formatter.parse(response.results.profile.access_expired);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The car fields are updated only when the reply includes a car; otherwise the old
                // values remain.
                if (response.results.car != null) {
                    ProfileData.car_model = response.results.car.model;
                    ProfileData.car_number = response.results.car.number;
                    ProfileData.car_color = response.results.car.color;
                }
                Context context = IntaxApp.getAppContext();
                SharedPreferences sharedPref =
                        PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("PREFERENCES_PHONE", getView().etPhone().getText().toString());
                editor.apply();
            }

        } else {
            // With no message the failure passes without any notice.
            if (response.message != null) {
                new FrameworkApi().showToast((AppCompatActivity) getFragmentInstance(), response.message);
            }
        }
    }
}
