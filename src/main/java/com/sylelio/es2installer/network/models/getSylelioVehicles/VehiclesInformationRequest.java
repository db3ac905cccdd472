/*
 * Requests the vehicle list for one numeric serialNo.
 */
package com.sylelio.es2installer.network.models.getSylelioVehicles;

public class VehiclesInformationRequest {

    public int serialNo;
}
