/*
 * Lists the drivers who answered a customer's order, one row per DriversResultsModel with name,
 * photo, an optional price and like/dislike counts. The adapter holds the array it was given and
 * replaces it through updateData. Each holder keeps the driver_id of the driver last bound to it,
 * and its like, dislike and select buttons pass that id to the QueueCustomerP presenter, reached
 * through a weak reference. Rows are inflated with a light or dark theme, chosen once in the
 * constructor from the night preference.
 */
package ua.net.tordavik.indus.view.activity.main.QueueCustomer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.RecyclerViewFont;
import ua.net.tordavik.indus.Model.retro.DriversResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class QueueAdapter extends RecyclerView.Adapter<QueueAdapter.CollectionHolder> {


    private DriversResultsModel[] results;
    /**
     * The reference is weak so that the adapter, which the RecyclerView holds, does not by itself
     * keep the presenter reachable. Clicks that come after the presenter is gone find null and do
     * nothing.
     */
    private WeakReference<PresenterBase> mRef;
    private LayoutInflater inflater;

    public QueueAdapter(PresenterBase presenterBase, DriversResultsModel[] results)
    {
        this.results = results;

        mRef = new WeakReference<>(presenterBase);

        SharedPreferences sharPref = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        // The preference is read only here, so changing the night setting affects adapters built
        // afterwards, not this one.
        Boolean night = sharPref.getBoolean("PREFERENCES_NIGHT", false);

        if(night) {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark));
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme));
        }

    }

    @NonNull
    @Override
    public CollectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(
                R.layout.orders_driver_item, parent, false);
        return new CollectionHolder(view, results);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionHolder holder, int position) {
        DriversResultsModel driver = results[position];

        // Uses exactly two fraction digits with the default locale's separators, so a price of 40
        // shows as 40.00 in a locale that uses a point.
        NumberFormat format = NumberFormat.getInstance();
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        // The id is stored on every bind because holders are recycled. A click acts on whichever
        // driver the holder shows at that moment.
        holder.driver_id = driver.driver_id;

        holder.price = driver.price2;
        // A price2 of exactly 0 counts as no offer, and the price view is removed from the layout.
        // Any other value, negative ones included, is shown.
        if(holder.price != 0) {
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvPrice.setText(format.format(holder.price));
        } else {
            holder.tvPrice.setVisibility(View.GONE);
        }

        holder.tvTitle.setText(driver.first_name + " " + driver.last_name);

        holder.tvLike.setText(Long.toString(driver.rate.t_like));
        holder.tvDislike.setText(Long.toString(driver.rate.t_dislike));

        // Only an r_like of exactly 1 selects the filled icon; any other value shows the plain
        // one. The same rule holds for r_dislike below.
        if(driver.rate.r_like == 1) {
            holder.ibLike.setImageResource(R.drawable.like_fill);
        } else {
            holder.ibLike.setImageResource(R.drawable.like);
        }
        if(driver.rate.r_dislike == 1) {
            holder.ibDislike.setImageResource(R.drawable.dislike_fill);
        } else {
            holder.ibDislike.setImageResource(R.drawable.dislike);
        }

        Glide.with(IntaxApp.getAppContext())
                .load(driver.picture)
                .into(holder.ivPicture);

    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if (results != null) {
            return results.length;
        } else {
            return 0;
        }

    }

    public void updateData(DriversResultsModel[] drivers) {
        // Handing back the same array reference returns without any notification, so changes made
        // inside that array are not reported by this call.
        if (drivers == results) {
            return;
        }
        // The old count is taken before the swap, because after a null swap getItemCount reports
        // 0. With 3 rows shown, a null list leads to notifyItemRangeRemoved(0, 3).
        int count = getItemCount();
        results = drivers;
        if (results != null) {
            notifyDataSetChanged();
        } else {
            // All the rows shown before are reported removed.
            notifyItemRangeRemoved(0, count);
        }
    }

    public class CollectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView tvTitle, tvPrice, tvLike, tvDislike;
        public ImageView ivPicture;
        public ImageButton ibLike, ibDislike;
        public Button btnSelect;

        public long driver_id;
        public double price;

        /**
         * Both typefaces are loaded from the app's assets for every holder created.
         */
        Typeface customTypeOne = Typeface.createFromAsset(
                itemView.getContext().getAssets(),
                "fonts/" + "roboto-bold.ttf"
        );

        Typeface customTypeTwo = Typeface.createFromAsset(
                itemView.getContext().getAssets(),
                "fonts/" + "roboto-regular.ttf"
        );


        public CollectionHolder(@NonNull View itemView, DriversResultsModel[] results) {
            super(itemView);


            // Passes the regular face and size 16 to RecyclerViewFont for the whole row. The title
            // is switched to the bold face further down.
            new RecyclerViewFont(customTypeTwo, 16).Apply(itemView);



            this.tvTitle = itemView.findViewById(R.id.tvTitle);
            this.tvPrice = itemView.findViewById(R.id.tvPrice);
            this.tvLike = itemView.findViewById(R.id.tvLike);
            this.tvDislike = itemView.findViewById(R.id.tvDislike);
            this.ivPicture = itemView.findViewById(R.id.ivPicture);

            this.ibLike = itemView.findViewById(R.id.ibLike);
            this.ibLike.setOnClickListener(this);

            this.ibDislike = itemView.findViewById(R.id.ibDislike);
            this.ibDislike.setOnClickListener(this);

            this.btnSelect = itemView.findViewById(R.id.btnSelect);
            this.btnSelect.setOnClickListener(this);

            // The title gets the bold face at size 16 only when the layout contains it.
            if(this.tvTitle != null){
                this.tvTitle.setTextSize(16f);
                this.tvTitle.setTypeface(customTypeOne);
            }

        }

        @Override
        public void onClick(View view) {
            // mRef.get() returns null once the presenter has been collected, and instanceof is
            // false for null, so in that case each branch does nothing.
            PresenterBase ref = mRef.get();

            switch (view.getId()) {
                case R.id.ibLike:
                    if(ref instanceof QueueCustomerP) {
                        ((QueueCustomerP) ref).like(driver_id);
                    }
                    break;
                case R.id.ibDislike:
                    if(ref instanceof QueueCustomerP) {
                        ((QueueCustomerP) ref).dislike(driver_id);
                    }
                    break;
                case R.id.btnSelect:
                    if(ref instanceof QueueCustomerP) {
                        ((QueueCustomerP) ref).selectDriver(driver_id);
                    }
                    break;
            }

        }
    }


}
