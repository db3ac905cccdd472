// A stand-in for Google Maps' MarkerOptions: the project's code calls only these setters and hands the options to GoogleMap.addMarker.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    LatLng position;
    boolean draggable;
    String title;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
