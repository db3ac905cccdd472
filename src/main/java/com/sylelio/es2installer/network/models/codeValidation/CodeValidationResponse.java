/*
 * Holds the server status of a code validation reply and lets it pass through an Android Parcel.
 * The parcel methods write and read no fields, so an instance rebuilt through CREATOR holds only
 * its own freshly created status, not the sender's.
 */
package com.sylelio.es2installer.network.models.codeValidation;

import android.os.Parcel;
import android.os.Parcelable;

import com.sylelio.es2installer.network.models.ServerStatus;

public class CodeValidationResponse implements Parcelable {

    /**
     * The status field contains the success or failure information.
     */
    public ServerStatus status = new ServerStatus();

    protected CodeValidationResponse(Parcel in) {
    }

    public static final Creator<CodeValidationResponse> CREATOR = new Creator<CodeValidationResponse>() {
        @Override
        public CodeValidationResponse createFromParcel(Parcel in) {
            return new CodeValidationResponse(in);
        }

        @Override
        public CodeValidationResponse[] newArray(int size) {
            return new CodeValidationResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
