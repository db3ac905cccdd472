package com.sylelio.es2installer.network.models.updateVehicle;

import com.sylelio.es2installer.network.models.ServerStatus;

public class UpdateVehicleResponse {

    /**
     * The status field contains the success or failure information.
     */
    public ServerStatus status = new ServerStatus();

    /**
     * The result has no fields, so only status tells success from failure.
     */
    public UpdateVehicleResult result = new UpdateVehicleResult();
}
