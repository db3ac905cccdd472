/*
 * Records one vehicle position report: vehicle id, date text, coordinates, accuracy, a car command
 * and a success flag. FillFromJsonObject fills it from a JSON object. The Parcelable methods carry
 * it between Android components, and the boxed fields can stay null through the round trip.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VehiclePositionLog implements Parcelable {

    /**
     * The numeric and flag fields are boxed, so an unset value stays null instead of defaulting to
     * 0 or false.
     */
    private String vehicleId, date;
    private Double latitude, longitude;
    private Integer accuracy;
    private Boolean isConnect;
    private Integer carCommand;

    public VehiclePositionLog() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A boxed field written as null
     * reads back as null.
     */
    private VehiclePositionLog(Parcel in) {
        vehicleId = in.readString();
        date = in.readString();
        latitude = (Double) in.readValue(Double.class.getClassLoader());
        longitude = (Double) in.readValue(Double.class.getClassLoader());
        accuracy = (Integer) in.readValue(Integer.class.getClassLoader());
        isConnect = (Boolean) in.readValue(Boolean.class.getClassLoader());
        carCommand = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * The setters run in order and the first missing or mistyped key throws. Fields set before
     * that key keep their new values and later ones keep their old ones; for example, a missing
     * "Accuracy" leaves accuracy, carCommand and isConnect unchanged. The exception is printed and
     * not rethrown.
     */
    public void FillFromJsonObject(JSONObject jsonObject) {
        try {
            setVehicleId(jsonObject.getString("VehicleId"));
            // The date is kept as the raw JSON text; no parsing happens here.
            setDate(jsonObject.getString("Date"));
            setLatitude(jsonObject.getDouble("Latitude"));
            setLongitude(jsonObject.getDouble("Longitude"));
            setAccuracy(jsonObject.getInt("Accuracy"));
            setCarCommand(jsonObject.getInt("CarCommand"));
            // The JSON key "IsSuccess" is stored in the isConnect field.
            setIsConnect(jsonObject.getBoolean("IsSuccess"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Integer getAccuracy() {
        return accuracy;
    }

    public Integer getCarCommand() {
        return carCommand;
    }

    public String getDate() {
        return date;
    }

    public Boolean getIsConnect() {
        return isConnect;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setCarCommand(Integer carCommand) {
        this.carCommand = carCommand;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIsConnect(Boolean isConnect) {
        this.isConnect = isConnect;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(vehicleId);
        dest.writeString(date);
        // writeValue keeps a null boxed field null instead of unboxing it.
        dest.writeValue(latitude);
        dest.writeValue(longitude);
        dest.writeValue(accuracy);
        dest.writeValue(isConnect);
        dest.writeValue(carCommand);
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate arrays of it.
     */
    public static final Parcelable.Creator<VehiclePositionLog> CREATOR = new Parcelable.Creator<VehiclePositionLog>() {
        @Override
        public VehiclePositionLog createFromParcel(Parcel in) {
            return new VehiclePositionLog(in);
        }

        @Override
        public VehiclePositionLog[] newArray(int size) {
            return new VehiclePositionLog[size];
        }
    };
}
