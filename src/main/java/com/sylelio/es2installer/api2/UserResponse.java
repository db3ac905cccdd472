package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse extends BaseResponse<User> {

    @Override
    public void parse(String response, int code) {

        super.parse(response, code);
        // Fields are read in order. The first missing or mistyped key stops parsing and leaves
        // that field and all later fields unset in the User.
        data = new User();
        try {
            JSONObject loginGetServiceResult = new JSONObject(response);
            data.setId(loginGetServiceResult.getString("Id"));
            data.setFirstName(loginGetServiceResult.getString("FirstName"));
            data.setLastName(loginGetServiceResult.getString("LastName"));
            data.setEmail(loginGetServiceResult.getString("Email"));
            // The JSON key Address feeds setAddress1, while Address2 maps straight across.
            data.setAddress1(loginGetServiceResult.getString("Address"));
            data.setAddress2(loginGetServiceResult.getString("Address2"));
            data.setPhoneNumber(loginGetServiceResult.getString("PhoneNumber"));
            data.setLogin(loginGetServiceResult.getString("Login"));
            data.setMustChangePassword(loginGetServiceResult.getBoolean("MustChangePassword"));
            data.setPinCode(loginGetServiceResult.getString("PinCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
