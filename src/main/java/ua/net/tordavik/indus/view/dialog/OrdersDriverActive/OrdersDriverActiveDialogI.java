/*
 * Contract between the active-order dialog and its presenter: the view exposes its widgets, map
 * and host listener and can redraw an order, while the presenter handles button highlighting,
 * calling the customer and status changes.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriverActive;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;

public interface OrdersDriverActiveDialogI {

    public interface View extends MvpView {

        TextView tvTitle();
        TextView tvAddrFrom();
        TextView tvAddrTo();
        TextView tvPrice();
        TextView tvDistance();
        GoogleMap mMap();
        Button btnInWay();
        Button btnInWait();
        Button btnFinish();
        LinearLayout llStatus();
        OrdersDriverActiveDialog.OnOrdersDriverActiveDialogListener mListener();

        void showData(OrdersResultsModel o);
    }

    public interface Presenter extends MvpPresenter<View> {
        /**
         * The status codes are 1, 2 and 3, the same values the dialog's buttons send to
         * updateStatus.
         */
        void statusButton(long s_id);
        void callCustomer(String phone);
        void updateStatus(long order_id, int status_id);
    }
}
