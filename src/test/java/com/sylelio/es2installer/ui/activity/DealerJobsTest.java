/*
 * Tests the dealer screen, opened from the main screen's dealer menu item, against StandInServer
 * and Robolectric's map. It covers the dealer details of the selected vehicle, the no-network
 * dialog, the map pin with and without an earlier location grant, and the address, phone, e-mail
 * and website buttons. The helpers log the owner in and open the main screen, then wait until it
 * has chosen a vehicle. They take the intent that a menu item starts and build the screen from it.
 */
package com.sylelio.es2installer.ui.activity;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.StandInServer;

public class DealerJobsTest extends AppTestCase {

    /** The owner logged in as the login screen leaves it, on the main screen once it has selected vehicle-1003. */
    static MainActivity openMainScreen() {
        logIn("owner@example.com", "secret1");
        AppPreferences.getInstance().setUserEmail("owner@example.com");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is returned once it has stored a last car, so that its menu items have a
        // vehicle to act on.
        waitFor(() -> AppPreferences.getInstance().getLastCar() != null);
        return main;
    }

    /** The intent with which the main screen's menu item opens its screen. */
    static Intent openFromMenu(int itemId) {
        MainActivity main = openMainScreen();
        shadowOf(main).clickMenuItem(itemId);
        // Clicking the menu item does not build the new screen here; the started intent is
        // returned so that the caller can build the activity from it.
        return shadowOf(main).getNextStartedActivity();
    }

    static GoogleMap map(MapFragment fragment) {
        // A one-slot array holds the map because the callback lambda cannot assign a local
        // variable.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        // getMapAsync answers later, so this waits for the callback before returning the map.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    private static DealerActivity openDealer() {
        DealerActivity dealer = Robolectric.buildActivity(DealerActivity.class, openFromMenu(R.id.action_dealer)).setup().get();
        // The details container becomes visible once the dealer info has loaded, which marks the
        // screen as ready.
        waitFor(() -> dealer.dealerInfoContainer.getVisibility() == View.VISIBLE);
        return dealer;
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
    }

    @Test
    public void showsTheDealerOfTheSelectedVehicle() {
        DealerActivity dealer = openDealer();
        // The dealer request for vehicle-1003 carries serial number 1003.
        assertEquals(1003, StandInServer.received("getDealerInfo").getAsJsonObject().get("serialNo").getAsInt());
        assertEquals("Downtown Auto", dealer.dealerName.getText().toString());
        // The address button shows the street and city on one line, then the province, postal code
        // and country on the next.
        assertEquals("1234 Peel Street, Montreal\nQC, H3A 1A1, Canada", dealer.dealerAddressButton.getText().toString());
        assertEquals("514-555-0123", dealer.dealerPhoneButton.getText().toString());
        assertEquals("contact@downtown.example", dealer.dealerEmailButton.getText().toString());
        assertEquals("https://downtown.example/", dealer.dealerWebsiteButton.getText().toString());
    }

    @Test
    public void withoutNetworkShowsTheNoNetworkDialog() {
        Intent intent = openFromMenu(R.id.action_dealer);
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Networks are cut after the main screen has loaded, so only the dealer screen sees no
        // network.
        for (NetworkInfo network : connectivity.getAllNetworkInfo()) shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        Robolectric.buildActivity(DealerActivity.class, intent).setup();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.internet_network_not_available), message.getText().toString());
        // With no network, the screen shows the dialog and sends no dealer request.
        assertEquals(null, StandInServer.received("getDealerInfo"));
    }

    @Test
    public void pinsTheDealerOnTheMap() {
        // Location is granted before the screen opens, so the screen pins the dealer without
        // asking.
        grantLocation();
        DealerActivity dealer = openDealer();
        GoogleMap map = map(dealer.mapFragment);
        Marker marker = map.getMarkers().get(0);
        assertEquals("Downtown Auto", marker.getTitle());
        assertEquals(45.5, marker.getPosition().latitude, 1e-9);
        assertEquals(-73.575, marker.getPosition().longitude, 1e-9);
        assertEquals(marker.getPosition(), map.getCameraPosition().target);
        // The camera is centred on the marker at zoom 14, and the marker's info window is open.
        assertEquals(14, map.getCameraPosition().zoom, 0);
        assertTrue(marker.isInfoWindowShown());
    }

    @Test
    public void asksAFirstTimeUserForTheLocationBeforePinningTheDealer() {
        DealerActivity dealer = openDealer();
        ShadowActivity.PermissionsRequest request = shadowOf(dealer).getLastRequestedPermission();
        // Without a grant, the screen asks for fine location first with request code 10 and leaves
        // the map empty until the answer comes.
        assertEquals(10, request.requestCode);
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        GoogleMap map = map(dealer.mapFragment);
        assertTrue(map.getMarkers().isEmpty());
        grantLocation();
        // Calls the screen's result handler directly, as a user accepting both permissions would,
        // after the grant itself is in place.
        dealer.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals("Downtown Auto", map.getMarkers().get(0).getTitle());
    }

    @Test
    public void contactsTheDealer() {
        DealerActivity dealer = openDealer();
        // A French Canadian default locale writes decimals with a comma, yet the navigation URI is
        // expected with dots and six decimals, such as 45.500000, so it must not follow the
        // default locale.
        Locale.setDefault(Locale.CANADA_FRENCH);
        dealer.dealerAddressButton.performClick();
        Intent navigate = shadowOf(dealer).getNextStartedActivity();
        assertEquals("google.navigation:q=45.500000,-73.575000", navigate.getDataString());
        assertEquals("com.google.android.apps.maps", navigate.getPackage());
        dealer.dealerPhoneButton.performClick();
        Intent call = shadowOf(dealer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // The dial URI keeps only the digits of 514-555-0123.
        assertEquals("tel:5145550123", call.getDataString());
        dealer.dealerEmailButton.performClick();
        Intent chooser = shadowOf(dealer).getNextStartedActivity();
        // The e-mail intent is wrapped in a chooser and read back from its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:contact@downtown.example", mail.getDataString());
        assertEquals("ES2 Installer support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        dealer.dealerWebsiteButton.performClick();
        assertEquals("https://downtown.example/", shadowOf(dealer).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDealerWithoutCoordinatesPhoneEmailOrWebsiteShowsTheirMessages() {
        grantLocation();
        // Pointing the vehicle's install at dealer code D5678 gives a dealer without coordinates,
        // phone, e-mail or website on the server.
        StandInServer.vehicle("vehicle-1003").getAsJsonObject("Install").addProperty("dealerCode", "D5678");
        DealerActivity dealer = openDealer();
        GoogleMap map = map(dealer.mapFragment);
        assertTrue(map.getMarkers().isEmpty());
        // No marker is placed, but the camera still has a position.
        assertNotNull(map.getCameraPosition().target);
        dealer.dealerAddressButton.performClick();
        assertEquals(dealer.getString(R.string.unknown_address), ShadowToast.getTextOfLatestToast());
        dealer.dealerPhoneButton.performClick();
        assertEquals(dealer.getString(R.string.phone_number_is_not_valid), ShadowToast.getTextOfLatestToast());
        dealer.dealerEmailButton.performClick();
        assertEquals(dealer.getString(R.string.email_is_not_valid), ShadowToast.getTextOfLatestToast());
        dealer.dealerWebsiteButton.performClick();
        assertEquals(dealer.getString(R.string.website_is_not_valid), ShadowToast.getTextOfLatestToast());
        // Each button shows its own message toast, and none of them starts an activity.
        assertEquals(null, shadowOf(dealer).getNextStartedActivity());
    }
}
