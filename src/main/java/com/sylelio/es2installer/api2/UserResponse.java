/*
 * Parses a user reply into a User, copying ten fields in a fixed order. The first missing or
 * mistyped key stops parsing and leaves the later fields unset, while the code is still recorded;
 * the error is only printed.
 */
package com.sylelio.es2installer.api2;

import com.sylelio.es2installer.services.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserResponse extends BaseResponse<User> {

    @Override
    public void parse(String response, int code) {

        super.parse(response, code);
        data = new User();
        try {
            JSONObject userObject = new JSONObject(response);
            data.setId(userObject.getString("Id"));
            data.setFirstName(userObject.getString("FirstName"));
            data.setLastName(userObject.getString("LastName"));
            data.setEmail(userObject.getString("Email"));
            // The "Address" key fills address1 and "Address2" fills address2.
            data.setAddress1(userObject.getString("Address"));
            data.setAddress2(userObject.getString("Address2"));
            data.setPhoneNumber(userObject.getString("PhoneNumber"));
            data.setLogin(userObject.getString("Login"));
            data.setMustChangePassword(userObject.getBoolean("MustChangePassword"));
            data.setPinCode(userObject.getString("PinCode"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
