/*
 * Parses a login reply into a Login with its must-change-password flag, pin code and car command
 * timeout. Fields are read in order, so the first missing or mistyped key leaves the later ones
 * unset; the error is only printed.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.Login;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse extends BaseResponse<Login> {

    @Override
    public void parse(String response, int code) {
        super.parse(response, code);
        data = new Login();
        try {
            JSONObject loginGetServiceResult = new JSONObject(response);
            data.setMustChangePassword(loginGetServiceResult.getBoolean("MustChangePassword"));
            data.setPinCode(loginGetServiceResult.getString("PinCode"));
            data.setCarCommandTimeOut_1s(loginGetServiceResult.getInt("CarCommandTimeOut_1s"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
