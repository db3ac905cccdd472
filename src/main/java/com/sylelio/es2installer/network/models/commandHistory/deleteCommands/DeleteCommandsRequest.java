/*
 * Names the user and vehicle whose command history a delete request targets.
 */
package com.sylelio.es2installer.network.models.commandHistory.deleteCommands;

public class DeleteCommandsRequest {

    public String userId;
    public String vehicleId;
}
