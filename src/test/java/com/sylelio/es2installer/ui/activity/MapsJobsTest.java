/*
 * Drives the map screen under Robolectric, opened the same way the main screen's map button opens
 * it, and checks what the screen shows against the vehicle record and requests held by
 * StandInServer. Each test gets its screen from mapScreen, which keeps the controller in a field
 * so that leaveTheScreen can pause it afterwards. Calling pause() and then resume() on the
 * controller makes the screen refresh, and the tests wait for the new values to appear. Two tests
 * remove the vehicle's Position so the screen has no fix, which makes it start from the device
 * location or from a point saved earlier in AppPreferences.
 */
package com.sylelio.es2installer.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import standin.StandInServer;

public class MapsJobsTest extends AppTestCase {

    /**
     * Set by mapScreen, and also set mid-test when the screen is rebuilt, because leaveTheScreen
     * only pauses the controller held here.
     */
    private ActivityController<MapsActivity> controller;

    @After
    public void leaveTheScreen() {
        // Stops the refresh timer, whose thread outlives the test otherwise.
        if (controller != null) controller.pause();
        // The device location is held in a static field of FusedLocationProviderClient, so it
        // would carry into the next test unless cleared here.
        FusedLocationProviderClient.setLastLocation(null);
    }

    /** The map screen as the main screen's map button opens it, not yet created. */
    private ActivityController<MapsActivity> mapScreen() {
        MainActivity main = DealerJobsTest.openMainScreen();
        main.imageButtonMap.performClick();
        // Builds the map screen from the exact intent the button started, so it gets whatever
        // extras the main screen added; the activity is not created until the caller runs setup().
        controller = Robolectric.buildActivity(MapsActivity.class, shadowOf(main).getNextStartedActivity());
        return controller;
    }

    private static GoogleMap map(MapsActivity maps) {
        // Finds the map fragment by its layout id and gets its GoogleMap through
        // DealerJobsTest.map.
        return DealerJobsTest.map((MapFragment) maps.getFragmentManager().findFragmentById(R.id.map));
    }

    private static void tapMap(MapsActivity maps, float dx) {
        View view = maps.getFragmentManager().findFragmentById(R.id.map).getView();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at the view's vertical centre, shifted dx pixels right of the
        // horizontal centre; on a 400-pixel-wide view, dx 100 puts the tap at x 300.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() / 2f + dx, view.getHeight() / 2f, 0));
    }

    /** A device at this position, and no fix for the vehicle. */
    private static void deviceAtWithoutFix(double latitude, double longitude) {
        // Grants both location permissions up front, unlike the first test, which starts with none
        // and sees the fine location permission requested.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        FusedLocationProviderClient.setLastLocation(location);
        // With Position removed, the server has no fix to send for vehicle-1003, so the screen has
        // to place the vehicle some other way.
        StandInServer.vehicle("vehicle-1003").remove("Position");
    }

    @Test
    public void showsTheVehiclesLastPositionHeadingAndSpeedRefreshedWhileShown() {
        MapsActivity maps = mapScreen().setup().get();
        // The speed container turning visible is the sign that the first position answer has been
        // shown.
        waitFor(() -> maps.speedContainer.getVisibility() == View.VISIBLE);
        assertEquals("vehicleId=vehicle-1003", StandInServer.received("GetLastVehiclePosition").getAsString());
        // These expected values match the vehicle-1003 record seeded on StandInServer: speed 50,
        // the given coordinates, and a heading of 180 shown as the marker's rotation.
        assertEquals("50 Km/h", maps.speedTextView.getText().toString());
        assertEquals(45.5017, maps.vehicleMarker.getPosition().latitude, 1e-9);
        assertEquals(-73.5673, maps.vehicleMarker.getPosition().longitude, 1e-9);
        assertEquals(180, maps.vehicleMarker.getRotation(), 0);
        assertEquals(maps.vehicleMarker.getPosition(), map(maps).getCameraPosition().target);
        assertEquals(15, map(maps).getCameraPosition().zoom, 0);
        // A first-time user is asked for the location.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(maps).getLastRequestedPermission().requestedPermissions[0]);

        // Switches to miles before the next refresh: the server now reports 80, which is about
        // 49.7 mph and is shown as "50 Mph".
        AppPreferences.getInstance().setDistanceKm(false);
        JsonObject position = StandInServer.vehicle("vehicle-1003").getAsJsonObject("Position");
        position.addProperty("Latitude", 45.52);
        position.addProperty("Speed", 80);
        controller.pause().resume();
        waitFor(() -> maps.speedTextView.getText().toString().equals("50 Mph"));
        assertEquals(45.52, maps.vehicleMarker.getPosition().latitude, 1e-9);
        // The refresh moves the existing marker instead of adding a second one.
        assertEquals(1, map(maps).getMarkers().size());
    }

