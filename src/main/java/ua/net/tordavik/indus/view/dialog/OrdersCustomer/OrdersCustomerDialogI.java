/*
 * Contract between the customer order dialog and its presenter. The view exposes its widgets and
 * map for a presenter to read or fill, and the presenter declares nothing beyond MvpPresenter.
 */
package ua.net.tordavik.indus.view.dialog.OrdersCustomer;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface OrdersCustomerDialogI {

    interface View extends MvpView{
        TextView tvTitle();
        TextView tvNumber();
        TextView tvColor();
        TextView tvAddrTo();
        TextView tvAddrFrom();
        TextView tvPrice();
        TextView tvDistance();
        ImageView ivPicture();
        /**
         * Null until the asynchronous map load has called onMapReady.
         */
        GoogleMap mMap();
        LinearLayout llDriver();
    }

    interface Presenter extends MvpPresenter<View> {
    }
}
