/*
 * Drives the customer queue screen. It keeps the current order, feeds that order's drivers into a
 * QueueAdapter, and turns row clicks and the cancel button into ApiNet requests. showDrivers, or
 * responseSuccess with a non-null order, must store an order before like, dislike or selectDriver
 * are called, since those read order.id. selectDriverSuccess and responseSuccess pass outcomes on
 * to the fragment's host listener when it has one.
 */
package ua.net.tordavik.indus.view.activity.main.QueueCustomer;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.Model.retro.QueryOrderModel;
import ua.net.tordavik.indus.Model.retro.RateOrderModel;
import ua.net.tordavik.indus.Model.retro.SelectDriverModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class QueueCustomerP extends PresenterBase<QueueCustomerI.View> implements QueueCustomerI.Presenter {


    private QueueAdapter queueAdapter;
    /**
     * Holds the last order passed to showDrivers; it is null until then.
     */
    private OrdersResultsModel order;


    @Override
    public void setAdapter(RecyclerView rvQueue) {
        // Starts with the stored order's drivers, or none before showDrivers hands over a list.
        queueAdapter = new QueueAdapter(this, order != null ? order.drivers : null);

        rvQueue.setAdapter(queueAdapter);
    }

    @Override
    public void removeOrder(long order_id) {
        // Nothing is sent unless the user confirms. The OK button builds and sends the removal
        // request; Cancel only closes the dialog.
        AlertDialog.Builder ad = new AlertDialog.Builder(new ContextThemeWrapper(getFragmentInstance(), R.style.myDialog));
        ad.setMessage(IntaxApp.getAppContext().getResources().getString(R.string.remove_order_customer));
        ad.setPositiveButton(IntaxApp.getAppContext().getResources().getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                QueryOrderModel model = new QueryOrderModel();
                model.order_id = order_id;
                new ApiNet().RemoveOrder(QueueCustomerP.this, model);
            }
        });
        ad.setNegativeButton(IntaxApp.getAppContext().getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        ad.show();
    }

    @Override
    public void like(long driver_id) {

        RateOrderModel rateOrderModel = new RateOrderModel();
        rateOrderModel.order_id = order.id;
        rateOrderModel.driver_id = driver_id;
        // A like is sent as r_like 1 and r_dislike 0, and dislike sends the reverse, so each
        // request sets one flag and clears the other.
        rateOrderModel.r_like = 1L;
        rateOrderModel.r_dislike = 0L;
        new ApiNet().RateOrder(this, rateOrderModel);

    }

    @Override
    public void dislike(long driver_id) {

        RateOrderModel rateOrderModel = new RateOrderModel();
        rateOrderModel.order_id = order.id;
        rateOrderModel.driver_id = driver_id;
        rateOrderModel.r_like = 0L;
        rateOrderModel.r_dislike = 1L;
        new ApiNet().RateOrder(this, rateOrderModel);

    }

    @Override
    public void showDrivers(OrdersResultsModel ordersResultsModel) {
        // The order is stored even when there is no adapter yet, so a later setAdapter starts from
        // its drivers. The argument must not be null, because its drivers are read.
        order = ordersResultsModel;
        if (queueAdapter != null) {
            queueAdapter.updateData(ordersResultsModel.drivers);
        }

    }

    public void selectDriver(long driver_id) {
        SelectDriverModel model = new SelectDriverModel();
        // Pairs the stored order's id with the driver id from the tapped row.
        model.order_id = order.id;
        model.driver_id = driver_id;
        new ApiNet().SelectDriver(this, model);
    }

    public void selectDriverSuccess() {
        // A fragment left before the answer came has no host to tell.
        if (getView().mListener() != null) {
            getView().mListener().selectDriverSuccess();
        }
    }


    /**
     * A null order from the server is taken to mean the order was removed, and the host, if the
     * fragment still has one, is told so.
     */
    public void responseSuccess(OrdersResultsModel ordersResultsModel) {
        if (ordersResultsModel != null) {
            showDrivers(ordersResultsModel);
        } else if (getView().mListener() != null) {
            getView().mListener().removeOrderSuccess();
        }
    }

    @Override
    public void loadOrder() {
        // The request is made with only this presenter; no order id is passed.
        new ApiNet().GetOrder(this);
    }
}
