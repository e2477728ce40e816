// Stand-in for Google Maps' Marker (stubs/): keeps its values; remove() takes it off its map's list.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private LatLng position;
    private final float zIndex;
    private final boolean draggable;
    private final float rotation;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    /**
     * Created by GoogleMap.addMarker; owner is the map's marker list.
     */
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.zIndex = options.getZIndex();
        this.draggable = options.isDraggable();
        this.rotation = options.getRotation();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Stand-in's own getter: the icon given in the options.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
