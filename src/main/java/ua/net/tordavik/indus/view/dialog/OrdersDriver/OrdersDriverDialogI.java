/*
 * Contract for the driver order dialog. The view exposes its widgets, map and host listener. The
 * presenter handles the counter price, seeding it with setPrice2 and stepping it with plusPrice
 * and minusPrice. It also sends the two join requests and uses joinSuccess as the completion hook.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriver;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface OrdersDriverDialogI {

    interface View extends MvpView {
        TextView tvTitle();

        TextView tvAddrTo();

        TextView tvAddrFrom();

        TextView tvPrice();

        TextView tvPrice2();

        TextView tvDistance();

        GoogleMap mMap();

        LinearLayout llJoinDriver();

        OrdersDriverDialog.OnOrdersDriverDialogInteractionListener mListener();

    }

    interface Presenter extends MvpPresenter<View> {
        void minusPrice();
        void plusPrice();
        void setPrice2(double price2);

        /**
         * joinDriver sends no counter price, while joinDriverPrice sends the current one.
         */
        void joinDriver(long order_id);
        void joinDriverPrice(long order_id);

        void joinSuccess();
    }
}
