// A stand-in for Google Play services' FusedLocationProviderClient (a device's location service, not rebuilt): the project's code calls only getLastLocation; a test or the run sets the device's last location with setLastLocation.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    private static Location lastLocation;

    public static void setLastLocation(Location location) {
        lastLocation = location;
    }

    /** Succeeds with null while the device knows no location, as the real client does. */
    public Task<Location> getLastLocation() {
        return new Task<>(lastLocation);
    }
}
