/*
 * Records whether a GPS permission exists and its creation date as a string, and carries both
 * between components as a Parcelable.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSPermission implements Parcelable {
    private String GPSPermissionDate;       // Creation date of the GPS permission
    private boolean hasGPSPermission = false;     // GPS permission present or not

    public static final Creator<GPSPermission> CREATOR = new Creator<GPSPermission>() {
        @Override
        public GPSPermission createFromParcel(Parcel source) {
            return new GPSPermission(source);
        }

        @Override
        public GPSPermission[] newArray(int size) {
            return new GPSPermission[size];
        }

    };

    /**
     * Reads the date and then the flag, in the same order that writeToParcel writes them.
     */
    private GPSPermission(Parcel source) {
        GPSPermissionDate = source.readString();

        // Read flags
        boolean[] booleanFlags = new boolean[1];
        // The flag arrives as a one-element boolean array; any other written length makes
        // readBooleanArray throw.
        source.readBooleanArray(booleanFlags);

        hasGPSPermission = booleanFlags[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getGPSPermissionDate()
    {
        return GPSPermissionDate;
    }

    public boolean getHasGPSPermission()
    {
        return hasGPSPermission;
    }

    public void setGPSPermissionDate(String permissionDate) {
        GPSPermissionDate = permissionDate;
    }

    public void setHasGPSPermission(boolean hasPermission) {
        hasGPSPermission = hasPermission;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GPSPermissionDate);
        // Wrapping the single boolean in an array matches how the other models in this package
        // parcel their flags.
        dest.writeBooleanArray(new boolean[] {hasGPSPermission});
    }

    public GPSPermission()
    {

    }

}
