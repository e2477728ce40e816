/*
 * Contract between the driver settings fragment and its presenter: the view exposes its widgets
 * for the presenter to read and fill, and the presenter handles saving the profile, logout, the
 * picture menu and media results, and stores the three switch settings.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsDriver;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface ParamsDriverI {
    interface View extends MvpView {
        EditText etLastName();
        EditText etFirstName();
        EditText etMiddleName();
        EditText etPhone();
        EditText etCarMark();
        EditText etCarNumber();
        EditText etCarColor();
        ImageView ivPicture();
        TextView tvAccess();
        Switch swPush();
        Switch swNight();
        Switch swScreen();
    }

    interface Presenter extends MvpPresenter<View> {
        /**
         * The view forwards camera and gallery results here with their request and result codes.
         */
        void mediaResult(int requestCode, int resultCode, Intent data);
        void showData();
        void saveProfile();
        void exitProfile();
        void popUpMenu(android.view.View view);
        void savePush(boolean b);
        void saveNight(boolean b);
        void saveScreen(boolean b);
    }
}
