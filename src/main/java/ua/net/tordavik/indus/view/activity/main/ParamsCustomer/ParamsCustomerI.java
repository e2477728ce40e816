/*
 * Contract for the customer profile screen: the view exposes its name, phone and picture widgets,
 * and the presenter fills them, saves or exits the profile, handles media results and shows the
 * picture menu.
 */
package ua.net.tordavik.indus.view.activity.main.ParamsCustomer;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface ParamsCustomerI {

    interface View extends MvpView {

        EditText etLastName();
        EditText etFirstName();
        EditText etMiddleName();
        EditText etPhone();
        ImageView ivPicture();

    }

    interface Presenter extends MvpPresenter<View> {

        void showData();

        void mediaResult(int requestCode, int resultCode, Intent data);

        void saveProfile();

        void exitProfile();

        /**
         * Fully qualified because View here would mean the nested MVP View interface.
         */
        void popUpMenu(android.view.View view);
    }
}
