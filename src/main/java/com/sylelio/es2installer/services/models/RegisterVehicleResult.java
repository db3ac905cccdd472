/*
 * Holds the outcome of a vehicle registration: a RegisterVehicleReturnCode plus the Android
 * package name, iOS store id and app name that come with it.
 */
package com.sylelio.es2installer.services.models;

public class RegisterVehicleResult {
    /**
     * Null until set; RegisterVehicleReturnCode.lookup turns a raw integer into one of its
     * constants.
     */
    private RegisterVehicleReturnCode responseCode;
    private String androidAppPackageName;
    private String iOSAppStoreId;
    private String appName;

    public String getAndroidAppPackageName() {
        return androidAppPackageName;
    }

    public String getAppName() {
        return appName;
    }

    public RegisterVehicleReturnCode getResponseCode() {
        return responseCode;
    }

    public String getiOSAppStoreId() {
        return iOSAppStoreId;
    }

    public void setAndroidAppPackageName(String androidAppPackageName) {
        this.androidAppPackageName = androidAppPackageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setResponseCode(RegisterVehicleReturnCode responseCode) {
        this.responseCode = responseCode;
    }

    public void setiOSAppStoreId(String iOSAppStoreId) {
        this.iOSAppStoreId = iOSAppStoreId;
    }
}
