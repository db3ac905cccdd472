/*
 * Describes one entry of a command history list. Gson's SerializedName maps snake_case JSON keys
 * such as user_id onto camelCase fields, and unannotated fields use their own names as keys. Every
 * value, coordinates included, is held as a String, so callers parse numbers themselves.
 */
package com.sylelio.es2installer.network.models.commandHistory.getCommands;

import com.google.gson.annotations.SerializedName;

/**
 * The command information.
 */
public class CommandInformation {

    /**
     * unique ID value of each command
     */
    public String id;

    public String date;

    public String latitude;
    public String longitude;

    public String command;

    public String status;

    public String timezone;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("vehicle_id")
    public String vehicleId;

    @SerializedName("app_id")
    public String appId;
    @SerializedName("app_version")
    public String appVersion;
    @SerializedName("os_type")
    public String osType;
    @SerializedName("is_owner")
    public String isOwner;
    @SerializedName("response_type")
    public String responseType;

    public String username;
}
