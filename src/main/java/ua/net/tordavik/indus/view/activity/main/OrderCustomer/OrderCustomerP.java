package ua.net.tordavik.indus.view.activity.main.OrderCustomer;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.FrameworkApi;
import ua.net.tordavik.indus.Model.PlacesItem;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.CreateOrderModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.dialog.Progress.ProgressDialogFragment;

public class OrderCustomerP extends PresenterBase<OrderCustomerI.View> implements OrderCustomerI.Presenter {

    /**
     * Only one marker is kept. Any map.clear() must be followed by re-adding it, or the stale
     * reference moves nothing.
     */
    private Marker marker;
    private PlacesItem from, destination;
    /**
     * Holds the current pickup point. It starts at 0,0 until a location or camera move sets it.
     */
    private double latitude = 0, longitude = 0;

    private void updateUI(boolean isEnabled) {
        getView().etAddrFrom().setEnabled(isEnabled);
        getView().etAddrFromEntr().setEnabled(isEnabled);
        getView().etAddrTo().setEnabled(isEnabled);
        getView().etPrice().setEnabled(isEnabled);
        getView().etDescr().setEnabled(isEnabled);
        getView().btnOrder().setEnabled(isEnabled);
    }

    @Override
    public void saveOrder() {
        String addrFromEntr = getView().etAddrFromEntr().getText().toString().trim();
        String addrFrom = getView().etAddrFrom().getText().toString().trim();
        String addrTo = getView().etAddrTo().getText().toString().trim();
        String price = getView().etPrice().getText().toString().trim();
        String descr = getView().etDescr().getText().toString().trim();

        int res = 0;
        // Fields are checked in this order, and only the first empty one is reported. The entrance
        // and description fields may be empty. A failed lookup leaves no pickup place.
        if (TextUtils.isEmpty(addrFrom) || from == null)
            res = R.string.addr_from_empty_error;
        else if (TextUtils.isEmpty(addrTo))
            res = R.string.addr_to_empty_error;
        else if (TextUtils.isEmpty(price))
            res = R.string.price_empty_error;

        if (res > 0) {
            // This assumes getFragmentInstance() returns an AppCompatActivity.
            new FrameworkApi().showToast((AppCompatActivity) getFragmentInstance(), res);
            return;
        }
        // Inputs are locked while the request runs. They are re-enabled only in responseSuccess.
        updateUI(false);
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        progressDialogFragment.show(getFragmentInstance().getSupportFragmentManager(), "progressDialogFragment");
        CreateOrderModel body = new CreateOrderModel();
        body.addr_from_entr = addrFromEntr;
        // The geocoded "from" and the picked destination are sent, not the text typed in the
        // fields. "from" follows the pickup field: myLocation and camera moves both set it.
        body.addr_from = from;
        body.addr_to = destination;
        // A comma decimal separator, as in "12,5", is read as a point.
        body.price = Double.parseDouble(price.replace(',', '.'));
        body.descr = descr;
        new ApiNet().CreateOrder(this, body);
    }

    @Override
    public void myLocation() {
        if (getView().mMap() != null) {
            LatLng latLng = new LatLng(latitude, longitude);
            MarkerOptions mp = new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_3x));
            Geocoder gcd = new Geocoder(IntaxApp.getAppContext(), Locale.getDefault());
            try {
                // This is a blocking geocoder call, and a maximum of 1 result is requested. An
                // IOException puts the error message into the pickup field and leaves no pickup
                // place.
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                from = buildAddress(addresses);
                getView().etAddrFrom().setText(from.primaryText);
            } catch (IOException e) {
                e.printStackTrace();
                from = null;
                getView().etAddrFrom().setText(e.getLocalizedMessage());
            }
            // Clearing the map removes the old marker before the new one is added, so only one
            // marker stays on the map.
            getView().mMap().clear();
            marker = getView().mMap().addMarker(mp);
            //move map camera
            getView().mMap().moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
        }
    }

    @Override
    public void updateMarkerLocation() {
        Geocoder gcd = new Geocoder(IntaxApp.getAppContext(), Locale.getDefault());
        try {
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
            PlacesItem placesItem = buildAddress(addresses);
            // The pickup field and "from" both take the address at the new point.
            from = placesItem;
            getView().etAddrFrom().setText(placesItem.primaryText);
        } catch (IOException e) {
            e.printStackTrace();
            from = null;
            getView().etAddrFrom().setText(e.getLocalizedMessage());
        }
    }

    @Override
    public void addressTo(PlacesItem data) {
        destination = data;
    }

    @Override
    public void changeLocation(LatLng latLng) {
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        if (getView().mMap() != null) {
            // A marker is created lazily if none has been added yet, and otherwise the existing
            // one is moved.
            if (marker == null) {
                MarkerOptions mp = new MarkerOptions().position(latLng).draggable(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.marker_3x));
                getView().mMap().clear();
                marker = getView().mMap().addMarker(mp);
            } else {
                marker.setPosition(latLng);
            }
        }
    }

    @Override
    public void myLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        myLocation();
    }

    @Override
    public PlacesItem buildAddress(List<Address> addresses) {
        PlacesItem out = new PlacesItem();
        // Only the first result's first address line is used. Without it (or with no result list
        // at all) both texts stay unset.
        if (addresses != null && addresses.size() > 0 && addresses.get(0).getMaxAddressLineIndex() >= 0) {
            String tmp = addresses.get(0).getAddressLine(0);
            out.fullText = tmp;
            out.primaryText = tmp;
            // Example: "Main St 5, Kyiv, Ukraine" has the country suffix cut to give "Main St 5,
            // Kyiv". The locality is then cut to give the primary text "Main St 5". The full text
            // keeps the whole line.
            int end = tmp.indexOf(", " + addresses.get(0).getCountryName());
            if (end >= 0) {
                tmp = tmp.substring(0, end);
            }
            end = tmp.indexOf(", " + addresses.get(0).getLocality());
            if (end >= 0) {
                out.primaryText = tmp.substring(0, end);
            }
        }
        return out;
    }

    public void responseSuccess(OrdersResultsModel responseGetOrder) {
        // A fragment left while the request ran has no host to tell.
        if (getView().mListener() == null) {
            return;
        }
        updateUI(true);
        getView().etAddrFrom().setText("");
        getView().etAddrFromEntr().setText("");
        getView().etAddrTo().setText("");
        getView().etPrice().setText("");
        getView().etDescr().setText("");
        // The progress dialog is found by the same tag used in saveOrder.
        Fragment fragment = getFragmentInstance().getSupportFragmentManager().findFragmentByTag("progressDialogFragment");
        if (fragment != null) {
            ((DialogFragment) fragment).dismiss();
        }
        getView().mListener().createOrderSuccess(responseGetOrder);
    }

    public void orderExistsSuccess(OrdersResultsModel responseGetOrder) {
        getView().mListener().createOrderSuccess(responseGetOrder);
    }

}
