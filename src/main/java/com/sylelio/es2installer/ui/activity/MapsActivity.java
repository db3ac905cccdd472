/*
 * Shows a vehicle's last known position on a Google map and, when the server has no fix yet, lets
 * the user pick and save a location by tapping the map. onCreate binds the views, builds the
 * location API client and asks for the map asynchronously. onResume starts a timer whose task hops
 * to the UI thread to call requestLastVehiclePosition, and onPause cancels it. Each poll result
 * sets locationState, which decides whether map clicks move the marker, which controls show and
 * which icon createMarkerIcon returns. When the client connects, either the saved preference
 * coordinates or the device's last location places a first marker, and tapping any marker opens
 * navigation to lastLatLng.
 */
package com.sylelio.es2installer.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api.ResultCallback;
import com.sylelio.es2installer.api.ServicesClient;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.services.models.LastVehiclePositionResponse;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.NetworkUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Implements ConnectionCallbacks so that the client built in onCreate calls onConnected once
 * onStart has connected it. onClick handles only the back button and the set-location button.
 */
public class MapsActivity extends AuthenticatedActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks {
    private static final String TAG = MapsActivity.class.getSimpleName();

    @BindView(R.id.buttonSetLocation)
    Button buttonSetLocation;
    
    @BindView(R.id.imageMapIcon)
    ImageView imageMapIcon;

    @BindView(R.id.speedContainer)
    LinearLayout speedContainer;

    @BindView(R.id.speedTextView)
    TextView speedTextView;

    /**
     * Stays null until onMapReady runs, which is why every map callback below checks it first.
     */
    private GoogleMap googleMap;
    private GoogleApiClient apiClient;
    Marker vehicleMarker;
    /**
     * Last position put on the map: from a server fix, a map click, the saved preferences or the
     * device location. onClick saves it, and the marker click listener navigates to it.
     */
    private LatLng lastLatLng;

    /**
     * Both are created anew in each onResume and cancelled in onPause, because a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;

    // 0 = initial state
    // 1 = permit to set a new location
    // 2 = location already set
    private int locationState = 0;
    /**
     * Counts polls since the last onStop. onMapReady reads a value above zero to mean that a poll
     * already went out before the map existed.
     */
    private int refreshCount = 0;

