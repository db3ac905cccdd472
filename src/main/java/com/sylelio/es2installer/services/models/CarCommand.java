/*
 * Holds the outcome of a car command and the Feature it should update, and carries both between
 * components as a Parcelable.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

public class CarCommand implements Parcelable {

    private boolean result = false;         // Result of the Car command
    private Feature featureToUpdate;        // Feature to update according to the result

    public static final Parcelable.Creator<CarCommand> CREATOR = new Parcelable.Creator<CarCommand>() {
        @Override
        public CarCommand createFromParcel(Parcel source) {
            return new CarCommand(source);
        }
        @Override
        public CarCommand[] newArray(int size) {
            return new CarCommand[size];
        }

    };

    private CarCommand (Parcel source)
    {
        // Read flags
        boolean[] booleanFlags = new boolean[1];
        // The boolean travels as a one-element array, and the array size here must match what
        // writeToParcel wrote or readBooleanArray throws.
        source.readBooleanArray(booleanFlags);
        result = booleanFlags[0];

        // Read other class members
        featureToUpdate = source.readTypedObject(Feature.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Feature getFeature() {
        return featureToUpdate;
    }

    public boolean getResult() {
        return result;
    }

    public void setFeature(Feature feature) {
        featureToUpdate = feature;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBooleanArray(new boolean[] {result});

        // writeTypedObject records a null marker, so a null feature survives the round trip; this
        // read/write pair needs API 23 or later.
        dest.writeTypedObject(featureToUpdate, flags);
    }
    public CarCommand()
    {

    }

}
