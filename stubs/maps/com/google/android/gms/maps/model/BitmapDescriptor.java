// Stand-in for Google Maps' BitmapDescriptor (stubs/): keeps the drawable resource id, no bitmap.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Stand-in's own getter: the resource id given to BitmapDescriptorFactory.fromResource.
     */
    public int getResourceId() {
        return resourceId;
    }
}