    /**
     * With a server fix (state 2) the marker is a vehicle image, and the commando variant gets its
     * own image. In states 0 and 1 it is the default pin, tinted by the hue of the given color.
     */
    private BitmapDescriptor createMarkerIcon(int color) {
        if(this.locationState == 2) {
            if (ProductVariant.getInstance().isCommando()) {
                return BitmapDescriptorFactory.fromResource(R.mipmap.marker_hino);
            } else {
                return BitmapDescriptorFactory.fromResource(R.mipmap.marker_vehicle);
            }
        } else {
            // Only the hue is kept: a color of pure green (#00FF00) gives hsv[0] = 120, so the pin
            // is green whatever the color's saturation or brightness.
            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);

            return BitmapDescriptorFactory.defaultMarker(hsv[0]);
        }
    }

    private void requestLastVehiclePosition() {
        // The position request goes out on the first refresh and every fourth after it, which is
        // every 140 s at the 35 s period. refreshCount is reset in onStop, so the first refresh
        // after a restart always requests.
        if(refreshCount % 4 == 0) {
            requestPositionUpdate();
        }
        refreshCount = refreshCount + 1;

        // try to get last vehicle's position
        AppPreferences prefs = AppPreferences.getInstance();

        // A new API and client are built on every poll, so nothing is kept between refreshes.
        ServicesApi servicesApi = new ServicesApi(this, 1);
        ServicesClient servicesClient = new ServicesClient(servicesApi);
        servicesClient.getLastVehiclePosition(prefs.getLastCar(), new ResultCallback<LastVehiclePositionResponse>() {
            @Override
            public void onSuccess(LastVehiclePositionResponse position) {
                // An answer that comes before the map is ready is dropped; onMapReady asks again.
                if (position == null || googleMap == null)
                    return;

                // A null FixDate means the server has no fix for the car. The screen switches to
                // picking mode: the Set Location button shows, the speed hides, and map clicks
                // place the marker.
                if (position.FixDate == null) {
                    locationState = 1;
                    buttonSetLocation.setVisibility(View.VISIBLE);
                    speedContainer.setVisibility(View.GONE);
                    enableLocationPicking();
                } else {
                    // Removing the click listener ends picking once a fix exists, so a tap can no
                    // longer move the server's marker.
                    googleMap.setOnMapClickListener(null);
                    locationState = 2;

                    buttonSetLocation.setVisibility(View.GONE);
                    speedContainer.setVisibility(View.VISIBLE);

                    double lat = position.Latitude;
                    double lng = position.Longitude;
                    // A position of exactly 0,0 is taken as "no position". The state and the
                    // visibility changes above have already been applied, but the map is left
                    // untouched.
                    if (lat == 0 && lng == 0) {
                        return;
                    }

                    if (googleMap != null) {
                        googleMap.clear();
                    }

                    // The position shown until now is saved before lastLatLng is overwritten, so
                    // the saved value lags one poll behind. onConnected later starts from it
                    // instead of the device location.
                    if (lastLatLng != null) {
                        AppPreferences.getInstance().setLastLatitude(lastLatLng.latitude);
                        AppPreferences.getInstance().setLastLongitude(lastLatLng.longitude);
                    }

                    lastLatLng = new LatLng(lat, lng);
                    MarkerOptions markerOptions = new MarkerOptions()
                            .position(lastLatLng)
                            .draggable(false)
                            .title(getString(R.string.label_last_location))
                            .icon(createMarkerIcon(ContextCompat.getColor(MapsActivity.this,
                                    ProductVariant.getInstance().getBrandColor())));
                    vehicleMarker = googleMap.addMarker(markerOptions);
                    // Heading rotates the marker clockwise in degrees, so the vehicle icon points
                    // the way the car faces.
                    vehicleMarker.setRotation(position.Heading);
                    // The camera re-centres at zoom 15 on every poll that has a fix.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15.0f));

                    double speed = position.Speed;
                    // Speed is treated as km/h. For miles the value is multiplied by 0.621371, so
                    // 100 becomes 62.1371, which "%.0f" rounds to "62 Mph". Locale.CANADA keeps
                    // the number format the same whatever the device locale is.
                    if (AppPreferences.getInstance().isDistanceKm()) {
                        speedTextView.setText(String.format(Locale.CANADA, "%.0f Km/h", speed));
                    } else {
                        speedTextView.setText(String.format(Locale.CANADA, "%.0f Mph", speed * 0.621371));
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }

    /**
     * A request is only made when both fine and coarse are missing. Request code 10 is the one
     * onRequestPermissionsResult switches on.
     */
    private void requestLocationPermission() {
        Timber.e("no ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Timber.e("no permission");

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    10);
        }
    }

    /**
     * Asks the server to obtain a fresh position for the car. The result is not used; only later
     * getLastVehiclePosition polls show any new position.
     */
    private void requestPositionUpdate() {
        ServicesApi servicesApi = new ServicesApi(MapsActivity.this, 1);
        ServicesClient servicesClient = new ServicesClient(servicesApi);

        servicesClient.requestVehiclePosition(AppPreferences.getInstance().getLastCar(),
                new ResultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean requested) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Takes effect only when the map is ready and the state is 1. It is called both from
     * onMapReady and from the poll result, so whichever of the two comes second installs the
     * listener.
     */
    private void enableLocationPicking() {
        if (googleMap != null && locationState == 1) {
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Each tap replaces the single marker. The tapped point is only written to
                    // preferences when Set Location is pressed in onClick.
                    if (vehicleMarker != null) {
                        vehicleMarker.remove();
                    }

                    // new position
                    lastLatLng = latLng;

                    MarkerOptions markerOptions = new MarkerOptions()
                            .draggable(false)
                            .title(getString(R.string.label_last_location))
                            .position(latLng)
                            .icon(createMarkerIcon(ContextCompat.getColor(MapsActivity.this,
                                    ProductVariant.getInstance().getBrandColor())));
                    vehicleMarker = googleMap.addMarker(markerOptions);

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15.0f));
                }
            });
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Uses the same either-permission test as requestLocationPermission, so holding coarse
        // permission alone is enough to ask for the last location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
        } else {
            // getLastLocation can succeed with a null Location. Tying the listener to this
            // activity drops it once the activity stops.
            LocationServices.getFusedLocationProviderClient(this).getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(final Location location) {

                    if (googleMap == null || location == null) {
                        return;
                    }

                    // Removes whatever marker is already on the map, so only one marker remains
                    // after this.
                    googleMap.clear();

                    double lng = AppPreferences.getInstance().getLastLongitude();
                    double lat = AppPreferences.getInstance().getLastLatitude();

                    // The preferences read as 0,0 until some position has been saved, so 0,0 means
                    // nothing is saved and the device location is used instead.
                    if (lat == 0 && lng == 0) {
                        // no saved location, add marker to current location
                        lastLatLng =
                                new LatLng(location.getLatitude(), location.getLongitude());
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(lastLatLng)
                                .draggable(false)
                                .title(getString(R.string.label_last_location))
                                .icon(createMarkerIcon(ContextCompat.getColor(MapsActivity.this,
                                        ProductVariant.getInstance().getBrandColor())));
                        vehicleMarker = googleMap.addMarker(markerOptions);
                    } else {
                        lastLatLng = new LatLng(lat, lng);
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(lastLatLng)
                                .draggable(false)
                                .title(getString(R.string.label_last_location))
                                .icon(createMarkerIcon(ContextCompat.getColor(MapsActivity.this,
                                        ProductVariant.getInstance().getBrandColor())));
                        vehicleMarker = googleMap.addMarker(markerOptions);
                    }

                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15.0f));

                    // A one-shot callback: after the first map load it shows the info window in
                    // picking state to prompt a tap, then unregisters itself.
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            if (locationState == 1)
                                vehicleMarker.showInfoWindow();

                            googleMap.setOnMapLoadedCallback(null);
                        }
                    });

                    // A tap on any marker navigates to lastLatLng, not to the tapped marker's own
                    // position. Returning false keeps the map's default marker behaviour.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            if (lastLatLng != null) {
                                // Locale.US forces a decimal point, so 45.5, -73.6 becomes
                                // "google.navigation:q=45.500000,-73.600000" even on devices that
                                // use a comma for decimals.
                                Uri gmmIntentUri = Uri.parse(String.format(Locale.US,
                                        "google.navigation:q=%f,%f", lastLatLng.latitude, lastLatLng.longitude));

                                Intent mapIntent =
                                        new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                // Restricting the package sends the intent only to the Google Maps
                                // app rather than offering other handlers.
                                mapIntent.setPackage("com.google.android.apps.maps");
                                startActivity(mapIntent);
                            }

                            return false;
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSetLocation:
                // Nothing is saved until a marker has been placed and the map is ready.
                if (vehicleMarker == null || lastLatLng == null || googleMap == null)
                    return;

                // Saving here makes onConnected restore this point the next time the location
                // client connects.
                AppPreferences.getInstance().setLastLatitude(lastLatLng.latitude);
                AppPreferences.getInstance().setLastLongitude(lastLatLng.longitude);

                vehicleMarker.showInfoWindow();
                break;

            case R.id.imageButtonBack:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        ButterKnife.bind(this);
        // Both stay hidden until the first poll result chooses a state.
        buttonSetLocation.setVisibility(View.GONE);
        speedContainer.setVisibility(View.GONE);

        imageMapIcon.setImageResource(ProductVariant.getInstance().getMapIcon());

        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);

        // Built only once per instance; onStart and onStop call connect() and disconnect() on it.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        // Until this callback sets googleMap, poll results are dropped and location picking cannot
        // be enabled.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Runtime permission is only checked from Android M upward. Below that,
                // my-location and picking are enabled directly. On newer versions they are only
                // enabled when fine location is already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(MapsActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                } else {
                    googleMap.setMyLocationEnabled(true);
                    enableLocationPicking();
                }
                // A refresh that went out before the map was ready is asked again.
                if (refreshCount > 0) {
                    requestLastVehiclePosition();
                }
            }
        });

        ImageButton imageButtonBack = findViewById(R.id.imageButtonBack);
        TextView textViewTitle = findViewById(R.id.textViewTitle);

        // The font asset name comes from a string resource and is applied to the button and the
        // title.
        Typeface custom_font = Typeface.createFromAsset(getAssets(), getString(R.string.custom_font_name));
        buttonSetLocation.setTypeface(custom_font);
        textViewTitle.setTypeface(custom_font);

        imageButtonBack.setOnClickListener(this);
        buttonSetLocation.setOnClickListener(this);

    }

    @Override
    public void onDestroy() {
        // Removes markers and listeners from the map before the activity is torn down.
        if (googleMap != null) {
            googleMap.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling the task stops further runs, and cancelling the timer ends its background
        // thread. Both are null if onResume returned early because there was no network on the
        // first resume.
        if (refreshTask != null) {
            refreshTask.cancel();
        }

        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Request code 10 matches the one sent by requestLocationPermission.
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // With no network, the user is told and no polling timer is started for this resume.
        if (!NetworkUtils.isConnected(MapsActivity.this)) {
            Toast.makeText(MapsActivity.this, R.string.no_network_connection, Toast.LENGTH_LONG).show();
            return;
        }

        // The first poll runs right away (delay 0) and then every 35000 ms. The task body posts to
        // the UI thread because TimerTask runs on the timer's own thread, while views and the map
        // must be touched on the main thread.
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestLastVehiclePosition();
                    }
                });
            }
        };
        refreshTimer.schedule(refreshTask, 0, 35000);
    }

    @Override
    public void onStart() {
        // Connecting here makes onConnected run while the activity is visible, and onStop
        // disconnects it again.
        if (apiClient != null) {
            apiClient.connect();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onStop();

        // Makes the next refresh after restarting send a position request.
        refreshCount = 0;
    }
}
