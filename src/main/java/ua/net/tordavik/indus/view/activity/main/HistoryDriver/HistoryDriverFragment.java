/*
 * Shows the driver order history list and wires it to a HistoryDriverP presenter. onCreateView
 * inflates the layout, sets up the RecyclerView, then builds the presenter, attaches this view,
 * hands it the RecyclerView so it can install its adapter and start a load, and, if arguments
 * exist, reloads with their ORDER_ID. The host context must implement
 * OnHistoryDriverInteractionListener, or onAttach throws. updateList lets a caller ask for a
 * reload with an order id once the presenter exists. A nested swipe callback draws a red strip
 * with a label behind a row while it is swiped.
 */
package ua.net.tordavik.indus.view.activity.main.HistoryDriver;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ua.net.tordavik.indus.R;

public class HistoryDriverFragment extends Fragment implements HistoryDriverI.View {
    private OnHistoryDriverInteractionListener mListener;
    private HistoryDriverI.Presenter mvpPresenter;
    private RecyclerView rvHistory;

    //region Overridden Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_driver, container, false);
        // initViews must run first: setAdapter in initPresenter needs rvHistory already found.
        initViews(view);
        initPresenter();
        return view;
    }

    private void initPresenter() {
        mvpPresenter = new HistoryDriverP();
        mvpPresenter.attachView(this);
        mvpPresenter.setAdapter(rvHistory);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // setAdapter has already called reloadList(0); this call replaces the presenter's
            // pending order id with the argument, or 0 when ORDER_ID is absent.
            long order_id = arguments.getLong("ORDER_ID", 0);
            mvpPresenter.reloadList(order_id);
        }
    }

    private void initViews(View view) {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvHistory = view.findViewById(R.id.rvHistory);
        rvHistory.setLayoutManager(layoutManager);

        // Tells the list that adapter changes do not alter its own size, so it can skip measuring
        // itself again on updates.
        rvHistory.setHasFixedSize(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is only stored and cleared, as the interface declares no methods.
        if (context instanceof OnHistoryDriverInteractionListener) {
            mListener = (OnHistoryDriverInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnHistoryDriverInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing it drops the reference to the host after detach.
        mListener = null;
    }
    //endregion

    //region public Methods

    public interface OnHistoryDriverInteractionListener {
    }


    public void updateList(long order_id) {
        // Before onCreateView has built the presenter, the request is dropped rather than queued.
        if (mvpPresenter != null) {
            mvpPresenter.reloadList(order_id);
        }
    }
    //endregion

    abstract class SwipeToDeleteCallback extends ItemTouchHelper.SimpleCallback {

        public SwipeToDeleteCallback(int dragDirs, int swipeDirs) {
            super(dragDirs, swipeDirs);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View itemView = viewHolder.itemView;

            // draw red background
            ColorDrawable background = new ColorDrawable();
            background.setColor(Color.RED);
            // Only a quarter of dX is used: a leftward swipe of dX = -400 gives offset -100, so
            // the strip covers the rightmost 100 px.
            int offset = (int) (dX / 4);
            background.setBounds(itemView.getRight() + offset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            background.draw(c);

            // draw text centred in the revealed area
            Paint textPaint = new Paint();
            String text ="Удалить";
            // Same bounds as the red strip, so the label is centred inside the revealed area.
            RectF textMargin = new RectF(itemView.getRight() + offset, itemView.getTop(), itemView.getRight(), itemView.getBottom());
            drawText(text, c, textMargin, textPaint);

            // The touch listener is reinstalled on every swipe frame, each time replacing the one
            // before.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                setTouchListener(c, recyclerView, viewHolder, dX, dY , actionState, isCurrentlyActive);
            }

            // The row is also moved by dX/4, so its edge meets the strip drawn above instead of
            // sliding past it.
            super.onChildDraw(c, recyclerView, viewHolder, dX/4, dY, actionState, isCurrentlyActive);
        }

        private void drawText(String text, Canvas c, RectF button, Paint p) {
            p.setColor(Color.WHITE);
            p.setAntiAlias(true);
            // The size is in pixels, not scaled for screen density.
            p.setTextSize(40);

            float textWidth = p.measureText(text);
            // x centres the measured text horizontally; y puts the baseline 20 px, half the text
            // size, below the centre so the text sits near the middle vertically.
            c.drawText(text, button.centerX()-(textWidth/2), button.centerY()+20, p);
        }

        private void setTouchListener(final Canvas c, final RecyclerView recyclerView,
                                      final RecyclerView.ViewHolder viewHolder, final float dX, final float dY,
                                      final int actionState, final boolean isCurrentlyActive) {
            // This replaces any touch listener the RecyclerView had; isCurrentlyActive is the
            // value from the frame that installed it.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isCurrentlyActive) {
                        Log.d("@@@", "**********************");
                    }
                    // Returning false leaves the event unconsumed, so the RecyclerView still
                    // handles the touch.
                    return false;
                }
            });
        }


    }



}
