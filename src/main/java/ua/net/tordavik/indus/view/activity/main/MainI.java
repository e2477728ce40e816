/*
 * Defines the contract between the main screen and its presenter. The view exposes only its
 * caption text field. The presenter loads profile and order data, checks location permissions and
 * switches the displayed page.
 */
package ua.net.tordavik.indus.view.activity.main;

import android.os.Bundle;
import android.widget.TextView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;

public interface MainI {
    public interface View extends MvpView {
        TextView tvCaption();
    }

    public interface Presenter extends MvpPresenter<View> {
        void loadProfile();
        void loadOrder();
        void updateSuccess(long order_id, boolean open_active);
        void currentOrder(OrdersResultsModel ordersResultsModel);
        boolean hasPermissions();
        void setCurrentPage(int page, Bundle bundle);
        void initListeners();
    }
}
