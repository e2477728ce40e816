/*
 * Shows a full-screen splash layout for one second, then routes the user based on stored
 * credentials. With no saved phone or password, it turns on the push preference and opens the
 * login screen itself. With both saved, it starts a login request and leaves navigation to
 * SplashP. The presenter is attached in onCreate before the delayed task is posted. onDestroy
 * cancels that task and detaches the presenter.
 */
package ua.net.tordavik.indus.view.activity.Splash;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.AuthModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

public class SplashActivity extends BaseActivity implements SplashI.View {

    //Sets the duration of the splash screen
    private final int SPLASH_DISPLAY_LENGTH = 1000;
    private SplashI.Presenter mvpPresenter;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initPresenter();

        // Runs once after SPLASH_DISPLAY_LENGTH milliseconds, so the splash stays visible for at
        // least that long before any routing happens.
        handler.postDelayed(() -> {
            Intent activity = null;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
            String phone = prefs.getString("PREFERENCES_PHONE", null);
            String passw = prefs.getString("PREFERENCES_PASSW", null);

            // A missing value for either key counts as logged out. commit writes synchronously, so
            // the push flag is stored before the screen changes.
            if (phone == null || passw == null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("PREFERENCES_PUSH", true);
                editor.commit();

                activity = new Intent(this, LoginActivity.class);

            } else if (phone != null && passw != null) {
                AuthModel authModel = new AuthModel();
                authModel.phone = phone;
                authModel.passw = passw;
                // No intent is built on this branch, so the check below skips navigation and the
                // presenter decides where to go.
                new ApiNet().loginUser(mvpPresenter, authModel);

            } else {
                activity = new Intent(this, LoginActivity.class);
            }


            if (activity != null) {
                // Starting in a cleared task removes the splash from the back stack, so Back does
                // not return to it.
                activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(activity);
                finish();
            }

        }, SPLASH_DISPLAY_LENGTH);
    }

    @Override
    protected void onDestroy() {
        // A splash left before the delay ends starts nothing. Detach before the view goes away so
        // a late login response does not target a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        mvpPresenter.detachView();
        super.onDestroy();
    }

    private void initPresenter() {
        // Must run before the delayed task is posted, because that task hands mvpPresenter to the
        // login request, and onDestroy calls detachView on it.
        mvpPresenter = new SplashP();

        mvpPresenter.attachView(this);
    }

}
