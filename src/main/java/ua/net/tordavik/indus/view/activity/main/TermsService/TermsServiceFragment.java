/*
 * Shows the terms text in a single TextView. onCreateView inflates the layout, finds and blanks
 * the text view, then creates a TermsServiceP, attaches this fragment as its view and asks it to
 * load the "terms" record. The presenter later writes the text into the view returned by
 * tvAgree(). onAttach requires the host context to implement OnTermsServiceInteractionListener.
 */
package ua.net.tordavik.indus.view.activity.main.TermsService;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;

public class TermsServiceFragment extends Fragment implements TermsServiceI.View {
    private TextView tvAgree;
    private TermsServiceI.Presenter mvpPresenter;
    private OnTermsServiceInteractionListener mListener;

    public TermsServiceFragment() {
    }

    public static TermsServiceFragment newInstance() {
        return new TermsServiceFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);

        // initViews runs before initPresenter so that tvAgree() returns the inflated TextView, not
        // null, when the presenter writes to it.
        initViews(view);
        initPresenter();

        return view;
    }

    private void initPresenter() {
        mvpPresenter = new TermsServiceP();
        mvpPresenter.attachView(this);
        mvpPresenter.showData();
    }

    private void initViews(View view) {
        tvAgree = view.findViewById(R.id.tvAgree);
        // The field starts empty until the presenter fills it.
        tvAgree.setText("");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a RuntimeException
        // naming the context.
        if (context instanceof OnTermsServiceInteractionListener) {
            mListener = (OnTermsServiceInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnTermsServiceInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment does not hold on to it.
        mListener = null;
    }

    @Override
    public TextView tvAgree() {
        return tvAgree;
    }

    public interface OnTermsServiceInteractionListener {
    }

}
