/*
 * Request body naming a vehicle and a list of auxiliary options, written out by toJson as a single
 * JSON object.
 */
package com.sylelio.es2installer.request;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuxiliaryOptionsRequest implements ApiRequest {

    private String vehicleId;
    private List<String> auxiliaryOptions;

    public AuxiliaryOptionsRequest() {
    }

    public List<String> getAuxiliaryOptions() {
        return auxiliaryOptions;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setAuxiliaryOptions(List<String> auxiliaryOptions) {
        this.auxiliaryOptions = auxiliaryOptions;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    /**
     * The list is wrapped in a JSONArray so it is written as a JSON array; for example, vehicle v1
     * with x and y gives VehicleId v1 and AuxiliaryOptions ["x","y"]. On a JSONException the trace
     * is printed and the keys put so far are returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VehicleId", getVehicleId());
            jsonObject.put("AuxiliaryOptions", new JSONArray(getAuxiliaryOptions()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
