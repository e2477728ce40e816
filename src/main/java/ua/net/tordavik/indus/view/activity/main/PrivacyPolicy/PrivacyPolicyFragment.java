/*
 * Shows the privacy policy text in a single TextView. onCreateView inflates the layout, blanks the
 * text view, then creates a PrivacyPolicyP presenter, attaches this fragment and asks it for data.
 * The presenter later writes the formatted text through tvAgree(). The host activity must
 * implement OnPrivacyPolicyInteractionListener, which is checked when the fragment attaches.
 */
package ua.net.tordavik.indus.view.activity.main.PrivacyPolicy;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;

public class PrivacyPolicyFragment extends Fragment implements PrivacyPolicyI.View {


    private OnPrivacyPolicyInteractionListener mListener;
    private PrivacyPolicyI.Presenter mvpPresenter;
    private TextView tvAgree;

    public PrivacyPolicyFragment() {
        // Required empty public constructor
    }


    public static PrivacyPolicyFragment newInstance() {

        return new PrivacyPolicyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy, container, false);
        // Views are looked up before the presenter is created, so tvAgree() already returns a real
        // view by the time the presenter uses it.
        initViews(view);
        initPresenter();
        return view;
    }

    private void initPresenter() {
        mvpPresenter = new PrivacyPolicyP();
        mvpPresenter.attachView(this);
        mvpPresenter.showData();
    }

    private void initViews(View view) {
        tvAgree = view.findViewById(R.id.tvAgree);
        // The view starts empty and stays empty until the presenter fills it in.
        tvAgree.setText("");

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attaching fail with a
        // RuntimeException, so this fragment cannot be placed in an activity that lacks it.
        if (context instanceof OnPrivacyPolicyInteractionListener) {
            mListener = (OnPrivacyPolicyInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPrivacyPolicyInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public TextView tvAgree() {
        return tvAgree;
    }

    public interface OnPrivacyPolicyInteractionListener {

    }
}
