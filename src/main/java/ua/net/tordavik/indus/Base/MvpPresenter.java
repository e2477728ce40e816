/*
 * Contract for presenters that attach to a view, reach its host activity, and send the user to
 * login.
 */
package ua.net.tordavik.indus.Base;

import androidx.fragment.app.FragmentActivity;

public interface MvpPresenter<T extends MvpView> {

    void attachView(T view);
    boolean isViewAttached();
    void detachView();
    T getView();
    FragmentActivity getFragmentInstance();
    BaseActivity getInstance();
    void authorization();

}
