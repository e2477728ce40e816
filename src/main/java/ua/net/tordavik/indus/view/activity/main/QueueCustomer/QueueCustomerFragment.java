/*
 * Shows a customer's pending order: its addresses, price and distance, a map with the route, and
 * the list of drivers who joined it. onCreateView looks up the views and creates a QueueCustomerP
 * presenter that installs the driver adapter. It then shows the order passed in the "ORDER_ID"
 * argument, which also hands that order's drivers to the presenter. The map is prepared
 * asynchronously, and once it has loaded, FragmentCars draws the route for order_id. The host
 * activity must implement OnQueueCustomerInteractionListener, which the presenter reaches through
 * mListener() to report a chosen driver or a removed order.
 */
package ua.net.tordavik.indus.view.activity.main.QueueCustomer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.FragmentCars;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class QueueCustomerFragment extends Fragment implements QueueCustomerI.View, View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    private QueueCustomerI.Presenter mvpPresenter;
    private OnQueueCustomerInteractionListener mListener;
    private GoogleMap mMap;
    private FragmentCars cars;

    /**
     * Stays 0 until an order argument is read. Both the route and the cancel request use this
     * value.
     */
    private long order_id = 0;


    private TextView tvAddrFrom, tvAddrTo, tvDist, tvPrice;
    private RecyclerView rvQueue;
    private Button btnCancel;
    private RelativeLayout rlGroup;

    public interface OnQueueCustomerInteractionListener {
        void selectDriverSuccess();
        void removeOrderSuccess();
    }

    public QueueCustomerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_queue_customer, container, false);
        // The order of steps matters: the presenter's setAdapter needs rvQueue from initViews, and
        // showOrder calls the presenter. So views come first, then the presenter, then the order.
        initViews(view);
        initPresenter();
        if (getArguments() != null) {
            // The argument named "ORDER_ID" holds the whole parcelled order, not just its id.
            OrdersResultsModel order = getArguments().getParcelable("ORDER_ID");
            showOrder(order);
            if (order != null) {
                order_id = order.id;
            }
        }
        return view;
    }

    public void showOrder(OrdersResultsModel ordersResultsModel) {
        if(ordersResultsModel != null) {
            double price = ordersResultsModel.price;
            double price2 = ordersResultsModel.price2;
            double distance = ordersResultsModel.distance;

            // A non-zero price2 replaces the base price. With price 100 and price2 120 the view
            // shows "120.00"; with price2 0 it keeps "100.00".
            if(price2 != 0.0D) {
                price = price2;
            }

            NumberFormat format = NumberFormat.getInstance();
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);

            tvPrice.setText(format.format(price));

            tvAddrFrom.setText(ordersResultsModel.addr_from);
            tvAddrTo.setText(ordersResultsModel.addr_to);


            // The same formatter is narrowed to one digit for the distance, which is divided by
            // 1000. So 12500 shows as "12.5", followed by the dist_text string.
            format.setMinimumFractionDigits(1);
            format.setMaximumFractionDigits(1);

            tvDist.setText(format.format(distance / 1000) + " " + getString(R.string.dist_text));

            // Passes the order to the presenter, which stores it and refreshes the driver list.
            mvpPresenter.showDrivers(ordersResultsModel);
        } else {
            // With no order, all four text fields are blanked and the presenter is not called.
            tvAddrFrom.setText("");
            tvAddrTo.setText("");
            tvDist.setText("");
            tvPrice.setText("");
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looks up the map fragment with id map2 in this fragment's fragment manager and removes
        // it when one is found.
        SupportMapFragment f = (SupportMapFragment) getFragmentManager()
                .findFragmentById(R.id.map2);
        if (f != null)
            getFragmentManager().beginTransaction().remove(f).commit();
    }

    /**
     * Rebuilds the driver list by installing a fresh adapter from the order the presenter last
     * stored. It does nothing before onCreateView has created the presenter.
     */
    public void updateJoinedDrivers() {
        if(mvpPresenter != null) {
            mvpPresenter.setAdapter(rvQueue);
        }
    }

    /**
     * Asks the presenter to fetch the order. The call is ignored before the presenter exists.
     */
    public void loadOrder() {
        if(mvpPresenter != null) {
            mvpPresenter.loadOrder();
        }
    }

    private void initPresenter() {
        mvpPresenter = new QueueCustomerP();
        mvpPresenter.attachView(this);
        mvpPresenter.setAdapter(rvQueue);
    }

    private void initViews(View view) {

        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);

        tvAddrFrom = view.findViewById(R.id.tvAddrFrom);
        tvAddrTo = view.findViewById(R.id.tvAddrTo);
        tvDist = view.findViewById(R.id.tvDist);
        tvPrice = view.findViewById(R.id.tvPrice);

        LinearLayoutManager layoutManager = new LinearLayoutManager(IntaxApp.getAppContext());
        rvQueue = view.findViewById(R.id.rvQueue);
        rvQueue.setLayoutManager(layoutManager);
        rvQueue.setHasFixedSize(true);

        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);


        rlGroup = view.findViewById(R.id.rlGroup);
        ViewTreeObserver vto = rlGroup.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself right away, so the map is sized on the first layout
                // pass only, not on every later pass.
                rlGroup.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The map takes half of rlGroup's measured height; a 1200 px group gives a 600 px
                // map.
                int height = (int) (rlGroup.getMeasuredHeight() / 2.0);
                ViewGroup.LayoutParams layoutParams = mapFragment.getView().getLayoutParams();
                layoutParams.height = height;
                mapFragment.getView().setLayoutParams(layoutParams);
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails with a RuntimeException unless the host implements the listener.
        if (context instanceof OnQueueCustomerInteractionListener) {
            mListener = (OnQueueCustomerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnQueueCustomerInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared on detach. The presenter checks mListener() for null before
        // reporting results that arrive later.
        mListener = null;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnMapLoadedCallback(this);


    }

    @Override
    public void onMapLoaded() {
        // Night styling, the car listener and the route are all applied to the same map. The route
        // uses order_id as it stands at load time, which is 0 when no order argument came.
        cars = new FragmentCars((AppCompatActivity) getActivity());
        cars.initNight(mMap);
        cars.initCarListener(mMap);

        cars.createRoute(order_id, mMap);

    }
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnCancel:
                // The presenter asks the user for confirmation before anything is sent.
                mvpPresenter.removeOrder(order_id);
                break;
        }
    }

    /**
     * These accessors let the presenter read and fill this fragment's widgets, map and host
     * listener.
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
    public TextView tvDist() {
        return tvDist;
    }

    @Override
    public TextView tvPrice() {
        return tvPrice;
    }

    @Override
    public GoogleMap mMap() {
        return mMap;
    }

    @Override
    public RecyclerView rvQueue() {
        return rvQueue;
    }

    @Override
    public OnQueueCustomerInteractionListener mListener() {
        return mListener;
    }


}
