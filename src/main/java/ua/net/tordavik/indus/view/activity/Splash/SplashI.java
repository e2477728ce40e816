/*
 * Contract for the splash screen: the view adds no methods, and the presenter offers two
 * navigation actions.
 */
package ua.net.tordavik.indus.view.activity.Splash;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;

public interface SplashI {
    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<View> {
        void LoginSuccess();
        void LoginForm();
    }
}
