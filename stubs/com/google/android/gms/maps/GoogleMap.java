// A stand-in for Google Maps' GoogleMap (a map renderer, not rebuilt): it keeps the markers, camera, UI settings and listeners that the project's code sets, delivers the load callback on the main looper and a tap on the map's view as a marker or map click.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean myLocationEnabled;
    private OnMapLoadedCallback mapLoadedCallback;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** The markers on the map, read by a test. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** The map counts as rendered on the main looper's next turn; the callback runs once, if still set. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (callback != null) {
            mainHandler.post(() -> {
                if (mapLoadedCallback == callback) {
                    mapLoadedCallback = null;
                    callback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap at (x, y) on the map's view of the given size, in Web Mercator pixels at the camera's zoom. */
    void tap(float x, float y, int width, int height) {
        double scale = 256 * Math.pow(2, cameraPosition.zoom);
        double tapX = worldX(cameraPosition.target) * scale + x - width / 2f;
        double tapY = worldY(cameraPosition.target) * scale + y - height / 2f;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (Math.hypot(worldX(marker.getPosition()) * scale - tapX, worldY(marker.getPosition()) * scale - tapY) < 48) {
                // Unless the listener consumes the click, the default shows the info window and centres the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    cameraPosition = new CameraPosition(marker.getPosition(), cameraPosition.zoom);
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(new LatLng(
                    Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * tapY / scale)))), tapX / scale * 360 - 180));
        }
    }

    private static double worldX(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    private static double worldY(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
