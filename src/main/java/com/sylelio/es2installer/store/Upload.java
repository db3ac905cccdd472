package com.sylelio.es2installer.store;

/**
 * Holds one named byte payload and the Exchange it belongs to. Every field stays null until its
 * setter runs.
 */
public class Upload {
    private String name;
    private byte[] data;
    private Exchange exchange;

    public void setExchange(Exchange exchange) {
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

    public Exchange getExchange() {
        return exchange;
    }

}
