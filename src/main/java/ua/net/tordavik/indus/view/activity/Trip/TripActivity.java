/*
 * Shows one trip: its addresses, price, distance, rating state and first assigned driver, with the
 * route drawn on a map. onCreate builds the views, attaches TripP, and renders the order taken
 * from the ORDER_ID extra. The map arrives later through onMapReady and then onMapLoaded, which
 * hands it to FragmentCars to style it and draw the route for that order. Like, dislike and call
 * clicks go to the presenter with ids from the same order. The presenter reaches the widgets
 * through the TripI.View accessors.
 */
package ua.net.tordavik.indus.view.activity.Trip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Base.StyleActivity;
import ua.net.tordavik.indus.Model.retro.DriversResultsModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class TripActivity extends StyleActivity implements TripI.View, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private TripI.Presenter mvpPresenter;
    private GoogleMap mMap;
    private FragmentCars cars;
    private TextView tvAddrFrom, tvAddrTo, tvPrice, tvDistance, tvTitle, tvNumber, tvColor;
    private ImageView ivPicture;
    private ImageButton ibLike, ibDislike;
    private Button btnCall;
    private OrdersResultsModel order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);

        initViews();
        initPresenter();

        Intent i = getIntent();
        if (i != null) {
            // order stays null when the extra is absent. onClick and onMapLoaded still read its
            // fields, so they rely on it being set here.
            order = i.getParcelableExtra("ORDER_ID");
            if (order != null) {
                showData(order);
            }
        }
    }

    private void initViews() {
        Toolbar toolbar = findViewById(ru.intax.app.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The fragment with id map2 must be in activity_trip. getMapAsync calls onMapReady later,
        // once the map is available.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);

        tvAddrFrom = findViewById(R.id.tvAddrFrom);
        tvAddrTo = findViewById(R.id.tvAddrTo);
        tvPrice = findViewById(R.id.tvPrice);
        tvDistance = findViewById(R.id.tvDistance);
        tvTitle = findViewById(R.id.tvTitle);
        tvNumber = findViewById(R.id.tvNumber);
        tvColor = findViewById(R.id.tvColor);
        ivPicture = findViewById(R.id.ivPicture);
        btnCall = findViewById(R.id.btnCall);
        btnCall.setOnClickListener(this);

        ibLike = findViewById(R.id.ibLike);
        ibLike.setOnClickListener(this);
        ibDislike = findViewById(R.id.ibDislike);
        ibDislike.setOnClickListener(this);
    }

    private void initPresenter() {
        mvpPresenter = new TripP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
    }

    @Override
    public void showData(OrdersResultsModel data) {

        // The formatter uses the default locale, so separators vary; for example, 1234.5 shows as
        // 1,234.50 in an English locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        long r_like = data.rate.r_like;
        long r_dislike = data.rate.r_dislike;
        double price = data.price;
        double price2 = data.price2;
        double distance = data.distance / 1000;
        // The second price wins when it is non-zero. Price 150 with price2 0 shows 150.00; with
        // price2 120 it shows 120.00.
        double fprice = price2 != 0 ? price2 : price;

        tvAddrFrom.setText(data.addr_from);
        tvAddrTo.setText(data.addr_to);
        tvPrice.setText(nf.format(fprice));

        // The same formatter is switched to one decimal, so this must come after the price is
        // formatted.
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        tvDistance.setText(nf.format(distance) + " " + "км.");

        // Only the value 1 selects the filled icon; any other value shows the outline. The same
        // rule applies to dislike below.
        if (r_like == 1) {
            ibLike.setImageResource(R.drawable.like_fill);
        } else {
            ibLike.setImageResource(R.drawable.like);
        }

        if (r_dislike == 1) {
            ibDislike.setImageResource(R.drawable.dislike_fill);
        } else {
            ibDislike.setImageResource(R.drawable.dislike);
        }

        // Only the first driver is shown. With no drivers, the driver widgets keep their layout
        // contents. drivers, and each driver's car, must be non-null.
        if(data.drivers.length > 0) {
            DriversResultsModel driver = data.drivers[0];

            String firstName = driver.first_name;
            String lastName = driver.last_name;
            String model = driver.car.model;
            String number = driver.car.number;
            String color = driver.car.color;

            // Built as first name, last name, then the car model in parentheses. A null part
            // appears as the text null through string concatenation.
            String fullName = "";
            fullName += firstName;
            fullName += " " + lastName;
            fullName += " (" + model + ")";

            // The string resources supply the label text and take the value as a format argument.
            number = getString(R.string.order_car_number, number);
            tvNumber.setText(number);

            color = getString(R.string.order_car_color, color);
            tvColor.setText(color);

            tvTitle().setText(fullName);
            // Glide is bound to the application context, so the image load is not tied to this
            // activity's lifecycle.
            Glide.with(IntaxApp.getAppContext())
                    .load(driver.picture)
                    .into(ivPicture);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibLike:
                mvpPresenter.like(order.driver_id, order.id);
                break;
            case R.id.ibDislike:
                mvpPresenter.dislike(order.driver_id, order.id);
                break;
            case R.id.btnCall:
                // Uses drivers[0] without the length check that showData makes, so the call button
                // expects an assigned driver.
                mvpPresenter.callDriver (order.drivers[0].phone);
                break;
        }
    }

    /**
     * These accessors return the fields that initViews filled, so they are null until onCreate has
     * run it.
     */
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
    public ImageView ivPicture() {
        return ivPicture;
    }

    @Override
    public ImageButton ibLike() {
        return ibLike;
    }

    @Override
    public ImageButton ibDislike() {
        return ibDislike;
    }

    @Override
    public GoogleMap mMap() {
        // Null until onMapReady stores the map.
        return mMap;
    }

    @Override
    public void onMapReady (GoogleMap googleMap){
        mMap = googleMap;
        // Route drawing waits for the loaded callback rather than running as soon as the map
        // object exists.
        mMap.setOnMapLoadedCallback(this);
    }

    @Override
    public void onMapLoaded () {
        cars = new FragmentCars(this);
        cars.initNight(mMap);
        cars.initCarListener(mMap);
        cars.createRoute(order.id, mMap);
    }
}
