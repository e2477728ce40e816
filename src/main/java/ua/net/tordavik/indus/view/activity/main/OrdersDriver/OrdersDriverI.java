/*
 * Contract between the orders list fragment and its presenter; the view adds no methods and the
 * presenter only adds setAdapter.
 */
package ua.net.tordavik.indus.view.activity.main.OrdersDriver;

import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface OrdersDriverI {

    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<View> {

        void setAdapter(RecyclerView rvOrders);

    }
}
