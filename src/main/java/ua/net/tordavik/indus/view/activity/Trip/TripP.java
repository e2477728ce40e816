/*
 * Handles actions from the trip screen. A call goes out only after two permission checks. like and
 * dislike each build a RateOrderModel with one flag set to 1 and the other to 0, and send it
 * through ApiNet with this presenter. responseSuccess passes a returned order to the view so the
 * whole screen is redrawn.
 */
package ua.net.tordavik.indus.view.activity.Trip;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import ua.net.tordavik.indus.Base.NormalizePhone;
import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.Model.retro.RateOrderModel;
import ua.net.tordavik.indus.view.IntaxApp;

public class TripP extends PresenterBase<TripI.View> implements TripI.Presenter {

    @Override
    public void callDriver(String phoneNumber) {
        NormalizePhone callPhone = new NormalizePhone();
        // A failure in either permission check ends the method without a call or a message.
        if (!callPhone.hasPermission(getInstance())) return;

        String phone = callPhone.getPhone(phoneNumber);

        // ACTION_CALL dials at once, unlike ACTION_DIAL, and requires the CALL_PHONE permission
        // checked next.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        getInstance().startActivity(intent);
    }

    @Override
    public void like(long id, long order_id) {
        RateOrderModel rateOrderModel = new RateOrderModel();
        rateOrderModel.order_id = order_id;
        rateOrderModel.driver_id = id;
        rateOrderModel.r_like = 1;
        rateOrderModel.r_dislike = 0;
        new ApiNet().RateOrder(this, rateOrderModel);
    }

    @Override
    public void dislike(long id, long order_id) {
        RateOrderModel rateOrderModel = new RateOrderModel();
        rateOrderModel.order_id = order_id;
        rateOrderModel.driver_id = id;
        rateOrderModel.r_like = 0;
        rateOrderModel.r_dislike = 1;
        new ApiNet().RateOrder(this, rateOrderModel);
    }

    public void responseSuccess(OrdersResultsModel data) {

        // showData redraws every field, which also refreshes the like and dislike icons from the
        // returned rate.
        getView().showData(data);
    }

}
