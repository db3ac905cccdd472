/*
 * Change-password request whose setters Base64-encode both passwords before toJson writes them as
 * OldPassword and Password.
 */
package com.sylelio.es2installer.request;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordRequest implements ApiRequest {

    private String oldPassword;
    private String password;

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("OldPassword", oldPassword);
            jsonObject.put("Password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setPassword(String password) {
        // Encodes the platform-default bytes without line breaks, so "abc" is stored as "YWJj"; a
        // null argument throws a NullPointerException.
        this.password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP).trim();
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = Base64.encodeToString(oldPassword.getBytes(), Base64.NO_WRAP).trim();
    }
}
