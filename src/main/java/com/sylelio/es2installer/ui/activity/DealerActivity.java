/*
 * Shows the dealer linked to a device serial number: name, address, phone, email and website, plus
 * a marker on a Google map. Two asynchronous results meet here, the dealer answer and the map
 * becoming ready. updateMap draws only once both googleMap and dealerInfo are set, and both paths
 * call it, so either may finish first. Location permission gates drawing. When it is missing, it
 * is requested with code 10, and a grant reloads the dealer info, which redraws. Each contact
 * button either launches an outside app with dealerInfo's data or shows a toast when that data is
 * missing.
 */
package com.sylelio.es2installer.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.api.ResultCallback;
import com.sylelio.es2installer.api.ServicesClient;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.network.models.ServicesApi;
import com.sylelio.es2installer.network.models.dealerInfo.DealerInfoRequest;
import com.sylelio.es2installer.network.models.dealerInfo.DealerInfoResponse;
import com.sylelio.es2installer.network.models.dealerInfo.DealerInfoResult;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import timber.log.Timber;

public class DealerActivity extends AuthenticatedActivity implements View.OnClickListener {

    private static final String logTag = DealerActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.imageButtonBack)
    ImageButton buttonBack;

    @BindView(R.id.dealer_name)
    TextView dealerName;

    @BindView(R.id.dealer_address_button)
    Button dealerAddressButton;

    @BindView(R.id.dealer_phone_button)
    Button dealerPhoneButton;

    @BindView(R.id.dealer_email_button)
    Button dealerEmailButton;

    @BindView(R.id.dealer_website_button)
    Button dealerWebsiteButton;

    @BindView(R.id.dealer_info_container)    // we use this to hide the form while loading
    LinearLayout dealerInfoContainer;

    @BindView(R.id.dealer_email_title)
    TextView dealerEmailTitle;

    /**
     * Looked up in onCreate. Its getMapAsync callback supplies googleMap.
     */
    MapFragment mapFragment;

    /**
     * Holds this activity so the map-ready callback can run its permission check.
     */
    private Context context;

    /**
     * Stays null until onMapReady, and updateMap returns early while it is null.
     */
    private GoogleMap googleMap;
    /**
     * The last marker added by updateMap. The map-loaded callback uses it to open the marker's
     * info window.
     */
    private Marker marker;

    /**
     * Null until a status-0 answer with a result arrives. Every contact button checks it before
     * acting.
     */
    private DealerInfoResult dealerInfo = null;

    /**
     * Static, so it is shared by every instance. MainActivity sets it before opening this screen.
     * loadDealerInfo makes no request while it is 0.
     */
    static int serialNumber;

    /**
     * Builds a new ServicesApi and ServicesClient on each call, so a second call, such as after a
     * permission grant, sends a fresh request. The form stays hidden until a usable answer fills
     * it.
     */
    private void loadDealerInfo() {
        if (serialNumber == 0) return;
        DealerInfoRequest dealerInfoRequest = new DealerInfoRequest();
        dealerInfoRequest.serialNo = serialNumber;
        ServicesApi implementation = new ServicesApi(this, 2);
        ServicesClient client = new ServicesClient(implementation);
        client.getDealerInfo(dealerInfoRequest, new ResultCallback<DealerInfoResponse>() {
            @Override
            public void onSuccess(DealerInfoResponse result) {
                // The form is filled only for status code 0 with a non-null result. Any other
                // status leaves it hidden; onError also shows the service error.
                if (result != null
                        && result.status != null
                        && result.status.code == 0) {
                    // A status 0 answer with no result returns with the form still hidden and no
                    // toast.
                    if (result.result == null) return;

                    dealerInfoContainer.setVisibility(View.VISIBLE);
                    dealerName.setText(result.result.dealerName);
                    // The address takes two lines, e.g. address A, city B, state C, zip D and
                    // country E give "A, B" and then "C, D, E".
                    dealerAddressButton.setText(String.format(Locale.getDefault(), "%s, %s\n%s, %s, %s",
                            result.result.address, result.result.city, result.result.state, result.result.zip, result.result.country));
                    dealerPhoneButton.setText(result.result.phone1);
                    dealerEmailButton.setText(result.result.email);
                    dealerWebsiteButton.setText(result.result.website);

                    // Assigned before updateMap because updateMap returns early while dealerInfo
                    // is null.
                    dealerInfo = result.result;
                    updateMap();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only a failed call reaches here. Non-zero statuses come through onSuccess and
                // show nothing.
                AppUtils.showToast(DealerActivity.this, getString(R.string.service_not_found_error));
            }
        });
    }

    /**
     * Asks for both location permissions when neither is granted. Request code 10 is answered in
     * onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        // Check for location permission
        // ---------------------------------------------------------
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            ActivityCompat.requestPermissions(this,
                    permissions, 10);
        }
    }

    /**
     * Drawing counts as permitted when either fine or coarse location is granted. When neither is,
     * it asks and returns. It also returns while the map or the dealer is missing, so whichever of
     * the two arrives second does the drawing.
     */
    private void updateMap() {
        // Check for location permission
        // ---------------------------------------------------------
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return;
        }
        // ---------------------------------------------------------

        if (googleMap == null || dealerInfo == null) return;

        LatLng location = null;
        // Clearing first keeps repeated calls, such as after a permission grant, from stacking
        // markers.
        googleMap.clear();
        // Coordinates of 0,0 count as unknown. No marker is added, location stays null and the
        // camera is not moved.
        if (dealerInfo.latitude != 0 || dealerInfo.longitude != 0) {
            location = new LatLng(dealerInfo.latitude, dealerInfo.longitude);
            marker = googleMap.addMarker(new MarkerOptions()
                    .position(location)
                    .draggable(false)
                    .title(dealerInfo.dealerName));
        }
        // Zoom level 14 is centered on the dealer only when a marker was placed.
        if (location != null) googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 14));
        // A one-shot callback: it removes itself after the first load, so the info window opens
        // once per updateMap call.
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (marker != null) marker.showInfoWindow();
                googleMap.setOnMapLoadedCallback(null);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dealer);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Saved for the OnMapReadyCallback, whose anonymous class checks permission against it.
        context = this;

        // buttons listeners
        buttonBack.setOnClickListener(this);
        dealerAddressButton.setOnClickListener(this);
        dealerPhoneButton.setOnClickListener(this);
        dealerEmailButton.setOnClickListener(this);
        dealerWebsiteButton.setOnClickListener(this);

        // hide the form
        dealerInfoContainer.setVisibility(View.GONE);
        // The Orbit product variant hides both the email title and the email button.
        if (ProductVariant.getInstance().isOrbit()) {
            dealerEmailTitle.setVisibility(View.GONE);
            dealerEmailButton.setVisibility(View.GONE);
        }

        // map setup
        mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map_fragment);
        // Without a network only a dialog is shown and no request is made, but the map is still
        // prepared below.
        if (!AppUtils.isNetworkConnected(this)) {
            AppUtils.showNoNetworkDialog(this);
        } else {
            loadDealerInfo();
        }
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomControlsEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);

                // Below API 23 the permission check is skipped and drawing goes ahead. From 23 on,
                // a missing fine-location grant triggers the request instead of drawing.
                if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                } else {
                    // The my-location layer stays off even though its button was enabled above.
                    googleMap.setMyLocationEnabled(false);
                    // Draws the dealer whose answer came before the map was ready.
                    updateMap();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * PASSWORD_REQUEST_CODE comes from the base activity. A RESULT_OK answer marks the security
     * PIN session as active in preferences. Other results are only logged through Timber.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.i("onActivityResult");
        if (requestCode == PASSWORD_REQUEST_CODE && resultCode == RESULT_OK) {
            AppPreferences.getInstance().setSecurityPinCodeSession(true);
            Timber.i("RESULT_OK");
        }
    }

    /**
     * Each branch either launches an outside activity or sets messageId to a string resource. A
     * messageId left at 0 means no toast.
     */
    @Override
    public void onClick(View v) {
        Intent openInGoogleMap, sendEmail;
        String url, emailSubject;
        int messageId = 0;

        switch (v.getId()) {
            case R.id.imageButtonBack:
                onBackPressed();
                break;
            case R.id.dealer_address_button:
                if (dealerInfo != null
                        && (dealerInfo.latitude != 0 || dealerInfo.longitude != 0)) {
                    // Locale.US keeps a dot as the decimal separator, and %f gives six decimals.
                    // For example, 45.5 and -73.6 become
                    // "google.navigation:q=45.500000,-73.600000".
                    String uri = String.format(Locale.US,
                            "google.navigation:q=%f,%f", dealerInfo.latitude, dealerInfo.longitude);
                    Uri gmmIntentUri = Uri.parse(uri);
                    openInGoogleMap = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Restricts the intent to the Google Maps app package.
                    openInGoogleMap.setPackage("com.google.android.apps.maps");
                    startActivity(openInGoogleMap);
                } else {
                    messageId = R.string.unknown_address;
                }
                break;
            case R.id.dealer_phone_button:
                if (dealerInfo != null && dealerInfo.phone1 != null) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // Dashes are stripped, e.g. "555-123-4567" becomes "tel:5551234567".
                    // ACTION_DIAL only fills the dialer and does not place the call.
                    String phoneToCall = "tel:" + dealerInfo.phone1.replaceAll("-", "");
                    intent.setData(Uri.parse(phoneToCall));
                    startActivity(intent);
                } else {
                    messageId = R.string.phone_number_is_not_valid;
                }
                break;
            case R.id.dealer_email_button:
                if (dealerInfo != null && dealerInfo.email != null) {
                    // The app name is formatted into the support subject string. The same text
                    // also serves as the chooser title.
                    emailSubject = getString(R.string.evostart_2_support, getString(R.string.app_name));
                    sendEmail = new Intent(Intent.ACTION_SENDTO);
                    sendEmail.setData(Uri.parse("mailto:" + dealerInfo.email));
                    sendEmail.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                    Intent chooser = Intent.createChooser(sendEmail, emailSubject);
                    startActivity(chooser);
                } else {
                    messageId = R.string.email_is_not_valid;
                }
                break;
            case R.id.dealer_website_button:
                if (dealerInfo != null && dealerInfo.website != null) {
                    url = dealerInfo.website;
                    Intent openWebWithIntent = new Intent(Intent.ACTION_VIEW);
                    openWebWithIntent.setData(Uri.parse(url));
                    startActivity(openWebWithIntent);
                } else {
                    messageId = R.string.website_is_not_valid;
                }
                break;
        }

        if (messageId != 0) {
            AppUtils.showToast(this, getString(messageId));
        }
    }

    @Override
    public void onDestroy() {
        // Clears markers from the map, if it was ever delivered, before the activity is torn down.
        if (googleMap != null) {
            googleMap.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Code 10 matches requestLocationPermission. Only the first result, fine location, is
            // checked. A grant reloads the dealer info, and its answer redraws the map through
            // updateMap.
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadDealerInfo();
                }
            }
        }
    }
}
