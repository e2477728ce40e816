/*
 * Shows an order to a driver in a dialog with the passenger name, addresses, price, distance and a
 * route map, and lets the driver accept it at the listed price or at an adjusted counter price.
 * onCreateView wires the widgets, attaches an OrdersDriverDialogP presenter, then reads the order
 * from the "ORDER_ID" argument and fills the fields, which also seeds the presenter's counter
 * price. Button clicks go to the presenter. The presenter updates tvPrice2 or sends the join
 * request, and on success it calls back through mListener and dismisses the dialog. onAttach
 * requires the host context to implement OnOrdersDriverDialogInteractionListener.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriver;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.BaseDialog;
import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;

public class OrdersDriverDialog extends BaseDialog
        implements OrdersDriverDialogI.View, View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private TextView tvTitle;
    private TextView tvAddrTo;
    private TextView tvAddrFrom;
    private TextView tvDistance;
    private TextView tvPrice;
    private TextView tvPrice2;
    private Button btnMinus;
    private Button btnPlus;
    private Button btnSelect;
    private Button btnSelectPrice;
    private ImageButton ibClose;
    private LinearLayout llJoinDriver;

    private OrdersDriverDialogI.Presenter mvpPresenter;

    private OnOrdersDriverDialogInteractionListener mListener;
    private FragmentCars cars;
    private GoogleMap mMap;
    /**
     * Read by the two select buttons and by onMapLoaded through order.id, so those paths need the
     * order argument to have been present.
     */
    private OrdersResultsModel order;

    public OrdersDriverDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_orders_driver, container, false);

        // initViews and initPresenter must both run before showData, which writes to the widgets
        // and calls mvpPresenter.setPrice2.
        initViews(view);
        initPresenter();

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The "ORDER_ID" argument carries a whole parcelable OrdersResultsModel.
            order = arguments.getParcelable("ORDER_ID");

            if (order != null){
                showData(order);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the fragment registered under map2 in this fragment manager, if one is found
        // there.
        SupportMapFragment mMapFragment =
                (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map2);

        if (mMapFragment != null)
            getFragmentManager().beginTransaction().remove(mMapFragment).commit();
    }


    private void initPresenter() {
        mvpPresenter = new OrdersDriverDialogP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
    }

    private void initViews(View view) {
        // The map fragment comes from the dialog layout through the child fragment manager.
        // getMapAsync later calls onMapReady.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);

        mapFragment.getMapAsync(this);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvAddrFrom = view.findViewById(R.id.tvAddrFrom);
        tvAddrTo = view.findViewById(R.id.tvAddrTo);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvPrice2 = view.findViewById(R.id.tvPrice2);
        tvDistance = view.findViewById(R.id.tvDistance);

        llJoinDriver = view.findViewById(R.id.llJoinDriver);

        btnMinus = view.findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(this);

        btnPlus = view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(this);

        btnSelect = view.findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(this);

        btnSelectPrice = view.findViewById(R.id.btnSelectPrice);
        btnSelectPrice.setOnClickListener(this);

        ibClose = view.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);
    }

    /**
     * Fills the dialog; both price fields start at the base price, and so does the presenter's
     * counter price.
     */
    void showData(OrdersResultsModel ord) {
        NumberFormat df = NumberFormat.getInstance();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        double price = ord.price;
        // Distance is divided by 1000 and shown with one decimal, so 12340 becomes "12.3 км.".
        double distance = ord.distance / 1000.0;

        // Shows the name as last, first, middle, separated by spaces.
        tvTitle.setText(ord.last_name + " " + ord.first_name + " " + ord.middle_name);

        tvAddrFrom.setText(ord.addr_from);
        tvAddrTo.setText(ord.addr_to);

        tvPrice.setText(df.format(price));
        tvPrice2.setText(df.format(price));
        // Seeds the counter price that the plus and minus buttons step from.
        mvpPresenter.setPrice2(price);

        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        tvDistance.setText(df.format(distance) + " км.");


        // A non-zero select_id hides llJoinDriver; when it is zero the block stays as laid out.
        if (ord.select_id != 0) {
            llJoinDriver.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btnMinus:
                mvpPresenter.minusPrice();
                break;
            case R.id.btnPlus:
                mvpPresenter.plusPrice();
                break;
            case R.id.btnSelect:
                // btnSelect joins at the listed price, and btnSelectPrice sends the current
                // counter price. Both need order to be non-null.
                mvpPresenter.joinDriver(order.id);
                break;
            case R.id.btnSelectPrice:
                mvpPresenter.joinDriverPrice(order.id);
                break;
            case R.id.ibClose:
                dismiss();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // The host activity is cast to AppCompatActivity; a host of another type throws
        // ClassCastException.
        cars = new FragmentCars((AppCompatActivity) getActivity());

        cars.initNight(mMap);
        cars.initCarListener(mMap);

        // Draws the route for the id of the order read in onCreateView.
        cars.createRoute(order.id, mMap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter's joinSuccess calls back through this listener, so a host that does not
        // implement it is rejected at attach time with a RuntimeException.
        if (context instanceof OnOrdersDriverDialogInteractionListener) {
            mListener = (OnOrdersDriverDialogInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOrdersDriverDialogInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, mListener() returns null.
        mListener = null;
    }

    /**
     * The presenter reaches the widgets, map and listener through these accessors. They are null
     * before onCreateView, onMapReady or onAttach respectively.
     */
    @Override
    public TextView tvTitle() {
        return tvTitle;
    }

    @Override
    public TextView tvAddrFrom() {
        return tvAddrFrom;
    }

    @Override
    public TextView tvAddrTo() {
        return tvAddrTo;
    }

    @Override
    public TextView tvPrice() {
        return tvPrice;
    }

    @Override
    public TextView tvPrice2() {
        return tvPrice2;
    }

    @Override
    public TextView tvDistance() {
        return tvDistance;
    }

    @Override
    public GoogleMap mMap() {
        return mMap;
    }

    @Override
    public LinearLayout llJoinDriver() {
        return llJoinDriver;
    }

    @Override
    public OnOrdersDriverDialogInteractionListener mListener() {
        return mListener;
    }

    /**
     * joinDriverSuccess is called by the presenter's joinSuccess just before the dialog dismisses
     * itself.
     */
    public interface OnOrdersDriverDialogInteractionListener {
         void joinDriverSuccess();
    }

}
