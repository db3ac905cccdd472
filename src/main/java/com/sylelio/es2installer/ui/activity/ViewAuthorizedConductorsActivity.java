/*
 * Lists the driver authorizations of the vehicle passed under the "vehicle" extra. When the
 * vehicle is owned, it also offers a button that opens GenerateAuthorizationActivity with the same
 * vehicle. onCreate binds the views and picks the add button's behaviour from vehicle.isOwner().
 * onResume fetches the authorizations by vehicle id every time the screen comes to the front, so
 * the list is reloaded after returning from GenerateAuthorizationActivity. The same owner flag is
 * passed to AuthorizationAdapter for each row.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.adapter.AuthorizationAdapter;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.services.models.VehicleAuthorization;

import java.util.ArrayList;
import java.util.List;

public class ViewAuthorizedConductorsActivity extends AuthenticatedActivity {
    Vehicle vehicle;
    ImageButton backButton;
    Button addConductorButton;
    ListView permissionList;
    /**
     * Kept so that the anonymous response listener in onResume can give the activity to
     * AuthorizationAdapter.
     */
    Activity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_authorized_conductors);
        // The vehicle extra is required here: isOwner() is called on it a few lines below, and
        // getId() is called in onResume.
        vehicle = getIntent().getParcelableExtra("vehicle");
        backButton = findViewById(R.id.imageButtonBack);
        addConductorButton = findViewById(R.id.buttonConductorAdd);
        permissionList = findViewById(R.id.PermissionList);

        // Non-owners get an invisible button with no click listener; INVISIBLE, unlike GONE, keeps
        // the button's space in the layout.
        if (vehicle.isOwner()) {
            addConductorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ViewAuthorizedConductorsActivity.this, GenerateAuthorizationActivity.class);
                    intent.putExtra("vehicle", vehicle);
                    startActivity(intent);
                }
            });
        } else {
            addConductorButton.setVisibility(View.INVISIBLE);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, including the first one after onCreate, so each return to
        // this screen triggers a fresh request.
        CarStarterApi api = new CarStarterApi(this);
        try {
            api.getVehicleAuthorizations(vehicle.getId(), new ResponseListener<List<VehicleAuthorization>>() {
                @Override
                public void onResponse(Response<List<VehicleAuthorization>> response) {
                    if (response != null && response.getData() != null) {
                        // A null response or null data keeps the previous adapter. The cast
                        // requires the returned list to be an ArrayList, because
                        // AuthorizationAdapter takes that type.
                        permissionList.setAdapter(new AuthorizationAdapter(activity, R.layout.item_conductor_authorization, (ArrayList<VehicleAuthorization>) response.getData(), vehicle.isOwner()));
                    }
                }

                // Response codes are ignored here; the list keeps whatever it last showed.
                @Override
                public void onCode(int responseCode) {
                }
            });
        } catch (AppException e) {
            e.printStackTrace();
            // Only a thrown AppException produces the service-not-found toast on this screen.
            Toast.makeText(this, R.string.service_not_found_error, Toast.LENGTH_LONG).show();
        }
    }
}
