/*
 * Carries a promo-code result code together with its list of Feature objects, and passes both
 * between components as a Parcelable.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PromoCodeResult implements Parcelable {

    private ArrayList<Feature> featuresList = null; // Feature list
    private int resultCode;

    public static final Creator<PromoCodeResult> CREATOR = new Creator<PromoCodeResult>() {
        @Override
        public PromoCodeResult createFromParcel(Parcel source) {
            return new PromoCodeResult(source);
        }
        @Override
        public PromoCodeResult[] newArray(int size) {
            return new PromoCodeResult[size];
        }

    };

    private PromoCodeResult (Parcel source)
    {
        resultCode = source.readInt();

        // Read other class members
        featuresList = new ArrayList<Feature>();
        // A fresh list is filled from the parcel, so an unparcelled object never has a null list.
        // An object built with the no-argument constructor starts with a null list until
        // setFeaturesList is called.
        source.readTypedList(featuresList, Feature.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show up in this object.
     */
    public ArrayList<Feature> getFeaturesList() {
        return featuresList;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setFeaturesList(ArrayList<Feature> list) {
        featuresList = list;
    }

    public void setResultCode(int code) {
        resultCode = code;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);

        // Written after the code, matching the constructor's read order; each entry goes through
        // Feature.writeToParcel.
        dest.writeTypedList(featuresList);
    }

    public PromoCodeResult()
    {

    }
}
