/*
 * Garage screen fragment whose whole view comes from the fragment_garage layout.
 */
package com.sylelio.es2installer.garage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.models.Vehicle;

public class GarageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching it here as well would give the view a parent twice.
        return inflater.inflate(R.layout.fragment_garage, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Vehicle vehicle = new Vehicle();
        vehicle.setId("testetcvi taweyvchljgf er");
    }
}
