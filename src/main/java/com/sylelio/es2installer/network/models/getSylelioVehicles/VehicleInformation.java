/*
 * Describes one vehicle in VehiclesInformationResult.vehiclesList. It carries readable make and
 * model names alongside the numeric vehicleMake, vehicleModel and vehicleYear values, plus the
 * owning user, app details and dealerCode.
 */
package com.sylelio.es2installer.network.models.getSylelioVehicles;

public class VehicleInformation {

    public int serialNo;
    public String vehicleId;
    public String userId;
    public String vehicleName;
    public String appId;
    public String appVersion;
    public String osType;
    public int yearName;
    public String modelName;
    public String makeName;
    public int vehicleMake;
    public int vehicleModel;
    public int vehicleYear;
    public int isOwner;
    public String vehicleUpdatedDate;
    public String vehicleImageMd5;
    public String dealerCode;
    public String aux1;
    public String aux2;
}
