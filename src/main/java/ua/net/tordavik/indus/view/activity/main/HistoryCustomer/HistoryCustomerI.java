/*
 * Contract between the history list view, which declares no methods of its own, and a presenter
 * that fills a given RecyclerView.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryCustomer;

import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface HistoryCustomerI {
    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<HistoryCustomerI.View> {
        void setAdapter(RecyclerView rvHistory);
    }
}
