/*
 * Shows a customer's order history as RecyclerView rows and routes row taps back to the owning
 * presenter. Each row shows date, price, both addresses and, when present, the first driver's
 * name. Holders are recycled, so binding resets the price color and driver visibility on every
 * call. The presenter is held only weakly, and a null data array counts as an empty list until
 * updateData supplies orders.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryCustomer;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import ua.net.tordavik.indus.Model.retro.DriversResultsModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class HistoryCustomerAdapter extends RecyclerView.Adapter<HistoryCustomerAdapter.CollectionHolder> {
    /**
     * Weak, so the adapter does not keep the presenter alive; once the reference is cleared, taps
     * do nothing.
     */
    private WeakReference<PresenterBase> mRef;
    private LayoutInflater inflater;
    private OrdersResultsModel[] results;

    public HistoryCustomerAdapter(PresenterBase presenterBase, OrdersResultsModel[] oResults) {
        results = oResults;
        mRef = new WeakReference<>(presenterBase);
        // The night preference is read once here, so all rows from this adapter use the theme
        // chosen now: dark when PREFERENCES_NIGHT is true, light otherwise, including when the key
        // is absent.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        boolean dark = prefs.getBoolean("PREFERENCES_NIGHT", false);
        if (dark) {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark));
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme));
        }
    }

    @Override
    public CollectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.history_customer_item, parent, false);
        return new CollectionHolder(itemView, results);
    }

    @Override
    public void onBindViewHolder(CollectionHolder holder, int position) {

        OrdersResultsModel model = results[position];
        // Prices always show two decimals, grouped by the default locale, so 1500 becomes 1,500.00
        // in an English locale.
        NumberFormat fmt = NumberFormat.getInstance();
        fmt.setMinimumFractionDigits(2);
        fmt.setMaximumFractionDigits(2);

        double price = model.price;
        // A nonzero price2 replaces price and turns it red: price 120 with price2 150 shows 150.00
        // in red, while a price2 of 0 keeps 120.00 in the default color.
        if (model.price2 != 0) {
            price = model.price2;
            int colorDanger = ResourcesCompat.getColor(IntaxApp.getAppContext().getResources(), R.color.colorRed, null);
            holder.tvPrice.setTextColor(colorDanger);
        } else {
            // a recycled holder may have shown a red price before
            holder.tvPrice.setTextColor(holder.tvAddrFrom.getTextColors());
        }
        Date date = null;
        // A missing or malformed time_created falls back to the current time instead of leaving
        // the row without a date.
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = simpleDateFormat.parse(model.time_created);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        // The id and status are stored on the holder because the click handler uses status_id to
        // choose what to open.
        holder.order_id = model.id;
        holder.status_id = model.status_id;
        holder.tvDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date));
        holder.tvPrice.setText(fmt.format(price));
        holder.tvAddrFrom.setText(model.addr_from);
        holder.tvAddrTo.setText(model.addr_to);
        // The driver line appears only when driver_id is nonzero and the drivers array holds at
        // least one entry; only the first driver is named.
        if (model.driver_id != 0) {
            if (model.drivers.length > 0) {
                DriversResultsModel driver = model.drivers[0];
                holder.tvDriver.setText(driver.first_name + " " + driver.last_name);
                // a recycled holder may have hidden this view before
                holder.tvDriver.setVisibility(View.VISIBLE);
            } else {
                holder.tvDriver.setVisibility(View.GONE);
            }
        } else {
            holder.tvDriver.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null data, as the presenter passes at creation, counts as zero rows.
        if (results != null) {
            return results.length;
        }
        return 0;
    }

    /**
     * Caches one row's views plus its order id and status; the results passed to the constructor
     * are not stored, so taps read the adapter's current array.
     */
    public class CollectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Typeface customTypeTwo;
        public long order_id;
        public long status_id;
        public TextView tvDate;
        public TextView tvAddrFrom;
        public TextView tvAddrTo;
        public TextView tvPrice;
        public TextView tvDriver;
        private ImageView ivAddrFrom;
        private ImageView ivAddrTo;
        private ImageView ivRuble;
        private RelativeLayout rlDriver;

        public CollectionHolder(View itemView, OrdersResultsModel[] results) {
            super(itemView);
            /*TypeFace*/
            customTypeTwo = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/roboto-regular.ttf");
            /*Font Size*/
            new RecyclerViewFont(customTypeTwo, 16).Apply(itemView);
            // Before these lookups, each holder loads the regular font asset and passes it with
            // size 16 to RecyclerViewFont for the whole row.
            tvDate = itemView.findViewById(R.id.tvDate);
            tvAddrFrom = itemView.findViewById(R.id.tvAddrFrom);
            tvAddrTo = itemView.findViewById(R.id.tvAddrTo);
            tvPrice = itemView.findViewById(R.id.tvPrice);
            tvDriver = itemView.findViewById(R.id.tvDriver);
            ivAddrFrom = itemView.findViewById(R.id.ivAddrFrom);
            ivAddrFrom.setImageResource(R.drawable.placeholder);
            ivAddrTo = itemView.findViewById(R.id.ivAddrTo);
            ivAddrTo.setImageResource(R.drawable.finish);
            ivRuble = itemView.findViewById(R.id.ivRuble);
            ivRuble.setImageResource(R.drawable.ruble);
            // The price is sized after the row-wide font pass, so 18 is the last size it gets.
            if (tvPrice != null) {
                tvPrice.setTextSize(18);
            }
            rlDriver = itemView.findViewById(R.id.rlDistance);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The presenter may already be collected; a null reference fails the instanceof check
            // below.
            PresenterBase presenterBase = mRef.get();
            // A tap while the list is changing has no position and is ignored.
            if (presenterBase instanceof HistoryCustomerP && getAdapterPosition() != RecyclerView.NO_POSITION) {
                HistoryCustomerP hcP = (HistoryCustomerP) presenterBase;
                OrdersResultsModel model = results[getAdapterPosition()];
                // Status 3 opens the order dialog; every other status opens the trip screen.
                if (status_id == 3) {
                    hcP.showOrder(model);
                } else {
                    hcP.showTrip(model);
                }
            }
        }
    }

    public void updateData(OrdersResultsModel[] orders) {
        // Passing the array that is already shown does nothing.
        if (orders == results) {
            return;
        }
        // The old count is read before the swap, because getItemCount depends on results; five
        // rows then null reports rows 0 to 4 removed.
        int count = getItemCount();
        results = orders;

        if (orders != null) {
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
}
