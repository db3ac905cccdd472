/*
 * Request holding a single email address, which toJson writes under the key Email.
 */
package com.sylelio.es2installer.request;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailRequest implements ApiRequest {

    private String email;

    /**
     * There is no getter, so this is the only way the value leaves the object.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    public void setEmail(String email) {
        this.email = email;
    }
}
