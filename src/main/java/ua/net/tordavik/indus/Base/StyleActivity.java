package ua.net.tordavik.indus.Base;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import ua.net.tordavik.indus.Model.AppData;
import ua.net.tordavik.indus.R;

/**
 * BaseActivity that takes the day or night theme and keeps the screen on after the driver's
 * settings.
 */
public class StyleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme has to be set before super.onCreate builds the views. Set later, the views
        // keep the manifest's theme.
        setTheme(pref.getBoolean(AppData.PREFERENCES_NIGHT, false) ? R.style.AppThemeDark : R.style.AppTheme);
        if (pref.getBoolean(AppData.PREFERENCES_SCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // The window flag is already added here, so it holds from the first frame.
        super.onCreate(savedInstanceState);
    }
}
