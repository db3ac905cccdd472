/*
 * Sign-up request carrying name, contact and address details plus credentials; toJson writes every
 * field under a capitalized key. The email is sent twice, once plain as Email and once
 * Base64-encoded as Login, while the password is sent only in Base64.
 */
package com.sylelio.es2installer.request;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest implements ApiRequest {

    private String firstName;
    private String lastName;
    private String email;
    private String login; //The user's email address base64 encoded
    private String password;
    private String phoneNumber;
    private String address;
    private String address2;

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("FirstName", firstName);
            jsonObject.put("LastName", lastName);
            jsonObject.put("Email", email);
            jsonObject.put("Login", login);
            jsonObject.put("Password", password);
            jsonObject.put("PhoneNumber", phoneNumber);
            jsonObject.put("Address", address);
            jsonObject.put("Address2", address2);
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

    public void setEmail(String email) {
        this.email = email;
        login = Base64.encodeToString(email.getBytes(), Base64.NO_WRAP).trim();
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Encodes without line breaks, and the plain password is not kept.
     */
    public void setPassword(String password) {
        this.password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP).trim();
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
