/*
 * Request fields for recording one command against a vehicle and user; the matching fields in
 * CommandInformation are all held as strings instead.
 */
package com.sylelio.es2installer.network.models.commandHistory.addCommand;

public class AddCommandRequest {

    public String vehicleId;
    public String userId;
    public int command;
    public int responseType;
    public String appId;
    public String appVersion;
    public String osType;
    public int isOwner;
    public double latitude;
    public double longitude;
    public int timezone;
    public String username;
}
