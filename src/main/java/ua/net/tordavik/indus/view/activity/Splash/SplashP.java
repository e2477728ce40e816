/*
 * Turns the login result into navigation for the splash screen. responseSuccess copies the
 * profile, expiry date and car into static ProfileData fields, then opens the main screen with the
 * order data; on a null result it falls back to LoginForm. LoginSuccess and LoginForm each start a
 * screen in a cleared task and finish the current one.
 */
package ua.net.tordavik.indus.view.activity.Splash;

import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.Model.retro.LoginResultsModel;
import ua.net.tordavik.indus.view.activity.Login.LoginActivity;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

public class SplashP extends PresenterBase<SplashI.View> implements SplashI.Presenter {

    /**
     * Opens the main screen without the ORDER_ID extra that responseSuccess adds.
     */
    @Override
    public void LoginSuccess() {
        Intent activity = new Intent(getInstance(), MainActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getInstance().startActivity(activity);
        getInstance().finish();

    }

    @Override
    public void LoginForm() {
        Intent activity = new Intent(getInstance(), LoginActivity.class);
        activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getInstance().startActivity(activity);
        getInstance().finish();
    }

    /**
     * A null result means login failed, so the user is sent to the login form. A result that
     * comes after the splash has gone is dropped.
     */
    public void responseSuccess(LoginResultsModel data) {
        if (!isViewAttached()) {
            return;
        }
        if (data != null) {
            // data.profile is dereferenced without a check, so a non-null result must carry a
            // profile.
            ProfileData.token = data.token;
            ProfileData.user_id = data.profile.id;
            ProfileData.phone = data.profile.phone;
            ProfileData.first_name = data.profile.first_name;
            ProfileData.middle_name = data.profile.middle_name;
            ProfileData.last_name = data.profile.last_name;
            ProfileData.picture = data.profile.picture;

            // Cleared first, so an expiry date from an earlier login cannot survive when this
            // parse fails.
            ProfileData.expired = null;
            try {
                // The expiry date is expected in "yyyy-MM-dd", for example "2024-05-31". A parse
                // failure only logs, and ProfileData.expired stays null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // parse throws on a null or unparsable value, and that exception lands in the
                // catch below.
                Date accessExpired = sdf.parse(data.profile.access_expired);
                ProfileData.expired = accessExpired;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Car fields are optional; when the car is absent they are null.
            ProfileData.car_model = ProfileData.car_number = ProfileData.car_color = null;
            if (data.car != null) {
                ProfileData.car_model = data.car.model;
                ProfileData.car_number = data.car.number;
                ProfileData.car_color = data.car.color;
            }

            // Same navigation as LoginSuccess, plus data.orders under the ORDER_ID key for the
            // main screen.
            Intent activity = new Intent(getInstance(), MainActivity.class);
            activity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.putExtra("ORDER_ID", data.orders);
            getInstance().startActivity(activity);
            getInstance().finish();
        } else {
            LoginForm();
        }
    }


}
