/*
 * Contract for the address search. The view side adds nothing to MvpView, and the presenter
 * receives a result list together with the RecyclerView to show it in.
 */
package ua.net.tordavik.indus.view.activity.Places;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ua.net.tordavik.indus.Base.MvpPresenter;
import ua.net.tordavik.indus.Base.MvpView;
import ua.net.tordavik.indus.Model.PlacesItem;

public interface PlacesI {

    interface View extends MvpView {

    }

    interface Presenter extends MvpPresenter<PlacesI.View> {
        void showResults(RecyclerView rvAddress, ArrayList<PlacesItem> results);
    }
}
