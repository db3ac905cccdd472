// A stand-in for Google Maps' BitmapDescriptor (a marker image): the project's code only hands it from BitmapDescriptorFactory to MarkerOptions.icon.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
