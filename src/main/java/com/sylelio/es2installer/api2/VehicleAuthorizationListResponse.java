/*
 * Parses a JSON array of vehicle authorizations into a list, one VehicleAuthorization per element.
 * Each entry gets its id, names, activated and owner flags, activation code and revoke flag. The
 * status code is recorded before parsing, so it is set even when the body is not a valid array,
 * and JSON errors are only printed.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.VehicleAuthorization;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleAuthorizationListResponse extends BaseResponse<List<VehicleAuthorization>> {

    @Override
    public void parse(String response, int code) {
        super.parse(response, code);
        data = new ArrayList<>();
        try {

            JSONArray authorizationArray = new JSONArray(response);
            for (int i = 0; i < authorizationArray.length(); i++) {
                VehicleAuthorization vehicleAuthorization = new VehicleAuthorization();
                JSONObject authorizationObject = authorizationArray.getJSONObject(i);
                vehicleAuthorization.setId(authorizationObject.getString("Id"));
                vehicleAuthorization.setFirstName(authorizationObject.getString("FirstName"));
                vehicleAuthorization.setLastName(authorizationObject.getString("LastName"));
                vehicleAuthorization.setActivated(authorizationObject.getBoolean("Activated"));
                vehicleAuthorization.setOwner(authorizationObject.getBoolean("Owner"));
                vehicleAuthorization.setActivationCode(authorizationObject.getString("ActivationCode"));
                vehicleAuthorization.setCanRevoke(authorizationObject.getBoolean("CanRevoke"));
                // An element is added only after all seven fields are read. With three elements
                // where the second lacks CanRevoke, data ends with just the first, and the third
                // is never read.
                data.add(vehicleAuthorization);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
