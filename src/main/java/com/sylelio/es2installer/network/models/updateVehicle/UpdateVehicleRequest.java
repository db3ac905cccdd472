/*
 * Request fields for updating one vehicle; year, make and model go as numeric IDs rather than the
 * names VehicleInformation also carries.
 */
package com.sylelio.es2installer.network.models.updateVehicle;

public class UpdateVehicleRequest {

    public int serialNo;
    public String vehicleId;
    public String userId;
    public String dealerCode;
    public String appId;
    public String appVersion;
    public String osType;
    public int isOwner;
    public int yearId;
    public int makeId;
    public int modelId;
    public String vehicleName;
    public String aux1;
    public String aux2;
}
