/*
 * Shows a customer's order in a dialog: the addresses, price and distance, a map with the route,
 * and the driver's name, car and photo when a driver is assigned. onCreateView wires the widgets,
 * starts the asynchronous map load, attaches an OrdersCustomerDialogP presenter, then reads an
 * OrdersResultsModel from the "ORDER_ID" argument and keeps its id. After the map is ready and
 * loaded, a FragmentCars helper sets up the map and draws the route for that id. onDestroyView
 * removes the map fragment if the fragment manager still holds it.
 */
package ua.net.tordavik.indus.view.dialog.OrdersCustomer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.BaseDialog;
import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Model.retro.DriversResultsModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class OrdersCustomerDialog extends BaseDialog
        implements OrdersCustomerDialogI.View, View.OnClickListener,
        OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {
    private TextView tvTitle;
    private TextView tvNumber;
    private TextView tvColor;
    private TextView tvAddrTo;
    private TextView tvAddrFrom;
    private TextView tvDistance;
    private TextView tvPrice;
    private ImageButton ibClose;
    private ImageView ivPicture;
    private LinearLayout llDriver;

    private OrdersCustomerDialogI.Presenter mvpPresenter;

    private FragmentCars cars;
    private GoogleMap mMap;
    /**
     * Set from the order argument in onCreateView and later passed to createRoute in onMapLoaded.
     * It stays 0 when no order argument is present.
     */
    private long order_id;

    public OrdersCustomerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before content is added to the dialog window, so this
        // comes first in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_orders_customer, container, false);

        initViews(view);
        initPresenter();

        // Without arguments or an order, the widgets keep their layout defaults and order_id stays
        // 0.
        Bundle arguments = getArguments();
        if (arguments != null) {
            OrdersResultsModel ord = arguments.getParcelable("ORDER_ID");

            if (ord != null){
                order_id = ord.id;

                showData(ord);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes the fragment registered under map2 in this fragment manager, if one is found
        // there, and does nothing otherwise.
        SupportMapFragment mMapFragment =
                (SupportMapFragment) getFragmentManager().findFragmentById(R.id.map2);

        if (mMapFragment != null)
            getFragmentManager().beginTransaction().remove(mMapFragment).commit();
    }


    private void initPresenter() {
        mvpPresenter = new OrdersCustomerDialogP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
    }

    private void initViews(View view) {
        // The map fragment is declared in the dialog layout and is reached through the child
        // fragment manager. getMapAsync calls onMapReady later.
        SupportMapFragment mapFragment =
                (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map2);

        mapFragment.getMapAsync(this);

        tvTitle = view.findViewById(R.id.tvTitle);
        tvNumber = view.findViewById(R.id.tvNumber);
        tvColor = view.findViewById(R.id.tvColor);
        tvAddrFrom = view.findViewById(R.id.tvAddrFrom);
        tvAddrTo = view.findViewById(R.id.tvAddrTo);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvDistance = view.findViewById(R.id.tvDistance);
        ivPicture = view.findViewById(R.id.ivPicture);

        ibClose = view.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);

        llDriver = view.findViewById(R.id.llDriver);
    }

    /**
     * Uses price2 instead of price whenever price2 is non-zero. For example, price 120 with price2
     * 150 shows "150.00", and price2 0 shows "120.00"; the separators follow the default locale.
     */
    void showData(OrdersResultsModel ord) {
        NumberFormat df = NumberFormat.getInstance();
        df.setMinimumFractionDigits(2);
        df.setMaximumFractionDigits(2);

        double price = ord.price;
        double distance = ord.distance;
        double price2 = ord.price2;

        if (price2 != 0) {
            price = price2;
        }

        tvAddrFrom.setText(ord.addr_from);
        tvAddrTo.setText(ord.addr_to);

        tvPrice.setText(df.format(price));

        // The same formatter is reused with one decimal for distance. Distance is divided by 1000
        // before display, so 2340 shows as "2.3 км.".
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        tvDistance.setText(df.format(distance / 1000.0) + " км.");


        // driver_id 0 hides the driver block. Otherwise the block is filled from the first element
        // of drivers; an empty drivers array leaves the block visible with its layout defaults.
        if (ord.driver_id == 0) {
            llDriver.setVisibility(View.GONE);
        } else {
            if (ord.drivers.length > 0) {
                DriversResultsModel driver = ord.drivers[0];

                String name = driver.first_name;
                String lastName = driver.last_name;
                String model = driver.car.model;
                String number = driver.car.number;
                String color = driver.car.color;

                // Builds "first last (model)". A null part appears as the text "null" because of
                // string concatenation.
                String title = "" + name;
                title = title + " " + lastName;
                title = title + " (" + model + ")";

                // Both values are placed into format string resources before display.
                number = getString(R.string.order_car_number, number);
                tvNumber.setText(number);

                color = getString(R.string.order_car_color, color);
                tvColor.setText(color);

                tvTitle.setText(title);

                // Glide is given the application context, so the image load follows the
                // application's lifecycle rather than this dialog's.
                Glide.with(IntaxApp.getAppContext())
                        .load(driver.picture)
                        .into(ivPicture);
            }
        }

    }


    @Override
    public void onClick(View view) {
        // Only the close button is handled; it dismisses the dialog.
        int id = view.getId();
        switch (id) {
            case R.id.ibClose:
                dismiss();
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Drawing waits for onMapLoaded, so this step only stores the map and registers the load
        // callback.
        mMap = googleMap;

        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded() {
        // The host activity is cast to AppCompatActivity; a host of another type throws
        // ClassCastException here.
        cars = new FragmentCars((AppCompatActivity) getActivity());

        cars.initNight(mMap);
        cars.initCarListener(mMap);

        // Draws the route for the order id captured in onCreateView.
        cars.createRoute(order_id, mMap);
    }

    /**
     * The presenter reaches the widgets through these accessors. They return null before
     * onCreateView, and mMap() is null until onMapReady.
     */
    @Override
    public TextView tvTitle() {
        return tvTitle;
    }

    @Override
    public TextView tvNumber() {
        return tvNumber;
    }

    @Override
    public TextView tvColor() {
        return tvColor;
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
    public TextView tvDistance() {
        return tvDistance;
    }

    @Override
    public ImageView ivPicture() {
        return ivPicture;
    }

    @Override
    public GoogleMap mMap() {
        return mMap;
    }

    @Override
    public LinearLayout llDriver() {
        return llDriver;
    }


}
