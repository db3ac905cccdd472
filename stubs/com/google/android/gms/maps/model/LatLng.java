// A stand-in for Google Maps' LatLng (a map renderer, not rebuilt): the project's code uses only the constructor and these two fields.
package com.google.android.gms.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
