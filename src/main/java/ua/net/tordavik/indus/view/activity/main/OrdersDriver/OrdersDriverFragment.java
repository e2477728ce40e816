/*
 * Hosts the driver's list of open orders. onCreateView sets up the RecyclerView first and then
 * creates OrdersDriverP, whose setAdapter installs an empty adapter and starts the orders request.
 * The host context must implement OnOrdersDriverInteractionListener, or onAttach throws.
 * updateList repeats setAdapter, so each refresh brings a fresh adapter and another request.
 */
package ua.net.tordavik.indus.view.activity.main.OrdersDriver;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.R;

public class OrdersDriverFragment extends Fragment implements OrdersDriverI.View{

    private OnOrdersDriverInteractionListener mListener;
    private RecyclerView                      rvOrders;
    private OrdersDriverI.Presenter           mvpPresenter;

    public OrdersDriverFragment() {
        // Required empty public constructor
    }

    public static OrdersDriverFragment newInstance() {
        return new OrdersDriverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read but not used; newInstance passes none.
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orders_driver, container, false);
        // The views come first because initPresenter passes rvOrders to setAdapter; in the other
        // order it would pass null.
        initViews(rootView);
        initPresenter();
        return rootView;
    }

    private void initPresenter() {
        mvpPresenter = new OrdersDriverP();
        mvpPresenter.attachView(this);
        mvpPresenter.setAdapter(rvOrders);
    }


    private void initViews(View rootView) {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        rvOrders = rootView.findViewById(R.id.rvOrders);
        rvOrders.setLayoutManager(llm);
        // Tells RecyclerView that item changes do not alter its own size, so it can skip relayout
        // of the list itself.
        rvOrders.setHasFixedSize(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Works with any host context that implements the listener; any other context fails fast
        // when the fragment attaches.
        if (context instanceof OrdersDriverFragment.OnOrdersDriverInteractionListener) {
            mListener = (OrdersDriverFragment.OnOrdersDriverInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnOrdersDriverInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void updateList() {
        // Before onCreateView the presenter is null and this does nothing; after that, each call
        // replaces the adapter and sends a new request.
        if (mvpPresenter != null) mvpPresenter.setAdapter(rvOrders);
    }

    public interface OnOrdersDriverInteractionListener {
    }
}
