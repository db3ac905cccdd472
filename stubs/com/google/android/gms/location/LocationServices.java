// A stand-in for Google Play services' LocationServices (a device's location service, not rebuilt): the project's code uses only API and getFusedLocationProviderClient.
package com.google.android.gms.location;

import android.app.Activity;

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api API = new Api();

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient();
    }
}
