/*
 * Contract between the history fragment and its presenter: the view adds nothing to MvpView, while
 * the presenter installs the adapter, reloads history with a pending order id and opens one
 * order's dialog.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryDriver;

import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;

public interface HistoryDriverI {
    interface View extends MvpView {
    }

    interface Presenter extends MvpPresenter<View> {
        void setAdapter(RecyclerView aRecyclerView);
        void reloadList(long order_id);
        void ordersDriverActiveDialog(OrdersResultsModel order);
    }
}
