// Stand-in for Google Maps' SupportMapFragment (stubs/): a plain fragment, no rendering.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pending.isEmpty()) {
            mainHandler.post(this::deliver);
        }
    }

    /**
     * Hands the map to the callback later on the main looper, never from inside this call; if the
     * fragment has no view yet, once the view is created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No thread check here, whereas Google Maps throws IllegalStateException when called off
        // the main thread.
        pending.add(callback);
        if (getView() != null) {
            mainHandler.post(this::deliver);
        }
    }

    private void deliver() {
        if (getView() == null || pending.isEmpty()) {
            return;
        }
        if (map == null) {
            map = new GoogleMap();
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
        map.onLoaded();
    }
}
