package com.sylelio.es2installer.network.models.commandHistory.getCommands;

import com.sylelio.es2installer.network.models.ServerStatus;

public class CommandsHistoryResponse {

    /**
     * The status field contains the success or failure information.
     */
    public ServerStatus status = new ServerStatus();

    /**
     * Stays a non-null empty result when the reply has no result key.
     */
    public CommandsHistoryResult result = new CommandsHistoryResult();
}
