/*
 * Shows the user's vehicles in a list and lets the user go back or open vehicle pre-registration.
 * Each onStart draws the list from the vehicles cached in AppPreferences. Then, while
 * EvoStartApplication.refreshVehicles is true, it asks the server for all vehicles. A successful
 * reply replaces the cache, clears the flag and redraws the list. onCreate also adds a
 * GarageFragment to the container.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.EvoStartApplication;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.adapter.VehicleAdapter;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.callback.LoginValidator;
import com.sylelio.es2installer.garage.GarageFragment;
import com.sylelio.es2installer.store.AppPreferences;
import com.sylelio.es2installer.services.models.Vehicle;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's vehicles. The cached list is shown first, and it is refreshed from the server
 * only while EvoStartApplication.refreshVehicles is set.
 */
public class GarageActivity extends AuthenticatedActivity implements View.OnClickListener {

    /**
     * Backing list handed to the VehicleAdapter; each showVehicles call clears it and refills it
     * in place.
     */
    private ArrayList<Vehicle> vehicles = new ArrayList<>();
    private ArrayList<String> vehicleNames = new ArrayList<>();

    private Button addButton;
    private ImageButton backButton;
    private ListView vehicleList;


    /**
     * A null list leaves the current list on screen, while an empty list clears it.
     */
    private void showVehicles(List<Vehicle> vehicles) {
        if(vehicles == null) {
            return;
        }

        this.vehicles.clear();
        this.vehicleNames.clear();
        for(Vehicle vehicle : vehicles) {
            this.vehicles.add(vehicle);
            // Names come from Vehicle.getName, which takes this activity as its context.
            vehicleNames.add(Vehicle.getName(vehicle, this));


        }

        // A new adapter is set on each call, so the list view shows the refilled vehicles.
        VehicleAdapter adapter = new VehicleAdapter(this, R.layout.item_garage, this.vehicles);
        vehicleList.setAdapter(adapter);
    }

    /**
     * The request runs asynchronously, and its result arrives in the listener rather than as a
     * return value. An AppException thrown when starting the call is only logged, which leaves the
     * cached list on screen and the flag set.
     */
    private void fetchVehicles() {
        CarStarterApi api = new CarStarterApi(this);
        try {
            api.getAllVehicles(new ResponseListener<List<Vehicle>>() {
                @Override
                public void onCode(int responseCode) {
                    // Any error code shows a short toast and leaves both the current list and the
                    // refresh flag as they were.
                    Toast.makeText(GarageActivity.this, R.string.vehicle_list_fetch_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponse(Response<List<Vehicle>> result) {
                    // A missing response or missing data changes nothing, and refreshVehicles stays
                    // set, so the next start fetches again.
                    if (result == null || result.getData() == null) {
                        return;
                    }

                    // Caches the list for the next onStart and clears refreshVehicles, so later starts skip
                    // the fetch until the flag is set again.
                    AppPreferences.getInstance().setAllVehicles(result.getData());
                    EvoStartApplication.refreshVehicles = false;
                    showVehicles(result.getData());

                }
            });
        } catch (AppException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonBack:
                onBackPressed();
                break;
            case R.id.buttonGarageAdd:
                // Pre-registration opens on top of this activity; when the user comes back,
                // onStart runs again and redraws the list from the cache.
                Intent intent = new Intent(this, PreRegisterActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_garage);
        Toolbar toolBar = findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);

        Intent routeIntent = getIntent();
        String tag = routeIntent.getStringExtra(getString(R.string.tag_module));


        TextView textViewTitle = findViewById(R.id.textViewTitle);
        addButton = findViewById(R.id.buttonGarageAdd);
        backButton = findViewById(R.id.imageButtonBack);
        vehicleList = findViewById(R.id.VehicleList);

        addButton.setOnClickListener(this);
        backButton.setOnClickListener(this);


        LoginValidator loginValidator = (LoginValidator) getApplication();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adds the garage fragment under the tag "garage-fragment" into the container, once: with
        // saved state the fragment manager restores the one added before.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, new GarageFragment(), "garage-fragment");
            transaction.commit();
        }
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onStart(){
        super.onStart();

        // The cache is drawn first so the screen has content before any network reply; a null
        // cache skips this step.
        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();
        if(vehicles != null) {
            showVehicles(vehicles);
        }

        // Because the fetch sits in onStart rather than onCreate, returning to this screen fetches
        // again for as long as the flag stays true.
        if(EvoStartApplication.refreshVehicles) {
           fetchVehicles();
        }
    }
}
