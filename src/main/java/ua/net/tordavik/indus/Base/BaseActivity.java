/*
 * Base activity that wraps its context with ViewPump, hides the soft keyboard on back and on the
 * toolbar home button, and checks the call-phone permission. hideKeyboard is shared by both
 * navigation paths. hasPermissionsCALL asks the system for the permission and returns false until
 * it is granted, with the answer arriving under REQUEST_ID_MULTIPLE_PERMISSIONS.
 */
package ua.net.tordavik.indus.Base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import ua.net.tordavik.indus.view.IntaxApp;

public class BaseActivity extends AppCompatActivity {

    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every screen built
        // on this class.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The keyboard is hidden after the default back handling; with no focused view nothing
        // happens.
        hideKeyboard();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar Up button; the activity finishes, but the item is still
        // passed to super, so the return value comes from the default handling.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    public void hideKeyboard(){
        View focus =  this.getCurrentFocus();
        if(focus != null) {
            IBinder iBinder = focus.getWindowToken();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // With no flags, the hide is not limited to a keyboard that was shown implicitly.
            imm.hideSoftInputFromWindow(iBinder, 0);
        }
    }

    public boolean hasPermissionsCALL(){
        // Below API 23 permissions are granted at install time, so the method returns true without
        // asking.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissionsNeeded = new ArrayList<String>();
            int call = ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.CALL_PHONE);
            if (call != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(Manifest.permission.CALL_PHONE);
            }
            if (!permissionsNeeded.isEmpty()) {
                requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()])
                        ,REQUEST_ID_MULTIPLE_PERMISSIONS);
                // False means a request is now pending, so the caller has to wait for the
                // permission result before placing the call.
                return false;
            }
        }
        return true;
    }

}
