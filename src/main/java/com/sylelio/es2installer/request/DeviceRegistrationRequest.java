/*
 * Carries a device registration id together with the app name, system language and version name,
 * and serializes them in toJson under capitalized keys.
 */
package com.sylelio.es2installer.request;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrationRequest implements ApiRequest {

    private String appName;
    private String registrationId;
    private String systemLanguage;
    private String versionName;

    /**
     * Each setter stores its value as given, and fields never set stay null. On a JSONException
     * the trace is printed and the keys put so far are returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RegistrationId", registrationId);
            jsonObject.put("SystemLanguage", systemLanguage);
            jsonObject.put("AppName", appName);
            jsonObject.put("VersionName", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setSystemLanguage(String systemLanguage) {
        this.systemLanguage = systemLanguage;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
