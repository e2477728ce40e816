/*
 * Drives the driver's orders list. setAdapter puts an empty adapter on the list and sends a queue
 * request. responseSuccess then adds or removes an empty-list placeholder and passes the array to
 * the adapter. showOrder, called from a row tap, opens a dialog for that order.
 */
package ua.net.tordavik.indus.view.activity.main.OrdersDriver;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.activity.InfoPanel.EmptyOrdersFragment;
import ua.net.tordavik.indus.view.dialog.OrdersDriver.OrdersDriverDialog;

public class OrdersDriverP extends PresenterBase<OrdersDriverI.View> implements OrdersDriverI.Presenter{

    private OrdersDriverAdapter ordersDriverAdapter;

    @Override
    public void setAdapter(RecyclerView rvOrders) {
        // Starting with null shows zero rows until responseSuccess supplies data.
        ordersDriverAdapter = new OrdersDriverAdapter(this, null);
        rvOrders.setAdapter(ordersDriverAdapter);
        // This presenter is passed to the request; responseSuccess is where an order array gets
        // shown.
        new ApiNet().QueueOrders(this);
    }

    public void showOrder(OrdersResultsModel db_order) {
        Bundle bundle = new Bundle();
        // The key is "ORDER_ID", but the value stored under it is the whole order as a Parcelable.
        bundle.putParcelable("ORDER_ID", db_order);
        OrdersDriverDialog orderDialog = new OrdersDriverDialog();
        orderDialog.setArguments(bundle);
        orderDialog.show(getFragmentInstance().getSupportFragmentManager(),"ordersDriverDialog");

    }

    public void responseSuccess(OrdersResultsModel[] data){

        //  Начинаем минимизировать перерисовку
        FragmentManager fm               = getFragmentInstance().getSupportFragmentManager();
        // The add and the remove both use the tag "OrdersDriverP", so repeated empty responses
        // leave at most one placeholder in R.id.container.
        Fragment        emptyOrdersView = fm.findFragmentByTag("OrdersDriverP");
        if (data.length > 0) {
            //	Заказы есть
            if (emptyOrdersView != null) {
                fm.beginTransaction().remove(emptyOrdersView).commit();
            }
        } else {
            // 	Нет заказов
            if (emptyOrdersView == null) {
                emptyOrdersView = new EmptyOrdersFragment();
                fm.beginTransaction().add(R.id.container, emptyOrdersView, "OrdersDriverP").commit();
            }
        }
        //	Обновляем данные
        if (ordersDriverAdapter != null) ordersDriverAdapter.updateData(data);
    }

}
