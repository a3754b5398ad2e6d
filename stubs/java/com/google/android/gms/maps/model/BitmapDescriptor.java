/*
 * Stand-in for the Play services maps library: the image of a marker, as a drawable resource.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The library's BitmapDescriptor is opaque and has no such getter.
     */
    public int getResourceId() {
        return resourceId;
    }
}
