// Stand-in for Google Maps' GoogleMap (stubs/): renders nothing, keeps what it is given for tests.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private MapStyleOptions mapStyle;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMapLoadedCallback onMapLoadedCallback;
    private OnCameraMoveListener onCameraMoveListener;
    private OnCameraIdleListener onCameraIdleListener;

    public Marker addMarker(MarkerOptions options) {
        // A marker without a position is accepted here, unlike Google Maps, which throws
        // IllegalArgumentException.
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Removes all markers and polylines.
     */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Moves the camera at once, then calls the move and idle listeners, as at the end of a drag.
     */
    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
        if (onCameraIdleListener != null) {
            onCameraIdleListener.onCameraIdle();
        }
    }

    /**
     * Keeps the style (null resets it) and reports success.
     */
    public boolean setMapStyle(MapStyleOptions style) {
        // Always true here, whereas Google Maps returns false when the style cannot be parsed.
        mapStyle = style;
        return true;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check here, whereas Google Maps throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    /**
     * Called once the map is loaded; set after loading, it is posted to the main looper.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            new Handler(Looper.getMainLooper()).post(this::fireLoaded);
        }
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /**
     * Called by SupportMapFragment after the ready callbacks: the map counts as loaded from now.
     */
    void onLoaded() {
        loaded = true;
        fireLoaded();
    }

    private void fireLoaded() {
        OnMapLoadedCallback callback = onMapLoadedCallback;
        onMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    // Stand-in's own getters, for tests.

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }
}
