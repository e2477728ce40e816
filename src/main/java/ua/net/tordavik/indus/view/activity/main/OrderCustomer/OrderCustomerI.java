/*
 * Contract between the order fragment and its presenter: the view hands out its widgets, map and
 * host listener, and the presenter drives them in reply to map, picker and button events.
 */
package ua.net.tordavik.indus.view.activity.main.OrderCustomer;

import android.location.Address;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.PlacesItem;

public interface OrderCustomerI {

    interface View extends MvpView {
        Button btnOrder();
        EditText etAddrFrom();
        EditText etAddrFromEntr();
        EditText etAddrTo();
        EditText etDescr();
        EditText etPrice();
        /**
         * Null until the map is ready.
         */
        GoogleMap mMap();
        /**
         * Null once the fragment is detached, as responseSuccess checks.
         */
        OrderCustomerFragment.OnOrderCustomerInteractionListener mListener();
    }

    interface Presenter extends MvpPresenter<View> {
        void saveOrder();
        void myLocation();
        void updateMarkerLocation();
        void addressTo(PlacesItem data);
        void changeLocation(LatLng latLng);
        void myLocation(double latitude, double longitude);
        /**
         * A null or empty list yields an empty PlacesItem.
         */
        PlacesItem buildAddress(List<Address> addresses);
    }


}
