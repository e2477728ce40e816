/*
 * Runs a two-step login. The first call sends only the phone, with a null code, while the code
 * field is hidden. A null result from that call makes the view show the code field. The second
 * call sends the phone and the code. A non-null result fills the static ProfileData fields, saves
 * the entered values to default preferences and replaces the task with MainActivity. A null result
 * at the code step clears the code and shows an error toast.
 */
package ua.net.tordavik.indus.view.activity.Login;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.AuthModel;
import ua.net.tordavik.indus.Model.retro.LoginResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

public class LoginP extends PresenterBase<LoginI.View> implements LoginI.Presenter {

    @Override
    public void LoginUser() {
        String login    = getView().etLogin().getText().toString();
        String pass     = getView().etPassw().getText().toString();
        // Zero means no error, because resource IDs are positive. An empty phone selects
        // phone_empty_error. A visible but empty code selects passw_empty_error. A hidden code
        // field sends a null code.
        int resID=0;
        if(TextUtils.isEmpty(login)){
            resID=R.string.phone_empty_error;
        }else if(getView().etPassw().getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(pass)){
                resID=R.string.passw_empty_error;
            }
        }else{
            pass=null;
        }

        if(resID>0){
            new FrameworkApi().showToast(getInstance(),resID);
            return;
        }

        // Blocks repeat taps while the request runs. The button is re-enabled by getCode or by the
        // failure branch, but nothing here re-enables the phone field, so the phone stays fixed
        // for the code step.
        getView().btnLogin().setEnabled(false);
        getView().etLogin().setEnabled(false);

        AuthModel auth=new AuthModel();
        auth.phone=login;
        auth.code =pass;

        new ApiNet().registerUser(this,auth);
    }

    public void responseSuccess(LoginResultsModel login) {
        if (login != null) {
            ProfileData.token = login.token;
            ProfileData.user_id = login.profile.id;
            ProfileData.phone = login.profile.phone;
            ProfileData.first_name = login.profile.first_name;
            ProfileData.middle_name = login.profile.middle_name;
            ProfileData.last_name = login.profile.last_name;
            ProfileData.picture = login.profile.picture;
            // These fields are reset before they are filled, so a failed date parse or a missing
            // car leaves them null instead of keeping values from an earlier login.
            ProfileData.expired = null;
            ProfileData.car_model = ProfileData.car_number = ProfileData.car_color = null;
            try{
                // Expects the access_expired text in the "yyyy-MM-dd" form. If parsing fails,
                // expired stays null and the exception is only printed.
                ProfileData.expired = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(login.profile.access_expired);
            }catch (Exception e){e.printStackTrace();}
            if(login.car != null){
                ProfileData.car_model = login.car.model;
                ProfileData.car_number = login.car.number;
                ProfileData.car_color = login.car.color;
            }

            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getInstance()).edit();
            // Stores the current field texts; the value saved under PREFERENCES_PASSW is the
            // confirmation code typed in the code step.
            editor.putString("PREFERENCES_PHONE", getView().etLogin().getText().toString());
            editor.putString("PREFERENCES_PASSW", getView().etPassw().getText().toString());
            editor.apply();

            Intent startIntent = new Intent(getInstance(), MainActivity.class);
            // NEW_TASK together with CLEAR_TASK removes the login screen from the back stack, so
            // pressing back from MainActivity does not return here; finish also closes this
            // activity.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startIntent.putExtra("ORDER_ID", login.orders);
            getInstance().startActivity(startIntent);
            getInstance().finish();
        }else{
            // A null result while the code field is hidden means the phone step passed, so the
            // view moves to the code step instead of reporting an error.
            if(getView().etPassw().getVisibility() == View.GONE){
                getView().getCode();
            }else{
                getView().etPassw().setText("");
                getView().btnLogin().setEnabled(true);
                new FrameworkApi().showToast(getInstance(), R.string.code_confirm_error);
            }
        }
    }
}
