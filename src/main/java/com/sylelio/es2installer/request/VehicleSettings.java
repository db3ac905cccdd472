/*
 * Vehicle settings request covering identity, display name and image, ownership and default flags,
 * sound switches, dealer details, a feature list and a serial number. All values are set through
 * setters and sent by toJson as one JSON object. Nothing can be read back except through that
 * JSON, since the class has no getters.
 */
package com.sylelio.es2installer.request;

import com.sylelio.es2installer.services.models.Feature;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleSettings implements ApiRequest {

    /**
     * This is an int, so an unset serial number is sent as 0 rather than left out.
     */
    private int serialNumber;
    private String id;
    private String imageId;
    private String name;
    /**
     * The boolean flags default to false, so any flag that is never set is sent as false.
     */
    private boolean isDefault;
    private boolean isOwner;
    private boolean isStartStopSoundEnabled;
    private boolean isAlarmSoundEnabled;
    private String dealerName;
    private String webSiteUrl;
    private ArrayList<Feature> features;

    /**
     * Keys are capitalized, and WebSiteURL is spelled differently from its field webSiteUrl;
     * changing a key string changes the body that is sent.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Id", id);
            jsonObject.put("Name", name);
            jsonObject.put("IsDefault", isDefault);
            jsonObject.put("IsOwner", isOwner);
            jsonObject.put("IsStartStopSoundEnabled", isStartStopSoundEnabled);
            jsonObject.put("IsAlarmSoundEnabled", isAlarmSoundEnabled);
            jsonObject.put("DealerName", dealerName);
            jsonObject.put("ImageId", imageId);
            jsonObject.put("WebSiteURL", webSiteUrl);
            jsonObject.put("Features", features);
            jsonObject.put("SerialNumber", serialNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsAlarmSoundEnabled(boolean isAlarmSoundEnabled) {
        this.isAlarmSoundEnabled = isAlarmSoundEnabled;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setIsStartStopSoundEnabled(boolean isStartStopSoundEnabled) {
        this.isStartStopSoundEnabled = isStartStopSoundEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIsOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public void setWebSiteUrl(String webSiteUrl) {
        this.webSiteUrl = webSiteUrl;
    }
}
