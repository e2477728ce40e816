/*
 * Shows the customer's order history in a vertical list whose adapter and data loading belong to a
 * HistoryCustomerP presenter. The list is configured first, then the presenter is created,
 * attached and handed the list, which it fills. The host context must implement
 * OnHistoryCustomerInteractionListener.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryCustomer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.R;

public class HistoryCustomerFragment extends Fragment implements HistoryCustomerI.View {

    private HistoryCustomerI.Presenter mvpPresenter;
    private RecyclerView rvHistory;

    public HistoryCustomerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_history_customer, container, false);
        initViews(root);
        // Must follow initViews, because setAdapter needs rvHistory to exist.
        initPresenter();
        return root;
    }

    private void initPresenter() {
        mvpPresenter = new HistoryCustomerP();
        mvpPresenter.attachView(this);
        mvpPresenter.setAdapter(rvHistory);
    }

    private void initViews(View root) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvHistory = root.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(linearLayoutManager);
        // Declares that content changes do not change the list's own size, so RecyclerView can
        // skip resizing the list on updates.
        rvHistory.setHasFixedSize(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener makes attachment throw a RuntimeException naming that host.
        if (context instanceof OnHistoryCustomerInteractionListener) {
            mListener = (OnHistoryCustomerInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnHistoryCustomerInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    private OnHistoryCustomerInteractionListener mListener;

    public interface OnHistoryCustomerInteractionListener {

    }
}
