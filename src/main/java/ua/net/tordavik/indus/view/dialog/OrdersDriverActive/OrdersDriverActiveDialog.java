/*
 * Shows one driver order in a dialog. On view creation it binds the layout widgets, creates and
 * attaches the presenter, then fills the fields from the parcelable order passed under "ORDER_ID".
 * Button clicks go to the presenter as status changes 1, 2 or 3 or as a call request. The
 * presenter reads widgets back through the accessor methods and redraws through showData. The map
 * arrives asynchronously: onMapReady stores it and asks for the loaded callback, and only
 * onMapLoaded builds the FragmentCars helper that draws the route for the stored order; the host
 * activity must implement the listener interface or attaching throws.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriverActive;

import android.annotation.SuppressLint;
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

public class OrdersDriverActiveDialog extends BaseDialog implements OrdersDriverActiveDialogI.View, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    /**
     * Set from the host context in onAttach and cleared in onDetach; the presenter reaches it
     * through mListener() to ask the host for a history refresh.
     */
    private OnOrdersDriverActiveDialogListener mListener;
    private OrdersDriverActiveDialogI.Presenter mvpPresenter;

    private ImageButton ibClose;

    private TextView tvAddrFrom, tvAddrTo, tvPrice, tvTitle, tvDistance;
    private Button btnCall, btnInWay, btnInWait, btnFinish;
    private LinearLayout llStatus;

    /**
     * Last order passed to showData; onClick and onMapLoaded read its id and phone, so they need
     * showData to have run first.
     */
    private OrdersResultsModel order;
    private GoogleMap mMap;
    private FragmentCars cars;

    public interface OnOrdersDriverActiveDialogListener {
        void updateDriverHistory();
    }

    public OrdersDriverActiveDialog() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog content is set, so this runs before
        // inflating and returning the view.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_orders_driver_active, container, false);
        initViews(v);
        // The presenter is created after initViews and before showData, because showData may call
        // statusButton, which needs an attached view with its buttons already bound.
        initPresenter();

        Bundle arg = getArguments();
        if (arg != null) {
            // Despite the key name, the whole order object is passed, not just its id.
            OrdersResultsModel goToOrder = arg.getParcelable("ORDER_ID");
            if (goToOrder != null) {
                showData(goToOrder);
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {

        // Remove the nested map fragment together with the dialog view
        SupportMapFragment f = (SupportMapFragment) getFragmentManager()
                .findFragmentById(R.id.map2);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host cannot receive updateDriverHistory, instead of failing later
        // when a status change succeeds.
        if (context instanceof OnOrdersDriverActiveDialogListener) {
            mListener = (OnOrdersDriverActiveDialogListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnOrdersDriverActiveDialogListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private void initPresenter() {
        mvpPresenter = new OrdersDriverActiveDialogP();
        mvpPresenter.attachView(this);
        mvpPresenter.isViewAttached();
    }

    private void initViews(View v) {

        // The map fragment is looked up through the child fragment manager, not the inflated view, so it
        // must already be registered under map2 or f is null and this throws.
        SupportMapFragment f = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map2);
        // The map is delivered later through onMapReady, so mMap stays null until then.
        f.getMapAsync(this);

        tvTitle = v.findViewById(R.id.tvTitle);
        tvAddrFrom = v.findViewById(R.id.tvAddrFrom);
        tvAddrTo = v.findViewById(R.id.tvAddrTo);
        tvPrice = v.findViewById(R.id.tvPrice);
        tvDistance = v.findViewById(R.id.tvDistance);
        llStatus = v.findViewById(R.id.llStatus);

        ibClose = v.findViewById(R.id.ibClose);
        ibClose.setOnClickListener(this);

        btnInWait = v.findViewById(R.id.btnInWait);
        btnInWait.setOnClickListener(this);

        btnInWay = v.findViewById(R.id.btnInWay);
        btnInWay.setOnClickListener(this);

        btnFinish = v.findViewById(R.id.btnFinish);
        btnFinish.setOnClickListener(this);


        btnCall = v.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(this);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void showData(OrdersResultsModel o) {
        order = o;

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMinimumFractionDigits(2);
        formatter.setMaximumFractionDigits(2);

        long status_id = o.status_id;
        double price = o.price;
        double price2 = o.price2;
        // A non-zero second price takes precedence: price 120 with price2 0 shows 120.00
        // (separators follow the default locale), while price2 150 shows 150.00.
        double fare = (price2 != 0) ? price2 : price;

        // The distance is divided by 1000 to get kilometres, so 2500 becomes 2.5 once formatted
        // with one fraction digit below.
        double distance = o.distance / 1000.0;
        tvTitle.setText(o.last_name + " " + o.first_name + " " + o.middle_name);

        tvAddrFrom.setText(o.addr_from);
        tvAddrTo.setText(o.addr_to);
        tvPrice.setText(formatter.format(fare));

        // The same formatter is reused, so the precision is narrowed only after the price has been
        // formatted with two digits.
        formatter.setMinimumFractionDigits(1);
        formatter.setMaximumFractionDigits(1);
        tvDistance.setText(formatter.format(distance) + " км.");

        // Статус заказа: 3 - завершён
        if (status_id == 3L) {
            llStatus().setVisibility(View.GONE);
        } else {
            mvpPresenter.statusButton(status_id);
        }
    }

    @Override
    public void onClick(View v) {

        // The codes sent here (1 in way, 2 waiting, 3 finished) are the same values statusButton
        // uses to pick which button to fill.
        switch (v.getId()) {
            case R.id.ibClose:
                dismiss();
                break;
            case R.id.btnInWay:
                mvpPresenter.updateStatus(order.id, 1);
                break;
            case R.id.btnCall:
                mvpPresenter.callCustomer(order.phone);
                break;
            case R.id.btnInWait:
                mvpPresenter.updateStatus(order.id, 2);
                break;
            case R.id.btnFinish:
                mvpPresenter.updateStatus(order.id, 3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Route drawing waits for the loaded callback rather than running here.
        mMap.setOnMapLoadedCallback(this);

    }

    @Override
    public void onMapLoaded() {


        // Runs only after the map has loaded, and uses order.id, so it relies on showData having
        // set the order.
        cars = new FragmentCars((AppCompatActivity) getActivity());
        cars.initNight(mMap);
        cars.initCarListener(mMap);
        cars.createRoute(order.id, mMap);
    }

    /**
     * These accessors let the presenter change widgets and reach the listener without holding
     * references of its own.
     */
    @Override
    public TextView tvTitle() {return tvTitle;}

    @Override
    public TextView tvAddrFrom() {return tvAddrFrom;}

    @Override
    public TextView tvAddrTo() {return tvAddrTo;}

    @Override
    public TextView tvPrice() {return tvPrice;}

    @Override
    public TextView tvDistance() {return tvDistance;}

    @Override
    public GoogleMap mMap() {return mMap;}

    @Override
    public Button btnInWay() {return btnInWay;}

    @Override
    public Button btnInWait() {return btnInWait;}

    @Override
    public Button btnFinish() {return btnFinish;}

    @Override
    public LinearLayout llStatus() {return llStatus;}

    @Override
    public OnOrdersDriverActiveDialogListener mListener() {return mListener;}
}
