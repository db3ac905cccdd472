/*
 * Parses a JSON array of vehicles into a list of Vehicle objects. Each vehicle gets its flags,
 * dealer and image fields and serial number, plus a list of Feature entries from Features and a
 * list of VehicleAuxOption entries from Aux. Unlike the other responses, the status code is stored
 * only after every vehicle parses. Any exception is printed and swallowed, leaving the vehicles
 * finished so far in data.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.Feature;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.services.models.VehicleAuxOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleListResponse extends BaseResponse<List<Vehicle>> {


    @Override
    public void parse(String response, int code) {

        // A fresh list replaces any earlier data, so a second parse never mixes in vehicles from
        // the first.
        data = new ArrayList<>();
        try {


            JSONArray vehicles = new JSONArray(response);

            for (int i = 0; i < vehicles.length(); i++) {

                Vehicle car = new Vehicle();

                JSONObject vehicleObject = vehicles.getJSONObject(i);

                car.setId(vehicleObject.getString("Id"));
                car.setOwner(vehicleObject.getBoolean("IsOwner"));
                car.setDefault(vehicleObject.getBoolean("IsDefault"));
                car.setName(vehicleObject.getString("Name"));
                car.setIsStartStopSoundEnabled(vehicleObject.getBoolean("IsStartStopSoundEnabled"));
                car.setIsAlarmSoundEnabled(vehicleObject.getBoolean("IsAlarmSoundEnabled"));
                car.setDealerName(vehicleObject.getString("DealerName"));
                car.setImageId(vehicleObject.getString("ImageId"));
                car.setWebSiteURL(vehicleObject.getString("WebSiteURL"));
                car.setSerialNumber(vehicleObject.getInt("SerialNumber"));
                // Features and Aux must both be present as arrays, even if empty; a missing key
                // throws and stops parsing at this vehicle.
                JSONArray featuresJArray = vehicleObject.getJSONArray("Features");
                ArrayList<Feature> featureList = new ArrayList<Feature>();
                for (int featureIndex = 0; featureIndex < featuresJArray.length(); featureIndex++) {
                    Feature feature = new Feature();
                    JSONObject jsonData = featuresJArray.getJSONObject(featureIndex);
                    // Feature parsing is delegated to Feature.FillFromJsonObject; anything it
                    // throws is caught by the handlers below.
                    feature.FillFromJsonObject(jsonData);
                    featureList.add(feature);
                }
                car.setFeaturesList(featureList);

                JSONArray optionsJArray = vehicleObject.getJSONArray("Aux");
                ArrayList<VehicleAuxOption> optionList = new ArrayList<VehicleAuxOption>();
                for (int optionIndex = 0; optionIndex < optionsJArray.length(); optionIndex++) {
                    VehicleAuxOption option = new VehicleAuxOption();
                    JSONObject jsonData = optionsJArray.getJSONObject(optionIndex);
                    option.FillFromJsonObject(jsonData);
                    optionList.add(option);

                }
                car.setOptionsList(optionList);

                // A vehicle is appended only once both lists are built, so a partly parsed vehicle
                // is never added.
                data.add(car);

            }
            // Reached only when every element parsed, so a failure leaves the code unrecorded. For
            // example, on a fresh object two vehicles where the second lacks Aux give one vehicle
            // and getCode returning 0.
            super.parse(response, code);
        } catch (JSONException e) {
            e.printStackTrace();
        }   catch (Exception e) {
            e.printStackTrace();
        }
    }
}
