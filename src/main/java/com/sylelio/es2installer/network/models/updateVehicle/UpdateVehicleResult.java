/*
 * Carries no fields, so an update reply's outcome lies only in its status.
 */
package com.sylelio.es2installer.network.models.updateVehicle;

public class UpdateVehicleResult {
    // empty
}
