package ua.net.tordavik.indus.Base;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import ua.net.tordavik.indus.view.activity.Login.LoginActivity;

/**
 * Keeps the attached view; getView returns null after detachView.
 */
public abstract class PresenterBase<T extends MvpView> implements MvpPresenter<T>{

    private T mvpView;

    @Override
    public void attachView(T mvpView) {
        this.mvpView = mvpView;
    }

    @Override
    public boolean isViewAttached() {
        return mvpView != null;
    }

    @Override
    public void detachView() {
        mvpView = null;
    }

    @Override
    public T getView() {
        return mvpView;
    }

    /**
     * Null when the view is not a BaseActivity; getFragmentInstance expects the view to be a
     * Fragment.
     */
    @Override
    public BaseActivity getInstance() {
        return mvpView instanceof BaseActivity ? (BaseActivity)mvpView : null;
    }

    @Override
    public FragmentActivity getFragmentInstance() {
        return ((Fragment) mvpView).getActivity();
    }

    @Override
    public void authorization() {
        // Starts LoginActivity from the activity itself or, for a fragment view, from its host
        // activity, in a new task that replaces the old screens.
        if(mvpView instanceof BaseActivity) {
            Intent loginIntent = new Intent(getInstance(), LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getInstance().startActivity(loginIntent);
        }else{
            Intent loginIntent = new Intent(getFragmentInstance(), LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getFragmentInstance().startActivity(loginIntent);
        }
    }
}
