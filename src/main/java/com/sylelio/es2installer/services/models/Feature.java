/*
 * Describes one named feature: whether it is present, expired and active, plus a counter and
 * expiry and effective dates kept as formatted strings. FillFromJsonObject fills it from a JSON
 * object and normalises the dates on the way in. The Parcelable methods carry it between
 * components, and PromoCodeResult and CarCommand embed it through Feature.CREATOR.
 */
package com.sylelio.es2installer.services.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylelio.es2installer.dates.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Feature implements Parcelable {
    private String featureName;             // Feature's name
    private Boolean hasFeature = false;     // Feature present or not
    private Boolean isExpired = false;      // Feature expired when True
    private Boolean isActive = false;       // Feature Active when True (It may be in the grace period for instance)
    private int counter;                    // Feature's counter
    private String expiryDate;              // Feature's expiry date
    private String effectiveDate;           // Feature's effective date

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel source) {
            return new Feature(source);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }

    };

    /**
     * Field order here must mirror writeToParcel: name, counter, the three flags, expiry date,
     * then effective date.
     */
    private Feature(Parcel source) {
        featureName = source.readString();
        counter = source.readInt();

        // Read flags
        boolean[] booleanFlags = new boolean[1];
        // The one-element array is reused for all three flags; readBooleanArray fills it in place
        // and throws if the written length is not 1.
        source.readBooleanArray(booleanFlags);
        hasFeature = booleanFlags[0];

        source.readBooleanArray(booleanFlags);
        isExpired = booleanFlags[0];

        source.readBooleanArray(booleanFlags);
        isActive = booleanFlags[0];

        expiryDate = source.readString();
        effectiveDate = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getEffectiveDate()
    {
        return effectiveDate;
    }

    public String getExpiryDate()
    {
        return expiryDate;
    }

    public int getFeatureCount()
    {
        return counter;
    }

    public String getFeatureName()
    {
        return featureName;
    }

    public Boolean getHasFeature()
    {
        return hasFeature;
    }

    public Boolean getIsActive()
    {
        return isActive;
    }

    public Boolean getIsExpired()
    {
        return isExpired;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public void setHasFeature(Boolean hasFeature) {
        this.hasFeature = hasFeature;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public void setIsExpired(Boolean isExpired) {
        this.isExpired = isExpired;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(featureName);
        dest.writeInt(counter);
        // Each Boolean is unboxed into its own one-element array, and the constructor reads these
        // arrays back one at a time.
        dest.writeBooleanArray(new boolean[] {hasFeature});
        dest.writeBooleanArray(new boolean[] {isExpired});
        dest.writeBooleanArray(new boolean[] {isActive});
        dest.writeString(expiryDate);
        dest.writeString(effectiveDate);
    }

    public Feature()
    {

    }

    public void FillFromJsonObject (JSONObject jObject)
    {
        try {
            setFeatureName(jObject.getString("Name"));
            // Count must be numeric in the JSON; getInt also accepts a numeric string.
            setCounter(jObject.getInt("Count"));
            setHasFeature(jObject.getBoolean("HasFeature"));
            setIsExpired(jObject.getBoolean("IsExpired"));
            // The JSON key IsEffective feeds isActive.
            setIsActive(jObject.getBoolean("IsEffective"));

            // Dates leave this method as "yyyy-MM-dd HH:mm:ss" in the default time zone, whatever
            // format the JSON used.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date expDate = DateUtils.parseDate(jObject.getString("ExpiryDate"), false);
            // A date for which DateUtils returns null is stored as an empty string.
            if (expDate == null)
            {
                setExpiryDate("");
            }
            else {
                setExpiryDate(dateFormat.format(expDate));
            }

            Date effDate = DateUtils.parseDate(jObject.getString("EffectiveDate"), false);
            if (effDate == null)
            {
                setEffectiveDate("");
            }
            else {
                setEffectiveDate(dateFormat.format(effDate));
            }
        } catch (JSONException e) {
            // A missing or mistyped key stops the fill at that point. Fields set before it keep
            // their new values, later fields keep their old ones, and the exception is only
            // printed.
            e.printStackTrace();
        }
    }
}
