/*
 * Contract between the customer queue fragment and its presenter. The view exposes its text
 * fields, map, driver list and host listener. The presenter handles the driver adapter, order
 * removal, driver ratings, showing drivers and reloading the order.
 */
package ua.net.tordavik.indus.view.activity.main.QueueCustomer;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;

public interface QueueCustomerI {
    interface View extends MvpView {
        TextView tvAddrFrom();
        TextView tvAddrTo();
        TextView tvDist();
        TextView tvPrice();
        GoogleMap mMap();
        RecyclerView rvQueue();

        QueueCustomerFragment.OnQueueCustomerInteractionListener mListener();


    }

    interface Presenter extends MvpPresenter<View> {

        /**
         * Installs a new adapter every time it is called, filled with the stored order's drivers.
         */
        void setAdapter(RecyclerView rvQueue);
        void removeOrder(long order_id);
        void like(long driver_id);
        void dislike(long driver_id);
        /**
         * The argument is the whole order, and its drivers array feeds the list.
         */
        void showDrivers(OrdersResultsModel drivers);
        void loadOrder();


    }

}
