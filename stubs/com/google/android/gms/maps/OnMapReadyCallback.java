// A stand-in for Google Maps' OnMapReadyCallback: MapFragment.getMapAsync calls it on the main looper.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
