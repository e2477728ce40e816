/*
 * Hosts the feedback screen: it inflates a message field and a send button, creates a FeedbackP
 * presenter, attaches itself as that presenter's view and forwards send taps to it. The presenter
 * reads and later empties the message through etMessage(), so the views must exist before the
 * presenter is used. The host context must implement OnFeedbackInteractionListener or attaching
 * fails.
 */
package ua.net.tordavik.indus.view.activity.main.Feedback;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import ua.net.tordavik.indus.R;

public class FeedbackFragment extends Fragment implements FeedbackI.View, View.OnClickListener {

    private FeedbackI.Presenter mvpPresenter;
    /*Views*/
    private EditText etMessage;
    private Button btnSend;

    public FeedbackFragment() {/* Required empty public constructor */}

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_feedback, container, false);
        // initViews runs first so that etMessage is set before the presenter can ask for it.
        initViews(root);
        initPresenter();
        return root;
    }

    private void initPresenter() {
        mvpPresenter = new FeedbackP();
        mvpPresenter.attachView(this);
    }//inject interface to presenter

    private void initViews(View root) { /*View casts, Listeners */
        etMessage = root.findViewById(R.id.etMessage);
        btnSend = root.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the listener makes attachment throw a RuntimeException
        // naming that host.
        if (context instanceof OnFeedbackInteractionListener) {
            mListener = (OnFeedbackInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedbackInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /*Implemented methods FeedbackI.View */

    @Override
    public EditText etMessage() {
        // Hands over the field itself, so the presenter can both read the text and empty it after
        // a successful send.
        return etMessage;
    }

    @Override
    public void onClick(View v) {
        // Only the send button registers this listener; any other id does nothing.
        switch (v.getId()) {
            case R.id.btnSend:
                mvpPresenter.sendSupport();
                break;
        }

    }

    /*Transmit event to activity*/
    private OnFeedbackInteractionListener mListener;

    public interface OnFeedbackInteractionListener {

    }
}
