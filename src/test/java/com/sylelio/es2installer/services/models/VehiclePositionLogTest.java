/*
 * Checks that a VehiclePositionLog filled from JSON without accuracy or connection fields survives
 * a round trip through an Android Parcel.
 */
package com.sylelio.es2installer.services.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VehiclePositionLogTest {

    @Test
    public void aPositionWithoutAccuracyPassesThroughAParcel() throws Exception {
        VehiclePositionLog log = new VehiclePositionLog();
        log.FillFromJsonObject(new JSONObject("{\"VehicleId\": \"vehicle-1003\", \"Date\": \"2024-01-01T00:00:00Z\", \"Latitude\": 45.5, \"Longitude\": -73.6}"));
        Parcel parcel = Parcel.obtain();
        log.writeToParcel(parcel, 0);
        // Rewinds the parcel so that CREATOR reads from the start of what was just written.
        parcel.setDataPosition(0);
        VehiclePositionLog read = VehiclePositionLog.CREATOR.createFromParcel(parcel);
        assertEquals("vehicle-1003", read.getVehicleId());
        assertEquals(-73.6, read.getLongitude(), 0);
        // The missing values are expected back as null rather than a default such as zero, so the
        // parcel has to carry their absence.
        assertNull(read.getAccuracy());
        assertNull(read.getIsConnect());
    }
}
