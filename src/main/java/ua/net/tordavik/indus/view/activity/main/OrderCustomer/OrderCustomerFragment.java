/*
 * Runs the customer's order form over a map and passes every decision to an OrderCustomerP
 * presenter, which reads and changes the widgets through the getters of OrderCustomerI.View.
 * Moving the map sends the camera centre to the presenter and hides the form. When the camera
 * stops, the presenter geocodes the point into the pickup field and the form shows again. Touching
 * the destination field opens PlacesActivity through the host activity, which is expected to pass
 * the result back to setAddrTo. The host activity must implement
 * OnOrderCustomerInteractionListener, and it is told when an order is created.
 */
package ua.net.tordavik.indus.view.activity.main.OrderCustomer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Model.PlacesItem;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;
import ua.net.tordavik.indus.view.activity.Places.PlacesActivity;
import ua.net.tordavik.indus.view.activity.main.MainActivity;

public class OrderCustomerFragment extends Fragment implements OrderCustomerI.View, View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener {

    /**
     * Created in onCreateView, so it is null before that; setLocation and setAddrTo skip their
     * work while it is null.
     */
    private OrderCustomerI.Presenter mvpPresenter;
    private FragmentCars cars;
    /**
     * Set only in onMapReady; the presenter's myLocation and changeLocation do nothing to the map
     * while it is null.
     */
    private GoogleMap mMap;

    private EditText etAddrFrom, etAddrFromEntr, etAddrTo, etPrice, etDescr;
    private LinearLayout llOrder;
    private Button btnOrder;

    /**
     * Set in onAttach and cleared in onDetach; the presenter's responseSuccess returns early when
     * this is null.
     */
    private OrderCustomerFragment.OnOrderCustomerInteractionListener mListener;

    public OrderCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order_customer, container, false);
        initViews(rootView);
        initPresenter();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up map2 in the manager that holds this fragment and removes it there if it is
        // found.
        SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map2);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    private void initPresenter() {
        mvpPresenter = new OrderCustomerP();
        mvpPresenter.attachView(this);
    }

    private void initViews(View rootView) {
        // The map fragment must already be a child in the inflated layout; getMapAsync later hands
        // the map to onMapReady.
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);
        supportMapFragment.getMapAsync(this);
        etAddrFrom = rootView.findViewById(R.id.etAddrFrom);
        // The pickup field shows no keyboard or cursor, because the presenter fills it from the
        // geocoded map point.
        etAddrFrom.setShowSoftInputOnFocus(false);
        etAddrFrom.setCursorVisible(false);
        etAddrFromEntr = rootView.findViewById(R.id.etAddrFromEntr);
        etAddrTo = rootView.findViewById(R.id.etAddrTo);
        // The destination is chosen in the places picker through touchListener, not typed.
        etAddrTo.setOnTouchListener(touchListener);
        etPrice = rootView.findViewById(R.id.etPrice);
        etDescr = rootView.findViewById(R.id.etDescr);
        btnOrder = rootView.findViewById(R.id.btnOrder);
        btnOrder.setOnClickListener(this);
        llOrder = rootView.findViewById(R.id.llOrder);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the listener fails at once with a RuntimeException.
        if (context instanceof OrderCustomerFragment.OnOrderCustomerInteractionListener) {
            mListener = (OrderCustomerFragment.OnOrderCustomerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnOrderCustomerInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnOrder:
                // The presenter checks the pickup, destination and price fields, then sends the
                // order.
                mvpPresenter.saveOrder();
                break;
        }
    }

    /**
     * These getters are the only way the presenter reaches the widgets, the map and the host
     * listener.
     */
    @Override
    public Button btnOrder() {
        return btnOrder;
    }

    @Override
    public EditText etAddrFrom() {
        return etAddrFrom;
    }

    @Override
    public EditText etAddrFromEntr() {
        return etAddrFromEntr;
    }

    @Override
    public EditText etAddrTo() {
        return etAddrTo;
    }

    @Override
    public EditText etDescr() {
        return etDescr;
    }

    @Override
    public EditText etPrice() {
        return etPrice;
    }

    @Override
    public GoogleMap mMap() {
        return mMap;
    }

    @Override
    public OnOrderCustomerInteractionListener mListener() {
        return mListener;
    }

    /**
     * The presenter calls this with the server's result, from both responseSuccess and
     * orderExistsSuccess.
     */
    public interface OnOrderCustomerInteractionListener {
        void createOrderSuccess(OrdersResultsModel responseGetOrder);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnCameraMoveListener(this);
        mMap.setOnCameraIdleListener(this);
        // The my-location layer is turned on only if permission is already granted; no permission
        // is requested here.
        if (ContextCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }

        // Uses the presenter's stored point, which stays 0,0 until setLocation gives a real one;
        // it geocodes the point, places a marker and zooms to level 18.
        mvpPresenter.myLocation();

        cars = new FragmentCars((AppCompatActivity)getActivity());
        cars.initNight(mMap);
        cars.initCarListener(mMap);
    }

    /**
     * Called by the host with a position fix. The presenter stores the point and centres the map
     * on it, but nothing happens before the presenter exists.
     */
    public void setLocation(double latitude, double longitude) {
        if (mvpPresenter != null) {
            mvpPresenter.myLocation(latitude, longitude);
        }
    }

    /**
     * Expects a parcelable "address" extra. The presenter keeps it as the destination that
     * saveOrder sends, and the field only shows its primaryText.
     */
    public void setAddrTo(Intent data) {
        if (mvpPresenter != null) {
            PlacesItem address = data.getParcelableExtra("address");
            if (address != null) {
                mvpPresenter.addressTo(address);
                etAddrTo.setText(address.primaryText);
            }
        }
    }

    /**
     * Always returns true to consume the touch. The soft keyboard is suppressed while the default
     * handler runs, then the places picker opens once, when the finger lifts.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // get EditText object
            if (v instanceof EditText) {
                EditText editText = (EditText) v;
                int inputType = editText.getInputType(); // backup the input type
                editText.setInputType(InputType.TYPE_NULL); // disable soft input
                editText.onTouchEvent(event); // call default handler
                editText.setInputType(inputType); // restore input type
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                Intent intent = new Intent(getActivity(), PlacesActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The result comes back to the activity under REQUEST_ADDRESS, not to this fragment.
                // The activity is expected to forward it to setAddrTo.
                getActivity().startActivityForResult(intent, MainActivity.REQUEST_ADDRESS);
            }
            return true;
        }
    };

    @Override
    public void onCameraMove() {
        // The camera target is the screen centre. The presenter stores it as the pickup point and
        // moves the marker there, so the marker follows the drag.
        LatLng latLng = mMap.getCameraPosition().target;
        mvpPresenter.changeLocation(latLng);
        llOrder.setVisibility(View.GONE);
    }

    @Override
    public void onCameraIdle() {
        // Geocodes the stored centre point, which sets the pickup place and the text of its field.
        mvpPresenter.updateMarkerLocation();
        llOrder.setVisibility(View.VISIBLE);
    }

}
