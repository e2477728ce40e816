/*
 * Contract between the login screen and its presenter. The view exposes its widgets and the switch
 * to the code step; the presenter handles the login button.
 */
package ua.net.tordavik.indus.view.activity.Login;

import android.widget.Button;
import android.widget.EditText;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface LoginI {

    interface View extends MvpView {

        EditText etLogin();
        EditText etPassw();
        Button btnLogin();
        void getCode();
    }

    interface Presenter extends MvpPresenter<LoginI.View> {
        void LoginUser();
    }
}
