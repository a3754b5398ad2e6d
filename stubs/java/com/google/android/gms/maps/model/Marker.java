/*
 * Stand-in for the Play services maps library: a marker added to the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final BitmapDescriptor mIcon;

    public Marker(MarkerOptions options) {
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Library Markers have no getIcon.
     */
    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
