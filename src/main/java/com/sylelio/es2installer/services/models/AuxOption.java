/*
 * Pairs an option id with its display label; it is filled from a JSON object and carried between
 * Android components as a Parcelable.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AuxOption implements Parcelable {

    private String optionId;
    private String optionLabel;

    public static final Parcelable.Creator<AuxOption> CREATOR = new Parcelable.Creator<AuxOption>() {
        public AuxOption createFromParcel(Parcel source) {
            return new AuxOption(source);
        }

        public AuxOption[] newArray(int size) {
            return new AuxOption[size];
        }

    };

    /**
     * Reads in the same order that writeToParcel writes, id then label, so the two orders must
     * change together.
     */
    private AuxOption (Parcel source)
    {
       optionId = source.readString();
       optionLabel = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getOptionLabel() {
        return optionLabel;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionLabel(String optionLabel) {
        this.optionLabel = optionLabel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionId);
        dest.writeString(optionLabel);
    }

    public AuxOption()
    {

    }

    /**
     * Reads "Id" first and then "Label". If "Id" is missing, neither field changes; if only
     * "Label" is missing, the id is set and the label keeps its old value. The JSONException is
     * printed, not thrown.
     */
    public void FillFromJsonObject (JSONObject jObject)
    {
        try {
            setOptionId(jObject.getString("Id"));
            setOptionLabel(jObject.getString("Label"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
