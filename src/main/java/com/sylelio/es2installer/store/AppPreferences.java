/*
 * Keeps app settings, vehicle lists and user details in Android SharedPreferences behind one
 * shared instance. init(Context) must run before any getInstance() call, and getInstance() throws
 * IllegalStateException until it has. Each getter reads a fixed key and falls back to a default.
 * Each setter writes that key through apply(), which updates the in-memory values at once and
 * writes to disk in the background. Vehicle lists are stored as Gson JSON strings and rebuilt into
 * typed lists on read.
 */
package com.sylelio.es2installer.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sylelio.es2installer.network.models.getSylelioVehicles.VehicleInformation;
import com.sylelio.es2installer.services.models.Vehicle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class AppPreferences {
    /**
     * Set once by init and never reset, so a later init call with another Context keeps the first
     * instance.
     */
    private static AppPreferences instance = null;

    /**
     * All three fields come from getDefaultSharedPreferences with the same context, so the
     * settings, vehicle and user groups share one preferences file. The split exists only in how
     * this class names things, and every key must stay unique across all three groups.
     */
    private final SharedPreferences appSettings;
    private final SharedPreferences vehicleSettings;
    private final SharedPreferences userSettings;

    private AppPreferences(Context context) {
        appSettings = PreferenceManager.getDefaultSharedPreferences(context);
        vehicleSettings = PreferenceManager.getDefaultSharedPreferences(context);
        userSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Only the first call builds the instance; later calls do nothing.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
    }

    /**
     * Throws until init has run; after that, every call returns the same object.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppPreferences.class.getSimpleName() +
                    " is not initialized, please call init method first.");
        }
        return instance;
    }

    //********************universal data***********************//
    public boolean isTouchIdEnable() {
        // Defaults to false, so the option reads as off until something is saved.
        return appSettings.getBoolean("COM.SYLELIO.SP.MANAGER.TOUCH_ID_ENABLE.PREF", false);
    }

    public void setTouchIdEnable(boolean touchIdEnable) {
        appSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.TOUCH_ID_ENABLE.PREF", touchIdEnable).apply();
    }

    public boolean isStartStopSound() {
        // Defaults to true, so the sound is on before anything is saved.
        return appSettings.getBoolean("COM.SYLELIO.SP.MANAGER.START_STOP_SOUND.PREF", true);
    }

    public void setStartStopSound(boolean startStopSound) {
        appSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.START_STOP_SOUND.PREF", startStopSound).apply();
    }

    public double getLastLongitude() {
        // SharedPreferences has no double type, so the coordinate is kept as its raw IEEE 754 bits
        // in a long. With nothing saved, the 0L default decodes to 0.0. A stored -73.5 comes back
        // exactly as -73.5, with no rounding.
        return Double.longBitsToDouble(appSettings.getLong("COM.SYLELIO.SP.MANAGER.APPLICATION_LAST_LONGITUDE.PREF", 0L));
    }

    public void setLastLongitude(double lastLongitude) {
        // doubleToLongBits keeps every bit of the value, so getLastLongitude returns exactly what
        // was passed here.
        appSettings.edit().putLong("COM.SYLELIO.SP.MANAGER.APPLICATION_LAST_LONGITUDE.PREF", Double.doubleToLongBits(lastLongitude)).apply();
    }

    public double getLastLatitude() {
        // Uses the same bit encoding as the longitude. Before any save it returns 0.0, which can't
        // be told apart from a real latitude of 0.0.
        return Double.longBitsToDouble(appSettings.getLong("COM.SYLELIO.SP.MANAGER.APPLICATION_LAST_LATITUDE.PREF", 0L));
    }

    public void setLastLatitude(double lastLatitude) {
        appSettings.edit().putLong("COM.SYLELIO.SP.MANAGER.APPLICATION_LAST_LATITUDE.PREF", Double.doubleToLongBits(lastLatitude)).apply();
    }

    public boolean isSecurityPinCodeSession() {
        return appSettings.getBoolean("COM.SYLELIO.SP.MANAGER.SECURITY_PIN_CODE_SESSION.PREF", false);
    }

    public void setSecurityPinCodeSession(boolean isSecurityPinCodeSession) {
        appSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.SECURITY_PIN_CODE_SESSION.PREF", isSecurityPinCodeSession).apply();
    }

    public boolean isTemperatureCelsius() {
        // Defaults to true, so temperatures read as Celsius until the user changes it.
        return appSettings.getBoolean("COM.SYLELIO.SP.MANAGER.TEMPERATURE_CELSIUS.PREF", true);
    }

    public void setTemperatureCelsius(boolean temperature) {
        appSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.TEMPERATURE_CELSIUS.PREF", temperature).apply();
    }

    public boolean isDistanceKm() {
        // Defaults to true, so distances read as kilometres until the user changes it.
        return appSettings.getBoolean("COM.SYLELIO.SP.MANAGER.DISTANCE_KM.PREF", true);
    }

    public void setDistanceKm(boolean distance) {
        appSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.DISTANCE_KM.PREF", distance).apply();
    }

    public String getPinCode() {
        // null means no PIN code has been saved yet.
        return appSettings.getString("COM.SYLELIO.SP.MANAGER.PIN_CODE.PREF", null);
    }

    public void setPinCode(String pinCode) {
        appSettings.edit().putString("COM.SYLELIO.SP.MANAGER.PIN_CODE.PREF", pinCode).apply();
    }

    public String getLanguage() {
        // null means no language has been saved, so callers need their own fallback.
        return appSettings.getString("COM.SYLELIO.SP.MANAGER.LANGUAGE.PREF", null);
    }

    public void setLanguage(String language) {
        appSettings.edit().putString("COM.SYLELIO.SP.MANAGER.LANGUAGE.PREF", language).apply();
    }

    //********************vehicle data***********************//

    public String getLastCar() {
        return vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.LAST_CAR.PREF", null);
    }

    public void setLastCar(String lastCar) {
        vehicleSettings.edit().putString("COM.SYLELIO.SP.MANAGER.LAST_CAR.PREF", lastCar).apply();
    }

    public String getFavoriteCar() {
        return vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.FAVORITE_CAR.PREF", null);
    }

    public void setFavoriteCar(String favoriteCar) {
        vehicleSettings.edit().putString("COM.SYLELIO.SP.MANAGER.FAVORITE_CAR.PREF", favoriteCar).apply();
    }

    public int getInstalledSerialNumber() {
        // -1 marks that no serial number has been saved.
        return vehicleSettings.getInt("COM.SYLELIO.SP.MANAGER.INSTALLED_SERIAL_NUMBER.PREF", -1);
    }

    public void setInstalledSerialNumber(int serialNumber) {
        vehicleSettings.edit().putInt("COM.SYLELIO.SP.MANAGER.INSTALLED_SERIAL_NUMBER.PREF", serialNumber).apply();
    }

    public String getDealerImagePath() {
        return vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.DEALER_IMAGE_PATH.PREF", null);
    }

    public String getDealerImageKey() {
        return vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.DEALER_IMAGE_KEY.PREF", null);
    }

    public List<VehicleInformation> getAllSylelioVehicles() {
        // The empty-string default lets one TextUtils.isEmpty check cover both a missing key and
        // an empty saved value. In both cases the method returns null rather than an empty list.
        String json = vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.ALL_SYLELIO_VEHICLES_LIST.PREF", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the element type, which Java erases from List.
        // Without it, Gson would build generic map objects instead of VehicleInformation items.
        Type listType = new TypeToken<List<VehicleInformation>>() {
        }.getType();
        return (new Gson().fromJson(json, listType));
    }

    public void setAllSylelioVehicles(List<VehicleInformation> allSylelioVehiclesList) {
        // Gson writes a null list as the text "null", which is not empty, so reading it back also
        // yields null.
        String json = new Gson().toJson(allSylelioVehiclesList);
        vehicleSettings.edit().putString("COM.SYLELIO.SP.MANAGER.ALL_SYLELIO_VEHICLES_LIST.PREF", json).apply();
    }

    public List<Vehicle> getAllVehicles() {
        // Uses the same pattern as the Sylelio list, but under its own key and with element type
        // Vehicle.
        String json = vehicleSettings.getString("COM.SYLELIO.SP.MANAGER.ALL_VEHICLES_LIST.PREF", "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        Type listType = new TypeToken<List<Vehicle>>() {
        }.getType();
        return (new Gson().fromJson(json, listType));
    }

    public void setAllVehicles(List<Vehicle> allVehiclesList) {
        // Replaces the whole stored list; there is no per-item update.
        String json = new Gson().toJson(allVehiclesList);
        vehicleSettings.edit().putString("COM.SYLELIO.SP.MANAGER.ALL_VEHICLES_LIST.PREF", json).apply();
    }


    //********************user data***********************//
    public String getUserId() {
        // Returns null when nothing is stored under the user id key.
        return userSettings.getString("COM.SYLELIO.SP.MANAGER.USER_ID.PREF", null);
    }

    public String getUserEmail() {
        return userSettings.getString("COM.SYLELIO.SP.MANAGER.USER_EMAIL.PREF", null);
    }

    public void setUserEmail(String userEmail) {
        userSettings.edit().putString("COM.SYLELIO.SP.MANAGER.USER_EMAIL.PREF", userEmail).apply();
    }

    public boolean isEulaWarningStatus() {
        // Defaults to false until a status is saved.
        return userSettings.getBoolean("COM.SYLELIO.SP.MANAGER.EULA_WARNING_STATUS.PREF", false);
    }

    public void setEulaWarningStatus(boolean eulaWarningStatus) {
        userSettings.edit().putBoolean("COM.SYLELIO.SP.MANAGER.EULA_WARNING_STATUS.PREF", eulaWarningStatus).apply();
    }
}
