package com.sylelio.es2installer.store;

/**
 * A vehiclesTable row: module name, image data and VehicleJson. Every field stays null until its
 * setter runs.
 */
public class StoredVehicle {
    private String name;
    private byte[] data;
    private VehicleJson vehicleJson;

    public void setVehicleJson(VehicleJson vehicleJson) {
        this.vehicleJson = vehicleJson;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public VehicleJson getVehicleJson() {
        return vehicleJson;
    }

}
