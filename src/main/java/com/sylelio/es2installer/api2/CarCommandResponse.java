/*
 * Turns a car command reply into a CarCommand holding the Result flag and, when present, a Feature
 * built from VehicleFeature; a JSON error is only printed.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.CarCommand;
import com.sylelio.es2installer.services.models.Feature;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCommandResponse extends BaseResponse<CarCommand> {

    @Override
    public void parse(String response, int code) {

        super.parse(response, code);
        data = new CarCommand();
        try {

            JSONObject carCommandObject = new JSONObject(response);
            data.setResult(carCommandObject.getBoolean("Result"));
            // A JSON null value prints as "null", so this skips both a null and a literal null
            // feature; a missing key makes get throw into the catch.
            if (carCommandObject.get("VehicleFeature") != null && !carCommandObject.get("VehicleFeature").toString().toLowerCase().equalsIgnoreCase("null")) {
                JSONObject vehiclefeatureObject = carCommandObject.getJSONObject("VehicleFeature");
                Feature feature = new Feature();
                feature.FillFromJsonObject(vehiclefeatureObject);
                data.setFeature(feature);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
