/*
 * Wraps the returned vehicle list, which starts empty rather than null.
 */
package com.sylelio.es2installer.network.models.getSylelioVehicles;

import java.util.ArrayList;
import java.util.List;

/**
 * The vehiclesList information.
 */
public class VehiclesInformationResult {

    public List<VehicleInformation> vehiclesList = new ArrayList<>();
}
