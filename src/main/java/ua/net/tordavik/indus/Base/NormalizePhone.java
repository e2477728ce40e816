/*
 * Formats phone numbers for dialing and checks the call-phone permission for a given activity.
 */
package ua.net.tordavik.indus.Base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import ua.net.tordavik.indus.view.IntaxApp;

public class NormalizePhone {

    static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 123;

    public String getPhone(String phone) {
        // Every non-digit is dropped and a plus is prepended; for example, "38 (050) 123" becomes
        // "+38050123".
        return "+" + phone.replaceAll("[^0-9]", "");
    }

    /**
     * Same check as BaseActivity.hasPermissionsCALL, but the request goes out with code 123 rather
     * than 1234, so the activity's result callback sees a different code.
     */
    public boolean hasPermission(BaseActivity activity){
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<String>();
            int call = ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.CALL_PHONE);
            if (call != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CALL_PHONE);
            }
            if (!permissionsNeeded.isEmpty()) {
                activity.requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()])
                        ,REQUEST_ID_MULTIPLE_PERMISSIONS);
                // False means a request was just made and the permission is not held yet.
                return false;
            }
        }
        return true;
    }
}
