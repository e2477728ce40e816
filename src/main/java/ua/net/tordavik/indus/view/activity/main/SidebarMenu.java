/*
 * Wires the navigation drawer rows to the host activity. A click only records the row and closes
 * the drawer; the matching action runs once the drawer has finished closing. The drawer's context
 * must implement OnSidebarMenuListener. init must run before any other method because it looks up
 * the views. The page numbers sent through changePage follow the numbering used by
 * MainP.setCurrentPage.
 */
package ua.net.tordavik.indus.view.activity.main;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.Model.ProfileData;
import ua.net.tordavik.indus.R;

public class SidebarMenu implements View.OnClickListener, DrawerLayout.DrawerListener {
    private BaseActivity activity;

    /**
     * Customer and driver rows may be absent from the layout and are null-checked in init. The
     * privacy, terms, feedback, share and role rows are expected to exist.
     */
    private RelativeLayout rlOrder,
            rlHistoryCustomer,
            rlParamsCustomer,
            rlOrders,
            rlHistoryDriver,
            rlParamsDriver,
            rlPrivacy,
            rlTerms,
            rlFeedback,
            rlShare,
            rlRole;

    private TextView tvTitle, tvPhone;

    private OnSidebarMenuListener mListener;

    /**
     * Id of the row clicked before the drawer closed; 0 means no pending action.
     */
    private int viewID = 0;

    private DrawerLayout drawer;

    public SidebarMenu(BaseActivity activity) {
        this.activity = activity;
    }

    public void init(DrawerLayout draw) {
        drawer = draw;
        drawer.addDrawerListener(this);

        final Context context = draw.getContext();
        // A host that does not implement the listener fails here with a RuntimeException, at setup
        // rather than on the first click.
        if (context instanceof OnSidebarMenuListener) {
            mListener = (OnSidebarMenuListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSidebarMenuListener");
        }

        tvTitle = drawer.findViewById(R.id.tvTitle);
        tvPhone = drawer.findViewById(R.id.tvPhone);

        rlOrder = drawer.findViewById(R.id.rlOrder);
        if (rlOrder != null) {
            rlOrder.setOnClickListener(this);
        }
        rlHistoryCustomer = drawer.findViewById(R.id.rlHistoryCustomer);
        if (rlHistoryCustomer != null) {
            rlHistoryCustomer.setOnClickListener(this);
        }
        rlParamsCustomer = drawer.findViewById(R.id.rlParamsCustomer);
        if (rlParamsCustomer != null) {
            rlParamsCustomer.setOnClickListener(this);
        }
        rlOrders = drawer.findViewById(R.id.rlOrders);
        if (rlOrders != null) {
            rlOrders.setOnClickListener(this);
        }
        rlHistoryDriver = drawer.findViewById(R.id.rlHistoryDriver);
        if (rlHistoryDriver != null) {
            rlHistoryDriver.setOnClickListener(this);
        }
        rlParamsDriver = drawer.findViewById(R.id.rlParamsDriver);
        if (rlParamsDriver != null) {
            rlParamsDriver.setOnClickListener(this);
        }

        rlPrivacy = drawer.findViewById(R.id.rlPrivacy);
        rlPrivacy.setOnClickListener(this);

        rlTerms = drawer.findViewById(R.id.rlTerms);
        rlTerms.setOnClickListener(this);

        rlFeedback = drawer.findViewById(R.id.rlFeedback);
        rlFeedback.setOnClickListener(this);

        rlShare = drawer.findViewById(R.id.rlShare);
        rlShare.setOnClickListener(this);

        rlRole = drawer.findViewById(R.id.rlRole);
        rlRole.setOnClickListener(this);

        // Fills the header from ProfileData as it stands now; call showProfileData again after
        // ProfileData changes.
        showProfileData();
    }

    public void showProfileData(){
        tvTitle.setText(ProfileData.first_name + " " + ProfileData.middle_name + " " + ProfileData.last_name);
        tvPhone.setText(ProfileData.phone);
    }

    @Override
    public void onClick(View v) {
        // Only the id is stored here. Acting in onDrawerClosed lets the close finish before the
        // page changes.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        viewID = v.getId();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Row ids map to pages 0 and 2–9; no row maps to page 1. The share and role rows call
        // their own listener methods.
        switch (viewID) {
            case R.id.rlOrder:
                mListener.changePage(0);
                break;
            case R.id.rlHistoryCustomer:
                mListener.changePage(2);
                break;
            case R.id.rlParamsCustomer:
                mListener.changePage(3);
                break;
            case R.id.rlOrders:
                mListener.changePage(4);
                break;
            case R.id.rlHistoryDriver:
                mListener.changePage(5);
                break;
            case R.id.rlParamsDriver:
                mListener.changePage(6);
                break;
            case R.id.rlPrivacy:
                mListener.changePage(7);
                break;
            case R.id.rlTerms:
                mListener.changePage(8);
                break;
            case R.id.rlFeedback:
                mListener.changePage(9);
                break;
            case R.id.rlShare:
                mListener.share();
                break;
            case R.id.rlRole:
                mListener.changeSidebar();
                break;
        }
        // Reset so that a later close without a click, such as a swipe, triggers nothing.
        viewID = 0;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public interface OnSidebarMenuListener {
        void changePage(int page);
        void changeSidebar();
        void share();
    }
}
