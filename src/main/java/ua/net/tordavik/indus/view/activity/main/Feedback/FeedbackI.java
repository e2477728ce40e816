/*
 * Pairs the feedback view, which exposes its message field, with a presenter that sends the
 * message and handles success.
 */
package ua.net.tordavik.indus.view.activity.main.Feedback;

import android.widget.EditText;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface FeedbackI {

    interface View extends MvpView {
        EditText etMessage();
    }

    interface Presenter extends MvpPresenter<FeedbackI.View> {
        void sendSupport();

        void successSend();
    }

}
