/*
 * Pairs a timestamp with one line of log text.
 */
package com.sylelio.es2installer.services.models;

import java.util.Date;

public class LogEntry {

    public Date date;

    public String log;

}
