package com.sylelio.es2installer.network.models.commandHistory.deleteCommands;

import com.sylelio.es2installer.network.models.ServerStatus;

/**
 * Carries only a status; this reply has no result object.
 */
public class DeleteCommandsResponse {

    /**
     * The status field contains the success or failure information.
     */
    public ServerStatus status = new ServerStatus();
}
