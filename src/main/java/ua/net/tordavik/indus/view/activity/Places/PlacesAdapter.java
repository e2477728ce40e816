/*
 * RecyclerView adapter for address predictions. Each row shows the item's primaryText as the title
 * and its secondaryText as the locality. The row layout is inflated through a theme wrapper chosen
 * once, in the constructor, from the PREFERENCES_NIGHT flag. A tap on a row looks up its item and
 * passes it to the presenter, which is held weakly, but only if that presenter is a PlacesP.
 */
package ua.net.tordavik.indus.view.activity.Places;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.RecyclerViewFont;
import ua.net.tordavik.indus.Model.PlacesItem;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class PlacesAdapter extends RecyclerView.Adapter<PlacesAdapter.CollectionHolder> {

    private ArrayList<PlacesItem> data;
    private LayoutInflater inflater;
    /**
     * A weak reference keeps the adapter from holding the presenter alive. If the presenter has
     * been collected, get returns null, the instanceof check fails and the tap does nothing.
     */
    private WeakReference<PresenterBase> mRef;

    public class CollectionHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener{

        public TextView tvTitle, tvLocality;
        /**
         * Field initializers run after super(itemView), so itemView is already set here. The font
         * file is loaded again from assets for each holder that is created.
         */
        Typeface customTypeTwo = Typeface.createFromAsset(itemView.getContext().getAssets(),"fonts/roboto-regular.ttf");

        public CollectionHolder(View itemView, ArrayList<PlacesItem> addresses) {
            super(itemView);
            RecyclerViewFont rvf = new RecyclerViewFont(customTypeTwo, 16);
            rvf.Apply(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvLocality = itemView.findViewById(R.id.tvLocality);
            // This call runs after rvf.Apply, so any size Apply gave tvLocality is replaced by 12
            // scaled pixels.
            tvLocality.setTextSize(12);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            PresenterBase mobj= mRef.get();
            if (mobj instanceof PlacesP) {
                // getAdapterPosition gives the row's current position in data, so a recycled
                // holder picks up the item it is showing now rather than the one it was created
                // for.
                PlacesItem pi = data.get(getAdapterPosition());
                ((PlacesP) mobj).selectAddress(pi);
            }
        }
    }

    public PlacesAdapter(PresenterBase obj, ArrayList<PlacesItem> addreses) {
        data=addreses;
        mRef = new WeakReference<>(obj);
        // The night flag defaults to false, so when the key is missing the light AppTheme is used.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        if(pref.getBoolean("PREFERENCES_NIGHT", false)){
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark));
        }else{
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme));
        }
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = inflater.inflate(R.layout.places_item, viewGroup, false);
        // Rows are inflated from the themed inflater built in the constructor, not from the
        // parent's context, so they follow the chosen theme.
        return new CollectionHolder(v, data);
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder, int position) {
        PlacesItem addressItem = data.get(position);
        holder.tvTitle.setText(addressItem.primaryText);
        holder.tvLocality.setText(addressItem.secondaryText);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return (data!=null)?data.size():0;
    }
}
