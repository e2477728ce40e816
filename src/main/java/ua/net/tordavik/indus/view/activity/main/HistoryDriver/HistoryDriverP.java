/*
 * Loads the driver's order history through ApiNet and feeds it to the list adapter. setAdapter
 * installs an adapter with no data and starts a load; reloadList records a pending order id and
 * requests again. responseSuccess takes the fetched array, adds or removes an empty-history
 * fragment, passes the array to the adapter and, if an order id is pending, opens the dialog for
 * each matching order.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryDriver;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.activity.InfoPanel.EmptyHistoryFragment;
import ua.net.tordavik.indus.view.dialog.OrdersDriverActive.OrdersDriverActiveDialog;

public class HistoryDriverP extends PresenterBase<HistoryDriverI.View> implements HistoryDriverI.Presenter {
    private HistoryDriverAdapter historyDriverAdapter;
    /**
     * 0 means no order dialog is pending.
     */
    private long order_id =0;

    //region Overridden Methods
    @Override
    public void setAdapter(RecyclerView aRecyclerView) {
        historyDriverAdapter = new HistoryDriverAdapter(this, null);
        aRecyclerView.setAdapter(historyDriverAdapter);
        reloadList(0);
    }

    @Override
    public void reloadList(long order_id) {
        this.order_id = order_id;
        new ApiNet().HistoryDrivers(this);
    }

    @Override
    public void ordersDriverActiveDialog(OrdersResultsModel order) {
        Bundle args = new Bundle();
        // The whole order is stored as a Parcelable under the key "ORDER_ID".
        args.putParcelable("ORDER_ID", order);
        OrdersDriverActiveDialog ordersDriverActiveDialog = new OrdersDriverActiveDialog();
        ordersDriverActiveDialog.setArguments(args);
        ordersDriverActiveDialog.show(getFragmentInstance().getSupportFragmentManager(), "ordersDriverActiveDialog");
    }

    //endregion
    public void responseSuccess(OrdersResultsModel[] ordersResultsModel) {
        FragmentManager fragmentManager = getFragmentInstance().getSupportFragmentManager();
        // The tag lookup keeps at most one placeholder: it is added only when absent and removed
        // only when present.
        Fragment emptyFragment = fragmentManager.findFragmentByTag("HistoryDriverP");

        if (ordersResultsModel.length >0) {
            if (emptyFragment != null) {
                Log.d("@@@","HistoryDriverP");
                fragmentManager.beginTransaction().remove(emptyFragment).commit();
            }
        } else {
            if (emptyFragment == null) {
                emptyFragment = new EmptyHistoryFragment();
                fragmentManager.beginTransaction().add(R.id.container, emptyFragment,"HistoryDriverP").commit();
            }
        }
        // Stays null if a response arrives before setAdapter, and then only the placeholder is
        // updated.
        if (historyDriverAdapter !=null ) {
            historyDriverAdapter.updateData(ordersResultsModel);
        }
        if (order_id !=0) {
            for (OrdersResultsModel order : ordersResultsModel) {
                // Every matching order opens its own dialog, so duplicate ids would open several.
                if (order.id == order_id) {
                    ordersDriverActiveDialog(order);
                }
            }
            // Reset after one pass, found or not, so a later response never reopens the dialog.
            order_id =0;
        }
    }
}
