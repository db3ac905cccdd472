/*
 * One stored vehicle alarm: its text and a timestamp string in epoch seconds, serialized to JSON
 * by VehicleAlarms. A null or empty timestamp marks an alarm that has not yet been read.
 */
package com.sylelio.es2installer.util;

public class VehicleAlarm {
    private String text;
    private String timestamp;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
