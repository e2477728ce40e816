/*
 * Presenter for the active-order dialog. statusButton restyles the three status buttons from theme
 * colours and drawables, and callCustomer starts a phone call after two permission checks.
 * updateStatus sends a status change through ApiNet with this presenter passed along.
 * responseSuccess then refreshes the host's history and either closes the dialog or redraws the
 * returned order.
 */
package ua.net.tordavik.indus.view.dialog.OrdersDriverActive;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;

import ua.net.tordavik.indus.Base.BaseActivity;
import ua.net.tordavik.indus.Base.BaseDialog;
import ua.net.tordavik.indus.Base.NormalizePhone;
import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.Model.retro.ApiNet;
import ua.net.tordavik.indus.Model.retro.ChangeStatusModel;
import ua.net.tordavik.indus.Model.retro.OrdersResultsModel;
import ua.net.tordavik.indus.R;
import ua.net.tordavik.indus.view.IntaxApp;

public class OrdersDriverActiveDialogP extends PresenterBase<OrdersDriverActiveDialogI.View> implements OrdersDriverActiveDialogI.Presenter {

    public OrdersDriverActiveDialogP() {}

    @Override
    public BaseActivity getInstance() {
        // Works only while the attached view is a BaseDialog that is still attached to a
        // BaseActivity.
        return (BaseActivity)((BaseDialog)getView()).getActivity();
    }

    @Override
    public void statusButton(long s_id) {

        TypedValue typedValue = new TypedValue();
        // Colours come from this theme, while the drawables below come from a wrapper around the
        // app context, picked by the PREFERENCES_NIGHT flag (default false, the light theme).
        Resources.Theme theme = getFragmentInstance().getTheme();
        theme.resolveAttribute(R.attr.normalButtonTextColor, typedValue, true);
        int normalButtonTextColor = typedValue.data;
        // The single TypedValue is reused, so each colour is read right after its own resolve,
        // before the next resolve overwrites it.
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        int colorPrimary = typedValue.data;
        ContextThemeWrapper contextThemeWrapper;
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(IntaxApp.getAppContext());
        boolean preferencesNight =  sPref.getBoolean("PREFERENCES_NIGHT", false);
        if (preferencesNight) {
            contextThemeWrapper = new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppThemeDark);
        } else {
            contextThemeWrapper = new ContextThemeWrapper(IntaxApp.getAppContext(), R.style.AppTheme);
        }
        Drawable wiredP = contextThemeWrapper.getDrawable(R.drawable.arround_wired_primary);
        Drawable p = contextThemeWrapper.getDrawable(R.drawable.arround_primary);
        // All three buttons are first reset to the outlined style, so a previous highlight is
        // cleared. For example, s_id 2 leaves only btnInWait filled, and any value outside 1 to 3
        // leaves all three outlined.
        getView().btnFinish().setBackground(wiredP);
        getView().btnFinish().setTextColor(colorPrimary);
        getView().btnInWait().setBackground(wiredP);
        getView().btnInWait().setTextColor(colorPrimary);
        getView().btnInWay().setBackground(wiredP);
        getView().btnInWay().setTextColor(colorPrimary);
        if (s_id == 1L) {
            getView().btnInWay().setBackground(p);
            getView().btnInWay().setTextColor(normalButtonTextColor);
        }
        if (s_id == 2L) {
            getView().btnInWait().setBackground(p);
            getView().btnInWait().setTextColor(normalButtonTextColor);
        }
        if (s_id == 3L) {
            getView().btnFinish().setBackground(p);
            getView().btnFinish().setTextColor(normalButtonTextColor);
        }
    }

    @Override
    public void callCustomer(String phone) {

        String phoneNumber;
        NormalizePhone np = new NormalizePhone();
        // Nothing happens without the NormalizePhone permission check or without CALL_PHONE, which
        // ACTION_CALL needs; in both cases the method returns without telling the user.
        if (!np.hasPermission(getInstance())) return;
        phoneNumber = np.getPhone(phone);

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));

        // Call only when the CALL_PHONE permission is granted
        if (ActivityCompat.checkSelfPermission(IntaxApp.getAppContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        this.getInstance().startActivity(intent);
    }

    @Override
    public void updateStatus(long order_id, int status_id) {
        ChangeStatusModel csm = new ChangeStatusModel();
        csm.order_id = order_id;
        csm.status_id = status_id;
        // The presenter itself is handed to the request; responseSuccess takes the order that
        // results.
        new ApiNet().ChangeStatus(this, csm);
    }

    public void responseSuccess(OrdersResultsModel order) {
        // The host history is refreshed first for every successful change. Status 3 then closes
        // the dialog, and any other status redraws the fields and button highlight through
        // showData.
        getView().mListener().updateDriverHistory();
        if (order.status_id == 3L) {
            ((OrdersDriverActiveDialog)getView()).dismiss();
        } else {
            getView().showData(order);
        }
    }
}
