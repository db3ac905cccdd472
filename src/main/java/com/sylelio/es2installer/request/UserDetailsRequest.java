/*
 * Profile update request with a name, phone number, two address lines and a PIN code, filled
 * either through the six-argument constructor or through setters, and written by toJson as one
 * JSON object. Unlike RegistrationRequest, no field is encoded here: each value, the PIN included,
 * is sent exactly as given.
 */
package com.sylelio.es2installer.request;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailsRequest implements ApiRequest {

    private String firstName;
    private String lastName;
    private String phoneNumber;
    private String address;
    private String address2;
    private String pinCode;

    public UserDetailsRequest() {
    }

    /**
     * Arguments are taken in the order shown; since they are all plain strings, swapping address
     * and address2 at a call site would compile and swap them in the output.
     */
    public UserDetailsRequest(String firstName, String lastName, String phoneNumber, String address, String address2, String pinCode) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.phoneNumber = phoneNumber;
        this.address = address;
        this.address2 = address2;
        this.pinCode =  pinCode;
    }

    /**
     * Fields left unset stay null. There are no getters, so this is the only place the stored
     * values are read.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FirstName", firstName);
            jsonObject.put("LastName", lastName);
            jsonObject.put("PhoneNumber", phoneNumber);
            jsonObject.put("Address", address);
            jsonObject.put("Address2", address2);
            jsonObject.put("PinCode", pinCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }
}
