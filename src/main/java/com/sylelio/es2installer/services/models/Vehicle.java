/*
 * Holds one vehicle's identity, display name, four on/off settings, dealer, image and web details,
 * serial number, and its lists of Feature and VehicleAuxOption entries. It is Parcelable:
 * writeToParcel emits the fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order, with CREATOR as the entry point Android uses to rebuild it. Features
 * are looked up, listed and updated by their feature name. getVehicleQuery copies the scalar
 * fields into a VehicleSettings request object.
 */
package com.sylelio.es2installer.services.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.request.VehicleSettings;

import java.util.ArrayList;
import java.util.List;

public class Vehicle implements Parcelable {

    /**
     * Falls back to the localized default name when the instance getter returns null, which it
     * does when the stored name is null or the literal text "null".
     */
    public static String getName(Vehicle vehicle, Context context) {
        String name = vehicle.getName();

        if (name == null) {
            name = context.getString(R.string.my_car);
        }

        return name;
    }

    private String id, name;
    private boolean isDefault, isOwner;
    private boolean isStartStopSoundEnabled, isAlarmSoundEnabled;
    private String dealerName;
    private String imageId;
    private String webSiteURL;
    private int serialNumber;

    /**
     * featuresList and optionsList start null for instances built with the no-argument constructor
     * and stay null until a setter runs, while an unparcelled instance always gets fresh, possibly
     * empty, lists.
     */
    private ArrayList<Feature> featuresList = null;

    private ArrayList<VehicleAuxOption> optionsList = null;

    public Vehicle() {
    }

    private Vehicle(Parcel in) {
        id = in.readString();
        name = in.readString();

        // The array length must equal the four values written by writeToParcel, since
        // Parcel.readBooleanArray rejects a length mismatch; index order is isDefault, isOwner,
        // start/stop sound, alarm sound.
        boolean[] booleanFlags = new boolean[4];
        in.readBooleanArray(booleanFlags);
        isDefault = booleanFlags[0];
        isOwner = booleanFlags[1];
        isStartStopSoundEnabled = booleanFlags[2];
        isAlarmSoundEnabled = booleanFlags[3];

        dealerName = in.readString();

        imageId = in.readString();

        webSiteURL = in.readString();

        serialNumber = in.readInt();

        // The lists are read after the serial number because writeToParcel writes them last,
        // features before options.
        ArrayList<Feature> features = new ArrayList<>();
        in.readTypedList(features, Feature.CREATOR);
        featuresList = features;

        ArrayList<VehicleAuxOption> vehicleOptions = new ArrayList<>();
        in.readTypedList(vehicleOptions, VehicleAuxOption.CREATOR);
        optionsList = vehicleOptions;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDealerName() {
        return dealerName;
    }

    /**
     * Returns the list's own matching Feature object, so changes made to it alter this vehicle;
     * only the first match is used, and when no name matches a new empty Feature comes back rather
     * than null.
     */
    public Feature getFeatureDetails(String skuName) {
        Feature details = new Feature();
        for (Feature feature : featuresList) {
            if (feature.getFeatureName().equals(skuName)) {
                details = feature;
                break;
            }
        }
        return details;
    }

    public ArrayList<Feature> getFeaturesList() {
        return featuresList;
    }

    public String getId() {
        return id;
    }

    public String getImageId() {
        return imageId;
    }

    /**
     * Treats the text "null" the same as a missing name. For example, a name stored as "null"
     * yields null here but is still passed through unchanged by getVehicleQuery and toString.
     */
    public String getName() {
        if (name == null || name.equals("null")) {
            return null;
        } else {
            return name;
        }
    }

    public ArrayList<VehicleAuxOption> getOptionsList() {
        return optionsList;
    }

    /**
     * Builds a new list of feature names in the same order as featuresList, one entry per feature,
     * with duplicates kept.
     */
    public List getSKUList() {
        List<String> SKUList = new ArrayList<>();
        for (Feature feature : featuresList) {
            SKUList.add(feature.getFeatureName());
        }
        return SKUList;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    /**
     * Copies only the scalar fields, so the feature and option lists are not part of the result;
     * name is passed raw, without the "null" filtering of getName.
     */
    public VehicleSettings getVehicleQuery() {
        VehicleSettings vQuery = new VehicleSettings();
        vQuery.setId(id);
        vQuery.setName(name);
        vQuery.setIsDefault(isDefault);
        vQuery.setIsOwner(isOwner);
        vQuery.setIsStartStopSoundEnabled(isStartStopSoundEnabled);
        vQuery.setIsAlarmSoundEnabled(isAlarmSoundEnabled);
        vQuery.setDealerName(dealerName);
        vQuery.setImageId(imageId);
        vQuery.setWebSiteUrl(webSiteURL);
        vQuery.setSerialNumber(serialNumber);
        return vQuery;
    }

    public String getWebSiteURL() {
        return webSiteURL;
    }

    public boolean isAlarmSoundEnabled() {
        return isAlarmSoundEnabled;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public boolean isStartStopSoundEnabled() {
        return isStartStopSoundEnabled;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setFeaturesList(ArrayList<Feature> featuresList) {
        this.featuresList = featuresList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public void setIsAlarmSoundEnabled(boolean isAlarmSoundEnabled) {
        this.isAlarmSoundEnabled = isAlarmSoundEnabled;
    }

    public void setIsStartStopSoundEnabled(boolean isStartStopSoundEnabled) {
        this.isStartStopSoundEnabled = isStartStopSoundEnabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptionsList(ArrayList<VehicleAuxOption> optionsList) {
        this.optionsList = optionsList;
    }

    public void setOwner(boolean owner) {
        isOwner = owner;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setWebSiteURL(String webSiteURL) {
        this.webSiteURL = webSiteURL;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Unlike getFeatureDetails, this overwrites every feature whose name matches, not just the
     * first. The counter, presence, active, expired, effective-date and expiry-date values are
     * copied onto the existing objects in place, so references obtained earlier see the new
     * values. A details object whose name matches nothing changes nothing.
     */
    public void updateFeature(Feature details) {
        for (Feature feature : featuresList) {
            if (feature.getFeatureName().equals(details.getFeatureName())) {
                feature.setCounter(details.getFeatureCount());
                feature.setHasFeature(details.getHasFeature());
                feature.setIsActive(details.getIsActive());
                feature.setIsExpired(details.getIsExpired());
                feature.setEffectiveDate(details.getEffectiveDate());
                feature.setExpiryDate(details.getExpiryDate());
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);

        boolean[] booleanFlags = {isDefault, isOwner, isStartStopSoundEnabled,
                isAlarmSoundEnabled};
        dest.writeBooleanArray(booleanFlags);

        dest.writeString(dealerName);

        dest.writeString(imageId);

        dest.writeString(webSiteURL);

        // Must match the read order of the Parcel constructor
        dest.writeInt(serialNumber);

        dest.writeTypedList(featuresList);

        dest.writeTypedList(optionsList);
    }

    /**
     * Android calls createFromParcel to rebuild a Vehicle and newArray to allocate typed arrays
     * when unparcelling.
     */
    public static final Parcelable.Creator<Vehicle> CREATOR = new Parcelable.Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };
}
