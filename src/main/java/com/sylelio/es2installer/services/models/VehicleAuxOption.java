/*
 * Pairs a car command number with an optional AuxOption, filled either from a JSON object or from
 * a Parcel. writeToParcel writes the command and then the option, and the private constructor
 * reads them in that order when CREATOR rebuilds an instance.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleAuxOption implements Parcelable {

    private int auxOptionCarCommand;
    private AuxOption auxOption;

    public VehicleAuxOption() {
    }

    private VehicleAuxOption(Parcel in) {
        auxOptionCarCommand = in.readInt();
        // readParcelable with the AuxOption class loader also restores a null option as null,
        // matching writeParcelable of a null value.
        auxOption = in.readParcelable(AuxOption.class.getClassLoader());
    }

    /**
     * A missing or non-integer "CarCommand" throws before the option is read, so the option keeps
     * its earlier value. Every JSONException is printed and swallowed, leaving whatever was set
     * before the failure.
     */
    public void FillFromJsonObject(JSONObject jsonObject) {
        try {
            setAuxOptionCarCommand(jsonObject.getInt("CarCommand"));

            // A JSON null arrives as JSONObject.NULL, whose text is "null", so this check skips
            // building an AuxOption for it; a missing "Option" key makes get throw instead.
            if ((jsonObject.get("Option") != null) && (!jsonObject.get("Option").toString().toLowerCase()
                    .equalsIgnoreCase("null"))) {
                AuxOption auxOption = new AuxOption();
                auxOption.FillFromJsonObject(jsonObject.getJSONObject("Option"));
                setAuxOption(auxOption);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AuxOption getAuxOption() {
        return auxOption;
    }

    public int getAuxOptionCarCommand() {
        return auxOptionCarCommand;
    }

    public void setAuxOption(AuxOption auxOption) {
        this.auxOption = auxOption;
    }

    public void setAuxOptionCarCommand(int auxOptionCarCommand) {
        this.auxOptionCarCommand = auxOptionCarCommand;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(auxOptionCarCommand);
        dest.writeParcelable(auxOption, flags);
    }

    public static final Parcelable.Creator<VehicleAuxOption> CREATOR = new Parcelable.Creator<VehicleAuxOption>() {
        @Override
        public VehicleAuxOption createFromParcel(Parcel in) {
            return new VehicleAuxOption(in);
        }

        @Override
        public VehicleAuxOption[] newArray(int size) {
            return new VehicleAuxOption[size];
        }
    };
}
