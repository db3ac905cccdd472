/*
 * Holds one reported position of a vehicle as public fields: fix date, coordinates, altitude,
 * heading, speed, horizontal dilution and last manual sync.
 */
package com.sylelio.es2installer.services.models;

public class LastVehiclePositionResponse {

    public String FixDate;

    public int Altitude;

    public int Heading;

    //HorizontalDilution value
    public float HorizontalDilution;

    public double Latitude;

    public double Longitude;

    public int Speed;

    public String LastManualSync;

    //Vehicle Id for this position
    public String VehicleId;
}
