package com.sylelio.es2installer.network.models.getSylelioVehicles;

import com.sylelio.es2installer.network.models.ServerStatus;

public class VehiclesInformationResponse {

    /**
     * The status field contains the success or failure information.
     */
    public ServerStatus status = new ServerStatus();

    /**
     * The default empty result keeps vehiclesList non-null when the key is absent.
     */
    public VehiclesInformationResult result = new VehiclesInformationResult();

}
