/*
 * Binds an array of order records to list rows, each showing the creation date, a two-decimal
 * price, the from and to addresses and, when a driver is set, the driver's name. The inflater is
 * themed once, in the constructor, from the night-mode preference. The presenter is held only
 * through a weak reference, and a row tap reads the order at the holder's current position in the
 * adapter's array and passes it to the presenter. updateData swaps the array and notifies the
 * list, and a null array counts as zero rows.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryDriver;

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

public class HistoryDriverAdapter extends RecyclerView.Adapter<HistoryDriverAdapter.CollectionHolder>  {
    private LayoutInflater inflater;
    /**
     * May be null, as the presenter first passes null; getItemCount then returns 0, so
     * onBindViewHolder never indexes it.
     */
    private OrdersResultsModel[] results;
    /**
     * The weak reference does not keep the presenter reachable; if it has been collected, get()
     * returns null, the instanceof test in onClick fails and the tap does nothing.
     */
    private WeakReference<PresenterBase> mRef;

    public HistoryDriverAdapter(PresenterBase aPresenterBase, OrdersResultsModel[] aResult) {
        super();
        results = aResult;
        mRef = new WeakReference<>(aPresenterBase);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        // Read only here, so a later change of the preference does not restyle rows until a new
        // adapter is built; the default is false.
        boolean isNightMode = prefs.getBoolean("PREFERENCES_NIGHT", false);
        if (isNightMode) {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark));
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme));
        }
    }

    @Override
    public HistoryDriverAdapter.CollectionHolder onCreateViewHolder(ViewGroup parent, int idx) {
        // idx is the view type, not a position; it is ignored, so every row uses the same layout.
        View view = inflater.inflate(R.layout.history_customer_item, parent, false);
        return new CollectionHolder(view, results);
    }

    @Override
    public void onBindViewHolder(HistoryDriverAdapter.CollectionHolder holder, int idx) {
        OrdersResultsModel aOrder = results[idx];
        // The default locale sets the separators, and grouping stays on: in an English locale 7.5
        // shows as "7.50" and 1234.5 as "1,234.50".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        double price = aOrder.price;
        // price2 wins when it is non-zero: price 100 with price2 120 shows 120.00, and price2 0
        // shows 100.00.
        if(aOrder.price2 != 0.) price = aOrder.price2;
        Date date;
        try {
            // Any failure, including a null or differently shaped time_created, is caught, and the
            // row falls back to the current date.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(aOrder.time_created);
        } catch (Exception e) {
            e.printStackTrace();
            date = new Date();
        }
        holder.order_id = aOrder.id;
        // Only day, month and year are shown; the time part parsed above is dropped.
        holder.tvDate.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(date));
        holder.tvPrice.setText(nf.format(price));
        holder.tvAddrFrom.setText(aOrder.addr_from);
        holder.tvAddrTo.setText(aOrder.addr_to);
        // A zero driver_id hides the driver line; otherwise it is shown again, as a recycled holder
        // may have hidden it.
        if (aOrder.driver_id != 0) {
            holder.tvDriver.setVisibility(View.VISIBLE);
            holder.tvDriver.setText(aOrder.first_name + " " + aOrder.middle_name + " " + aOrder.last_name);
        } else {
            holder.tvDriver.setVisibility(View.GONE);
        }
    }

    public void updateData(OrdersResultsModel[] aResults) {
        // Passing the same array again does nothing, so an array changed in place is not redrawn
        // by this call.
        if (aResults == results) { return; }
        // The old count is taken before the swap, because once results is null getItemCount
        // returns 0.
        int count = getItemCount();
        results = aResults;
        if (aResults != null) {
            // A non-null array, even an empty one, triggers a full refresh.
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
        if (results != null) {
            return results.length;
        }
        return 0;
    }


    public class CollectionHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView tvDate, tvAddrFrom, tvAddrTo, tvDriver, tvPrice;
        public long order_id;
        private ImageView ivAddrFrom, ivAddrTo, ivRuble;
        private RelativeLayout rlDriver;

        /**
         * Field initializers run after super(view), so itemView is already set here, and the
         * typeface exists before the constructor body uses it; each holder loads its own copy from
         * assets.
         */
        Typeface customTypeTwo = Typeface.createFromAsset(itemView.getContext().getAssets(), "fonts/roboto-regular.ttf");

        /**
         * The results argument is unused; clicks read the adapter's current results array.
         */
        public CollectionHolder(View view, OrdersResultsModel[] results) {
            super(view);
            // The price's size of 18 is set after this call, so it is the last size this
            // constructor gives tvPrice.
            RecyclerViewFont viewFont = new RecyclerViewFont(customTypeTwo, 16);
            viewFont.Apply(view);

            tvDate = view.findViewById(R.id.tvDate);
            tvAddrFrom = view.findViewById(R.id.tvAddrFrom);
            tvAddrTo = view.findViewById(R.id.tvAddrTo);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvDriver = view.findViewById(R.id.tvDriver);
            ivAddrFrom = view.findViewById(R.id.ivAddrFrom);
            ivAddrFrom.setImageResource(R.drawable.placeholder);
            ivAddrTo = view.findViewById(R.id.ivAddrTo);
            ivAddrTo.setImageResource(R.drawable.finish);
            ivRuble = view.findViewById(R.id.ivRuble);
            ivRuble.setImageResource(R.drawable.ruble);
            // Only tvPrice is null-checked; the other views are used directly, so the layout must
            // contain them.
            if (tvPrice != null) { tvPrice.setTextSize(18); }
            rlDriver = view.findViewById(R.id.rlDistance);

            // The whole row is the click target, and the holder itself handles the click.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            PresenterBase presenterBase = mRef.get();
            // The position is read at click time. It is -1 (NO_POSITION) while the holder is
            // detached or pending layout, and the tap is then ignored.
            if (presenterBase instanceof HistoryDriverI.Presenter && getAdapterPosition() != RecyclerView.NO_POSITION) {
                OrdersResultsModel order =results[getAdapterPosition()];
                ((HistoryDriverI.Presenter) presenterBase).ordersDriverActiveDialog(order);
            }
        }
    }
}
