/*
 * Pairs a view that exposes only its terms text field with a presenter that starts loading through
 * showData and fills that field in updateSuccess.
 */
package ua.net.tordavik.indus.view.activity.main.TermsService;

import android.widget.TextView;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface TermsServiceI {

    interface View extends MvpView {
        TextView tvAgree();
    }

    interface Presenter extends MvpPresenter<View> {
        void showData();

        /**
         * Returns the number of stored rows found for the terms record.
         */
        long updateSuccess();

    }
}
