/*
 * Shows each open order as one row of a list. The constructor picks a dark or light theme from a
 * saved preference and keeps an inflater for it. onCreateViewHolder inflates a row, and
 * CollectionHolder sets its font, icons and tap handler; onBindViewHolder then fills the texts
 * from the order at that position. A tap reads the adapter's current array and hands that order to
 * the weakly held presenter's showOrder. updateData swaps the array and tells the list what
 * changed, so rows and taps always read the same array.
 */
package ua.net.tordavik.indus.view.activity.main.OrdersDriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Framework.RecyclerViewFont;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

/**
 * List adapter for the open orders a driver can take; results may be null, which shows as an
 * empty list.
 */
public class OrdersDriverAdapter extends RecyclerView.Adapter<OrdersDriverAdapter.CollectionHolder> {

    /**
     * Held weakly so the adapter does not keep the presenter alive; once it is cleared, get()
     * returns null, the instanceof check in onClick fails and taps do nothing.
     */
    private WeakReference<PresenterBase>        mRef;
    /**
     * Shared by binding, counting and every holder's onClick; null stands for an empty list.
     */
    private OrdersResultsModel[]                    results;
    /**
     * Built once with the chosen theme, so every row of this adapter inflates with the same day or
     * night styling.
     */
    private LayoutInflater                      inflater;

    public OrdersDriverAdapter(PresenterBase presenter, OrdersResultsModel[] resultsModels) {

        Context context;

        this.results = resultsModels;
        mRef = new WeakReference<>(presenter);
        // The theme is fixed when the adapter is built: "PREFERENCES_NIGHT" set to true gives
        // AppThemeDark, and false or absent gives AppTheme. Changing the preference later takes
        // effect only in a new adapter.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        if (preferences.getBoolean("PREFERENCES_NIGHT", false)) {
            context = new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark);
            inflater = LayoutInflater.from(context);
        } else {
            context     = new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme);
            inflater    = LayoutInflater.from(context);
        }

    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = inflater.inflate(R.layout.history_customer_item, parent, false);
        // The holder does not keep the array passed here; its clicks read the adapter's results
        // field.
        return new CollectionHolder(itemView, results);
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder, int position) {

        // A null entry skips all binding, so a recycled holder keeps the texts and price colour it
        // showed last.
        OrdersResultsModel     value = results[position];
        String                 first_name;
        String                 middle_name;
        String                 last_name;
        double                 price;
        double                 price2;
        Date                   dateValue;

        if (value != null) {

            // Exactly two fraction digits, so a price of 150 prints as 150.00, with the separators
            // of the default locale.
            NumberFormat  nf = NumberFormat.getInstance();
            nf.setMinimumFractionDigits(2);
            nf.setMaximumFractionDigits(2);
            price  = value.price;
            price2 = value.price2;
            // A nonzero price2 replaces price and turns the text red; otherwise a recycled holder
            // gets the plain colour of its other texts back.
            if (price2 != 0) {
                price = price2;
                int mColor = ResourcesCompat.getColor(IntaxApp.getAppContext().getResources(), R.color.colorRed, null);
                holder.tvPrice.setTextColor(mColor);
            } else {
                holder.tvPrice.setTextColor(holder.tvAddrFrom.getTextColors());
            }

            try {
                // time_created must match "yyyy-MM-dd HH:mm:ss". A string that fails to parse, or
                // a null one, falls back to the current moment, so the row shows today's date
                // instead of failing.
                dateValue   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).parse(value.time_created);
            } catch (Exception ex){ ex.printStackTrace(); dateValue = new Date(); };

            holder.order_id = value.id;
            // Only day, month and year are shown; the parsed time of day is dropped.
            holder.tvDate.setText(new SimpleDateFormat("dd.MM.yyyy",Locale.getDefault()).format(dateValue));
            holder.tvPrice.setText(nf.format(price));
            holder.tvAddrFrom.setText(value.addr_from);
            holder.tvAddrTo.setText(value.addr_to);
            first_name = value.first_name;
            middle_name= value.middle_name;
            last_name  = value.last_name;
            // String concatenation prints a missing name part as the word "null".
            holder.tvDriver.setText(first_name +  " " + middle_name + " " + last_name);
        }
    }

    /**
     * If the same array object is passed again, the method returns early, so contents changed in
     * place are not redrawn.
     */
    public void updateData(OrdersResultsModel[] resultsModels) {
        if (resultsModels == this.results)
            return;
        // The count is read before the swap, so the removal below covers the rows that were on
        // screen.
        int count = getItemCount();
        this.results = resultsModels;
        if (resultsModels != null) {
            // Any non-null array, even one of length zero, redraws every row.
            notifyDataSetChanged();
        } else {
            // All the rows shown before are reported removed.
            notifyItemRangeRemoved(0, count);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return results != null ? results.length : 0;
    }

    /**
     * A non-static inner class, so it can reach the adapter's mRef and its current results.
     */
    public class CollectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Typeface customTypeTwo;
        public  TextView       tvDate;
        public  TextView       tvAddrFrom;
        public  TextView       tvAddrTo;
        public  TextView       tvPrice;
        public  TextView       tvDriver;
        private ImageView      ivAddrFrom;
        private ImageView      ivAddrTo;
        private ImageView      ivRuble;
        /**
         * Id of the order last bound to this holder.
         */
        public  long           order_id;

        public CollectionHolder(View itemView, OrdersResultsModel[] data) {
            super(itemView);

            // Each new holder loads the font from the app's assets and passes it, with size 16, to
            // RecyclerViewFont, which applies it to the row.
            customTypeTwo     = Typeface.createFromAsset(this.itemView.getContext().getAssets(),"fonts/roboto-regular.ttf");
            RecyclerViewFont recyclerViewFont = new RecyclerViewFont(customTypeTwo,16);
            recyclerViewFont.Apply(itemView);

            tvDate           = itemView.findViewById(R.id.tvDate);
            tvAddrFrom       = itemView.findViewById(R.id.tvAddrFrom);
            tvAddrTo         = itemView.findViewById(R.id.tvAddrTo);
            tvPrice          = itemView.findViewById(R.id.tvPrice);
            tvDriver         = itemView.findViewById(R.id.tvDriver);
            ivAddrFrom       = itemView.findViewById(R.id.ivAddrFrom);
            ivAddrFrom.setImageResource(R.drawable.placeholder);
            ivAddrTo         = itemView.findViewById(R.id.ivAddrTo);
            ivAddrTo.setImageResource(R.drawable.finish);
            ivRuble          = itemView.findViewById(R.id.ivRuble);
            ivRuble.setImageResource(R.drawable.ruble);
            // Set after RecyclerViewFont.Apply, so this size is the last one this constructor
            // writes to the price.
            if (tvPrice != null) tvPrice.setTextSize(18);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            PresenterBase presenter = mRef.get();
            // getAdapterPosition() is NO_POSITION (-1) while the list is changing; such a tap is
            // ignored.
            if (presenter instanceof OrdersDriverI.Presenter && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position is read at tap time, so the order comes from whatever array the
                // adapter holds then.
                OrdersResultsModel curr_order = results[getAdapterPosition()];
                ((OrdersDriverP) presenter).showOrder(curr_order);
            }
        }
    }
}
