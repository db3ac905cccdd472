// A stand-in for Google Maps' Marker, kept by the stand-in GoogleMap: the project's code calls remove, showInfoWindow and setRotation; the getters let a test read it.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final List<Marker> markers;
    private final LatLng position;
    private final String title;
    private float rotation;
    private boolean infoWindowShown;

    public Marker(List<Marker> markers, MarkerOptions options) {
        this.markers = markers;
        position = options.position;
        title = options.title;
    }

    public void remove() {
        markers.remove(this);
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
