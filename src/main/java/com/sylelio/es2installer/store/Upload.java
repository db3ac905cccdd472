package com.sylelio.es2installer.store;

/**
 * Holds one named byte payload and the VehicleJson it belongs to. Every field stays null until its
 * setter runs.
 */
public class Upload {
    private String name;
    private byte[] data;
    private VehicleJson exchange;

    public void setExchange(VehicleJson exchange) {
        this.exchange = exchange;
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

    public VehicleJson getExchange() {
        return exchange;
    }

}
