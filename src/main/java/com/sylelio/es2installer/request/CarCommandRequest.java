/*
 * Describes a remote command for one vehicle, together with a latitude and longitude, and
 * serializes it to JSON with the command sent as its numeric code. CarCommandType maps each
 * command to that code, and back from a code to a name.
 */
package com.sylelio.es2installer.request;

import org.json.JSONException;
import org.json.JSONObject;

public class CarCommandRequest implements ApiRequest {

    /**
     * Codes run from 0 to 20 in declaration order, with None set apart at 666; the code, not the
     * ordinal, is what toJson writes.
     */
    public enum CarCommandType {
        Lock(0),
        Unlock(1),
        Trunk(2),
        Start(3),
        Stop(4),
        Extend(5),
        EnterPanic(6),
        ExitPanic(7),
        Arm(8),
        Disarm(9),
        Aux1(10),
        Aux2(11),
        Aux3(12),
        Aux4(13),
        Aux5(14),
        Aux6(15),
        Aux7(16),
        Aux8(17),
        LockToggle(18),
        Mute(19),
        Valet(20),
        None(666);

        private int code;

        CarCommandType(int code) {
            this.code = code;
        }

        /**
         * Scans the constants linearly: 3 returns "Start", 666 returns "None", and an unmatched
         * code such as 21 returns null.
         */
        public static String nameForCode(int code) {
            String name = null;
            for (CarCommandType command : CarCommandType.values()) {
                if (code == command.code) {
                    name = command.name();
                    break;
                }
            }

            return name;
        }
    }

    private String vehicleId;
    private CarCommandType carCommand;
    private double latitude;
    private double longitude;

    /**
     * setCarCommand must be called first, because a null carCommand throws a NullPointerException
     * that is not caught here. A NaN latitude makes put throw a JSONException, so only VehicleId
     * and CarCommand are returned.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("VehicleId", vehicleId);
            jsonObject.put("CarCommand", carCommand.code);
            jsonObject.put("Latitude", latitude);
            jsonObject.put("Longitude", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCarCommand(CarCommandType carCommand) {
        this.carCommand = carCommand;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
