/*
 * Keeps the latest alert for each vehicle id as Gson JSON in a private SharedPreferences file and
 * hands its text out for about a minute after the first read. storeAlert takes a map with
 * AlertType, AlertText and VehicleId keys and saves the text with a cleared timestamp.
 * consumeAlertText stamps the first read with the current epoch seconds and returns the text until
 * more than 60 s have passed. After that it returns null. parseAlertType maps French or English
 * open-part labels to OpenPart.
 */
package com.sylelio.es2installer.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylelio.es2installer.R;

import java.util.Date;
import java.util.Map;

public class VehicleAlarms {
    public static OpenPart parseAlertType(String alertType) {
        OpenPart openPart = null;
        // Matching ignores case; an unknown label returns null, and a null alertType throws
        // NullPointerException.
        if (alertType.equalsIgnoreCase("Capot ouvert") || alertType.equalsIgnoreCase("Hood open")) {
            openPart = OpenPart.Hood;
        } else if (alertType.equalsIgnoreCase("Valise ouverte") || alertType.equalsIgnoreCase("Trunk open")) {
            openPart = OpenPart.Trunk;
        } else if (alertType.equalsIgnoreCase("Porte ouverte") || alertType.equalsIgnoreCase("Door open")) {
            openPart = OpenPart.Door;
        }

        return openPart;
    }

    public static String consumeAlertText(Context context, String vehicleId) {
        VehicleAlarm alarm = loadAlarm(context, vehicleId);

        if (alarm == null) {
            return null;
        }

        Date now = new Date();

        String timestamp = alarm.getTimestamp();

        if ((timestamp != null) && (!timestamp.isEmpty())) {
            // The stored seconds are multiplied by 1000 to get milliseconds. For example, a stamp
            // of 1000 s read at 1,061,000 ms is 61,000 ms old, which exceeds 60,000, so null is
            // returned; exactly 60 s old still returns the text.
            Date alarmDate = new Date(Long.parseLong(timestamp) * 1000);

            if (now.getTime() - alarmDate.getTime() > 60000) {
                return null;
            }
        } else {
            // First read: the window starts now, with milliseconds truncated to whole seconds.
            timestamp = Long.toString(now.getTime() / 1000);
        }

        // The alarm is saved back on every read inside the window, even when the timestamp did not
        // change.
        alarm.setTimestamp(timestamp);

        saveAlarm(context, vehicleId, alarm);

        return alarm.getText();
    }

    private static void saveAlarm(Context context, String vehicleId, VehicleAlarm alarm) {
        SharedPreferences alarmPreferences = context.getSharedPreferences(context.getString(R.string.preference_key_vehicle_alarms), Context.MODE_PRIVATE);
        String alarmJson = new com.google.gson.GsonBuilder().create().toJson(alarm);
        alarmPreferences.edit().putString(vehicleId, alarmJson).apply();
    }

    public static void storeAlert(Context context, Map<String, String> bundle) {
        String alertType = bundle.get("AlertType");
        String alertText = bundle.get("AlertText");
        String vehicleId = bundle.get("VehicleId");

        // Alerts without an AlertType are ignored; a missing AlertText is stored as null.
        if (alertType == null) {
            return;
        }

        // Both fields of the loaded alarm are overwritten below, so the saved result is the same
        // as for a brand-new alarm.
        VehicleAlarm alarm = loadAlarm(context, vehicleId);

        if (alarm == null) {
            alarm = new VehicleAlarm();
        }

        alarm.setText(alertText);
        // Clearing the timestamp restarts the one-minute window at the next consumeAlertText call.
        alarm.setTimestamp(null);

        saveAlarm(context, vehicleId, alarm);
    }

    private static VehicleAlarm loadAlarm(Context context, String vehicleId) {
        SharedPreferences alarmPreferences = context.getSharedPreferences(context.getString(R.string.preference_key_vehicle_alarms), Context.MODE_PRIVATE);
        // Each vehicle id is its own key in the alarms file, so there is at most one stored alarm
        // per vehicle.
        String json = alarmPreferences.getString(vehicleId, null);

        if (json == null) {
            return null;
        }

        return new com.google.gson.GsonBuilder().create().fromJson(json, VehicleAlarm.class);
    }
}
