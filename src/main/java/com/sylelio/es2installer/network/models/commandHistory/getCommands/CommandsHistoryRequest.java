/*
 * Identifies the vehicle and user whose command history is requested.
 */
package com.sylelio.es2installer.network.models.commandHistory.getCommands;

public class CommandsHistoryRequest {

    public String vehicleId;
    public String userId;
}
