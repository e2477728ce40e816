/*
 * Forwards location updates to the main screen's presenter. Position changes go to myLocation, and
 * a re-enabled provider restarts listening when permissions are held.
 */
package ua.net.tordavik.indus.Model;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import ua.net.tordavik.indus.Base.PresenterBase;
import ua.net.tordavik.indus.view.activity.main.MainP;

public class LocListener implements LocationListener {

    /**
     * A weak reference lets the presenter be collected while this listener stays registered. After
     * that, get returns null, instanceof fails and every callback does nothing.
     */
    private WeakReference<PresenterBase> mRef;

    public LocListener(PresenterBase presenter) {
        mRef = new WeakReference<>(presenter);
    }

    @Override
    public void onLocationChanged(Location loc)
    {
        PresenterBase presenter = mRef.get();
        if (presenter instanceof MainP) {
            ((MainP)presenter).myLocation(loc.getLatitude(), loc.getLongitude());
        }
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
        PresenterBase presenter = mRef.get();
        if (presenter instanceof MainP) {
            MainP mainPresenter = (MainP) presenter;
            if (mainPresenter.hasPermissions())
                mainPresenter.initListeners();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
