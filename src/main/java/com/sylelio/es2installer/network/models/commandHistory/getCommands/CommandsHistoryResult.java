package com.sylelio.es2installer.network.models.commandHistory.getCommands;

import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the structure of Retrieve getCommands response.
 */
public class CommandsHistoryResult {

    /**
     * The command information list.
     */
    public List<CommandInformation> commands_list = new ArrayList<>();

    /**
     * total record of user Commands
     */
    public String total;
}
