/*
 * Holds the driver's counter price and sends join requests. setPrice2 seeds the price from the
 * dialog. plusPrice and minusPrice move it in steps of 10 and write it to the view's tvPrice2.
 * joinDriver and joinDriverPrice build a JoinDriverModel for the order and pass it, with this
 * presenter, to ApiNet.JoinDriver. joinSuccess notifies the dialog's listener and then dismisses
 * the dialog.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriver;

import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.Base.BaseDialog;
import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.JoinDriverModel;

public class OrdersDriverDialogP extends PresenterBase<OrdersDriverDialogI.View> implements
        OrdersDriverDialogI.Presenter {
    /**
     * Starts at the order's price (setPrice2) and is changed by the plus and minus buttons.
     */
    private double price2;

    @Override
    public void setPrice2(double price2) {
        this.price2 = price2;
    }

    @Override
    public BaseActivity getInstance() {
        // Needs an attached view. The cast throws ClassCastException if the view is not a
        // BaseDialog or its activity is not a BaseActivity.
        return (BaseActivity) ((BaseDialog) getView()).getActivity();
    }

    @Override
    public void plusPrice() {
        NumberFormat df = NumberFormat.getInstance();
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);

        // Increments only while the result stays below 100000. For example, 99985 becomes 99995,
        // and a further press leaves 99995.
        if (price2 + 10 < 100000) price2 += 10;

        // Shown with one decimal, while showData formatted the starting value with two.
        getView().tvPrice2().setText(df.format(price2));
    }

    @Override
    public void minusPrice() {
        NumberFormat df = NumberFormat.getInstance();
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);

        // Steps by 10 while staying above 0.
        if (price2 - 10 > 0) price2 -= 10;

        // Starting from 15, one press gives 5; a further press leaves 5, since 5 - 10 is not above
        // 0.
        getView().tvPrice2().setText(df.format(price2));
    }

    @Override
    public void joinDriver(long order_id) {
        JoinDriverModel jdm = new JoinDriverModel();

        jdm.order_id = order_id;
        // Apart from price2, which is 0 here and the counter price in joinDriverPrice, the two
        // requests are built the same way.
        jdm.price2 = 0;

        new ApiNet().JoinDriver(this, jdm);
    }

    @Override
    public void joinDriverPrice(long order_id) {
        JoinDriverModel jdm = new JoinDriverModel();

        jdm.order_id = order_id;
        jdm.price2 = price2;

        new ApiNet().JoinDriver(this, jdm);
    }

    @Override
    public void joinSuccess(){
        // Runs while the dialog is attached, so the listener is called before dismiss clears
        // anything.
        OrdersDriverDialog odd = ((OrdersDriverDialog)getView());
        odd.mListener().joinDriverSuccess();
        odd.dismiss();
    }
}
