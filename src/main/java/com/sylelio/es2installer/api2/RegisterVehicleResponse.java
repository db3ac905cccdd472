/*
 * Parses a vehicle registration reply into a RegisterVehicleResult with a return code, app name
 * and store identifiers; a JSON error is printed and leaves the result partly filled.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.RegisterVehicleResult;
import com.sylelio.es2installer.services.models.RegisterVehicleReturnCode;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterVehicleResponse extends BaseResponse<RegisterVehicleResult> {

    @Override
    public void parse(String response, int code) {
        super.parse(response, code);
        data = new RegisterVehicleResult();
        try {
            JSONObject registerVehicleObject = new JSONObject(response);

            // The RegisterVehicleResult value is read as text and parsed a second time as an
            // object, so the fields below come from that inner object, not the outer reply.
            JSONObject resultObject = new JSONObject(registerVehicleObject.getString("RegisterVehicleResult"));
            // The numeric code is mapped through RegisterVehicleReturnCode.lookup before it is
            // stored.
            data.setResponseCode(RegisterVehicleReturnCode.lookup(resultObject.getInt("ResponseCode")));
            data.setAppName(resultObject.getString("AppName"));
            data.setiOSAppStoreId(resultObject.getString("iOSAppStoreId"));
            data.setAndroidAppPackageName(resultObject.getString("AndroidAppPackageName"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