    @Test
    public void asksTheVehicleForItsPositionEveryFourthRefresh() {
        MapsActivity maps = mapScreen().setup().get();
        // Refresh 0 is the one setup triggers and shows the seeded speed of 50; each later refresh
        // sets the speed to its own index, so the wait can tell each refresh's answer apart.
        for (int refresh = 0; refresh < 5; refresh++) {
            if (refresh > 0) {
                // Clears the requests recorded so far, so the RequestVehiclePosition checks below
                // only see what this refresh sent.
                StandInServer.reset();
                StandInServer.vehicle("vehicle-1003").getAsJsonObject("Position").addProperty("Speed", refresh);
                controller.pause().resume();
            }
            String shown = (refresh == 0 ? 50 : refresh) + " Km/h";
            waitFor(() -> maps.speedTextView.getText().toString().equals(shown));
            // Only refreshes 0 and 4 send RequestVehiclePosition; refreshes 1, 2 and 3 do not, so
            // the count must carry across pause and resume.
            if (refresh % 4 == 0) {
                waitFor(() -> StandInServer.received("RequestVehiclePosition") != null);
                assertEquals("vehicleId=vehicle-1003", StandInServer.received("RequestVehiclePosition").getAsString());
            } else {
                assertNull(StandInServer.received("RequestVehiclePosition"));
            }
        }
    }

    @Test
    public void startsFromTheDevicePositionAndNavigatesOnMarkerTap() {
        deviceAtWithoutFix(45.6, -73.7);
        MapsActivity maps = mapScreen().setup().get();
        // The marker starts at the device position, and buttonSetLocation turns visible because
        // the server has no fix.
        waitFor(() -> maps.vehicleMarker != null && maps.buttonSetLocation.getVisibility() == View.VISIBLE);
        assertEquals(45.6, maps.vehicleMarker.getPosition().latitude, 1e-9);
        assertEquals(-73.7, map(maps).getCameraPosition().target.longitude, 1e-9);
        // French Canadian formatting writes decimals with a comma, so the expected "45.600000"
        // proves that the navigation URI ignores the default locale.
        Locale.setDefault(Locale.CANADA_FRENCH);
        tapMap(maps, 0);
        Intent navigate = shadowOf(maps).getNextStartedActivity();
        assertEquals("google.navigation:q=45.600000,-73.700000", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
    }

    @Test
    public void setsThePositionByHandWithoutAFixAndStartsFromItNextTime() {
        deviceAtWithoutFix(45.6, -73.7);
        MapsActivity maps = mapScreen().setup().get();
        waitFor(() -> maps.vehicleMarker != null && maps.buttonSetLocation.getVisibility() == View.VISIBLE);
        // A tap 100 pixels right of the centre moves the marker to that point, so its longitude
        // ends up east of -73.7.
        tapMap(maps, 100);
        LatLng picked = maps.vehicleMarker.getPosition();
        assertTrue(picked.longitude > -73.7);
        assertEquals(1, map(maps).getMarkers().size());
        // Saving the point shows the marker's info window and stores the point in AppPreferences.
        maps.buttonSetLocation.performClick();
        assertTrue(maps.vehicleMarker.isInfoWindowShown());
        assertEquals(picked.latitude, AppPreferences.getInstance().getLastLatitude(), 1e-9);
        assertEquals(picked.longitude, AppPreferences.getInstance().getLastLongitude(), 1e-9);

        controller.pause().stop().destroy();
        // A fresh screen built from a plain intent; the server still has no fix and the device is
        // still at -73.7, so the saved point is the only source for the longitude checked below.
        controller = Robolectric.buildActivity(MapsActivity.class, new Intent(maps, MapsActivity.class)).setup();
        MapsActivity next = controller.get();
        waitFor(() -> next.vehicleMarker != null && next.buttonSetLocation.getVisibility() == View.VISIBLE);
        assertEquals(picked.longitude, next.vehicleMarker.getPosition().longitude, 1e-9);
    }
}
