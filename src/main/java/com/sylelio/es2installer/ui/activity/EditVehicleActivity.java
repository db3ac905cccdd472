/*
 * Shows the actions for one vehicle: ownership transfer (wired only for owners), editing,
 * authorized conductors and back. Edit resolves the current copy of selectedVehicle by id, either
 * from the server or from the cached vehicle list, and then opens RegisterActivity with it.
 * selectedVehicle is static, so it is shared by every instance and outlives this screen. launch
 * sets it before starting the activity, and onCreate falls back to the "vehicle" extra only while
 * it is null.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.util.AppUtils;

import java.util.List;

/**
 * Per-vehicle options screen. The vehicle arrives through a static field, and also as the intent's
 * "vehicle" extra, which is read when a new process has lost the field.
 */
public class EditVehicleActivity extends AuthenticatedActivity {

    /**
     * Looked up in onCreate. The transfer button gets a listener only when the vehicle's owner
     * check passes.
     */
    ImageButton backButton;
    Button transferButton, editButton, conductorsButton;
    /**
     * Static, shared by all instances and replaced whenever an edit lookup finds a vehicle with
     * the same id.
     */
    private static Vehicle selectedVehicle;

    /**
     * Sets the static field and also passes the vehicle as the "vehicle" extra, so either source
     * can supply it in onCreate.
     */
    public static void launch(Context context, Vehicle vehicle) {
        EditVehicleActivity.selectedVehicle = vehicle;
        context.startActivity(new Intent(context, EditVehicleActivity.class).putExtra("vehicle", vehicle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_vehicle);
        // A non-null value from an earlier launch takes precedence over this intent's extra.
        if (selectedVehicle == null) {
            selectedVehicle = getIntent().getParcelableExtra("vehicle");
        }

        transferButton = findViewById(R.id.buttonTransferOwner);
        backButton = findViewById(R.id.imageButtonBack);
        editButton = findViewById(R.id.buttonEditVehicle);
        conductorsButton = findViewById(R.id.buttonViewAuthorizedConductors);

        // Non-owners get a grey button with no click listener, so taps on it do nothing.
        if (selectedVehicle.isOwner()) {
            transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), TransferOwnershipActivity.class);
                    intent.putExtra("vehicle", selectedVehicle);
                    getActivity().startActivity(intent);
                }
            });
        } else {
            // Color.rgb(200, 200, 200) is a light grey.
            transferButton.setBackgroundColor(Color.rgb(200, 200, 200));
        }

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cached list is read when the button is clicked, not when the screen is
                // created.
                final List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();
                // Fetches from the server when refreshVehicles is set or nothing is cached.
                // Otherwise it uses the cached list.
                if (EvoStartApplication.refreshVehicles || vehicles == null || vehicles.isEmpty()) {
                    final CarStarterApi api = new CarStarterApi(EditVehicleActivity.this);
                    try {
                        api.getAllVehicles(new ResponseListener<List<Vehicle>>() {
                            @Override
                            public void onResponse(Response<List<Vehicle>> response) {
                                if ( response != null && response.getData() != null ) {
                                    // The fetched list replaces the cache before matching, so a
                                    // later click can use the cached path.
                                    AppPreferences.getInstance().setAllVehicles(response.getData());
                                    for (Vehicle obj : response.getData()) {
                                        // Matches by id with equals. When nothing matches,
                                        // selectedVehicle keeps its previous value and is still
                                        // passed on.
                                        if (obj.getId() != null && obj.getId().equals(selectedVehicle.getId())) {
                                            selectedVehicle = obj;
                                            break;
                                        }
                                    }
                                    RegisterActivity.start(getActivity(), selectedVehicle);
                                }
                            }
                            // Error codes produce no toast and no navigation.
                            @Override
                            public void onCode(int code) {
                            }
                        });
                    } catch (AppException e) {
                        e.printStackTrace();
                        AppUtils.showToast(EditVehicleActivity.this, getString(R.string.vehicle_list_fetch_error));
                    }
                } else {
                    // Same id match as the server path, but on the cached list. The result is sent
                    // to RegisterActivity as the "vehicle" extra.
                    for (Vehicle obj : vehicles) {
                        if (obj.getId() != null && obj.getId().equals(selectedVehicle.getId())) {
                            selectedVehicle = obj;
                            break;
                        }
                    }
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("vehicle", selectedVehicle);
                    EditVehicleActivity.this.startActivity(intent);
                }
            }
        });

        conductorsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current selectedVehicle, which an earlier edit lookup may have
                // replaced.
                Intent intent = new Intent(EditVehicleActivity.this, ViewAuthorizedConductorsActivity.class);
                intent.putExtra("vehicle", selectedVehicle);
                EditVehicleActivity.this.startActivity(intent);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditVehicleActivity.this.finish();
            }
        });
    }

    /**
     * Returns this activity. The anonymous click listeners use it to start the next screens.
     */
    @Override
    public Activity getActivity() {
        return this;
    }
}
