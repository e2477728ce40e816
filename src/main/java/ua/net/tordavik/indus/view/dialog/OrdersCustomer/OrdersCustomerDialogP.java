/*
 * Presenter for the customer order dialog. Its only behavior is resolving the host activity from
 * the attached view.
 */
package ua.net.tordavik.indus.view.dialog.OrdersCustomer;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.Base.BaseDialog;
import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.DbConnections;

public class OrdersCustomerDialogP extends PresenterBase<OrdersCustomerDialogI.View> implements
        OrdersCustomerDialogI.Presenter {
    private DbConnections dbConnections;
    private long order_id;

    private double price2;

    @Override
    public BaseActivity getInstance() {
        // Needs an attached view. The cast throws ClassCastException if the view is not a
        // BaseDialog or its activity is not a BaseActivity.
        return (BaseActivity) ((BaseDialog) getView()).getActivity();
    }

}
