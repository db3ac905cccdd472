/*
 * Plain holder of a numeric status code and its description, both public fields.
 */
package com.sylelio.es2installer.network.models;

public class ServerStatus {

    public String description;
    public int code;

    public ServerStatus() {
    }
}
