/*
 * Contract between the privacy policy fragment and its presenter: the view exposes its text view,
 * and the presenter loads and applies the policy.
 */
package ua.net.tordavik.indus.view.activity.main.PrivacyPolicy;

import android.widget.TextView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface PrivacyPolicyI {
    interface View extends MvpView {

        TextView tvAgree();

    }

    interface Presenter extends MvpPresenter<View> {
        void showData();
        long updateSuccess();
    }

}
