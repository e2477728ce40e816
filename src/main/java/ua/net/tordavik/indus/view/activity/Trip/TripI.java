/*
 * Contract for the trip screen. The view renders an order and exposes its widgets and map; the
 * presenter places a call and sends like or dislike ratings.
 */
package ua.net.tordavik.indus.view.activity.Trip;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;

public interface TripI {
    interface View extends MvpView {
        void showData (OrdersResultsModel data);

        TextView tvAddrFrom ();
        TextView tvAddrTo ();
        TextView tvPrice ();
        TextView tvDistance ();
        TextView tvTitle ();
        TextView tvNumber ();
        TextView tvColor ();

        ImageView ivPicture ();

        ImageButton ibLike ();
        ImageButton ibDislike ();

        GoogleMap mMap ();

    }

    interface Presenter extends MvpPresenter<View> {
        void callDriver (String phoneNumber);
        /**
         * id is the driver id and order_id is the order; TripActivity passes order.driver_id and
         * order.id.
         */
        void like (long id, long order_id);
        void dislike (long id, long order_id);

    }
}
