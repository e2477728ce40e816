/*
 * Presenter for address search. showResults puts a new PlacesAdapter over the given list onto the
 * RecyclerView, replacing any earlier adapter. selectAddress, called when an adapter row is
 * tapped, hands the chosen item back to the calling screen and closes this one.
 */
package ua.net.tordavik.indus.view.activity.Places;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.PlacesItem;

public class PlacesP extends PresenterBase<PlacesI.View> implements PlacesI.Presenter {

    private PlacesAdapter placesAdapter;

    @Override
    public void showResults(RecyclerView rvAddress, ArrayList<PlacesItem> results) {
        placesAdapter = new PlacesAdapter(this, results);
        rvAddress.setAdapter(placesAdapter);
    }

    public void selectAddress(PlacesItem addressItem){
        Intent intent = new Intent();
        intent.putExtra("address", addressItem);
        // The result is set to code 200 with the item under the "address" extra, and the keyboard
        // is hidden before finish so it does not stay open over the previous screen.
        getInstance().setResult(200,intent);
        getInstance().hideKeyboard();
        getInstance().finish();
    }

}
