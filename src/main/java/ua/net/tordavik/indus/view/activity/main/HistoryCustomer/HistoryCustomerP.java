/*
 * Owns the history adapter, starts loading the history and reacts to results by swapping between
 * the list and an empty-history placeholder. Row taps come back from the adapter and open either
 * an order dialog or the trip screen, both passing the tapped order under ORDER_ID.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryCustomer;

import android.content.Intent;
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
import ua.net.tordavik.indus.view.activity.Trip.TripActivity;
import ua.net.tordavik.indus.view.dialog.OrdersCustomer.OrdersCustomerDialog;

public class HistoryCustomerP extends PresenterBase<HistoryCustomerI.View> implements HistoryCustomerI.Presenter {

    private HistoryCustomerAdapter historyCustomerAdapter;

    @Override
    public void setAdapter(RecyclerView rvHistory) {
        // The adapter starts with null data, so the list shows zero rows until responseSuccess
        // passes orders in.
        historyCustomerAdapter = new HistoryCustomerAdapter(this, null);
        rvHistory.setAdapter(historyCustomerAdapter);
        // The history request starts only after the adapter is attached to the list.
        new ApiNet().HistoryCustomer(this);
    }

    public void showTrip(OrdersResultsModel item) {
        Intent tripIntent = new Intent(getFragmentInstance(), TripActivity.class);
        tripIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The whole order model is passed as the extra, not only its id.
        tripIntent.putExtra("ORDER_ID", item);
        getFragmentInstance().startActivity(tripIntent);
    }

    public void showOrder(OrdersResultsModel item) {
        Bundle arg = new Bundle();
        arg.putParcelable("ORDER_ID", item);
        OrdersCustomerDialog orders = new OrdersCustomerDialog();
        orders.setArguments(arg);
        orders.show(getFragmentInstance().getSupportFragmentManager(), "ordersCustomerDialog");
    }

    public void responseSuccess(OrdersResultsModel[] orders) {
        FragmentManager mFM = getFragmentInstance().getSupportFragmentManager();
        Fragment mFragment = mFM.findFragmentByTag("HistoryCustomerP");
        // The tag HistoryCustomerP marks the placeholder: a non-empty result removes it if
        // present, and an empty one adds EmptyHistoryFragment into container only when none is
        // found, so an existing placeholder is not added twice.
        if (orders.length > 0) {
            if (mFragment != null) {
                Log.d("@@@", "HistoryCustomerP");
                mFM.beginTransaction().remove(mFragment).commit();
            }
        } else {
            if (mFragment == null) {
                mFragment = new EmptyHistoryFragment();
                mFM.beginTransaction().add(R.id.container, mFragment, "HistoryCustomerP").commit();
            }
        }
        // Rows update only once setAdapter has created the adapter; before that this step is
        // skipped.
        if (historyCustomerAdapter != null) {
            historyCustomerAdapter.updateData(orders);
        }
    }
}
