/*
 * Collects stateless static helpers in four groups: display (text size, locale, animation, toasts,
 * dialogs), device state (audio ringer mode, connectivity), unit conversion from kelvin, and
 * lookups in the vehicle lists kept by AppPreferences. The class keeps no state of its own. Locale
 * and vehicle data go through AppPreferences.getInstance(), the session comes from
 * CarStarterApi.getSession(), and the remaining helpers use Android system services obtained from
 * the caller's Context.
 */
package com.sylelio.es2installer.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.network.models.getSylelioVehicles.VehicleInformation;
import com.sylelio.es2installer.request.BasicCredentials;
import com.sylelio.es2installer.services.models.Vehicle;
import com.sylelio.es2installer.store.AppPreferences;

import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * This class contains useful methods that can be used through out the application.
 */

public class AppUtils {

    /**
     * This method compute the text size which should be used for this level
     *
     * @param level Level for which to compute the text size
     * @return Size of the text which should be used for this level
     */
    public static int sizeForLevel(int level) {
        // The bands are: level 15 or lower gives 18, 16 to 20 gives 17, and 21 to 25 gives 16.
        // Anything above 25 drops straight to 12; for example, level 22 gives 16 and level 26
        // gives 12.
        if (level <= 15) {
            return 18;
        } else if (level <= 20) {
            return 17;
        } else if (level <= 25) {
            return 16;
        } else {
            return 12;
        }
    }

    /**
     * Returns a random value between min and max (inclusively).
     *
     * @param min The lowest bound for the range.
     * @param max The upper bound for the range.
     * @return a pseudo random number between min and max (inclusively).
     */
    public static int randomInRange(int min, int max) {
        // A fresh Random is created on every call.
        Random random = new Random();
        // nextInt(max + 1 - min) yields 0 to max - min, and adding min shifts that range. For
        // example, min 3 and max 7 give nextInt(5), which is 0 to 4, so the result is 3 to 7. When
        // max is below min the bound is zero or negative and nextInt throws
        // IllegalArgumentException.
        return random.nextInt(max + 1 - min) + min;
    }

    public static int kelvinToCelsius(Double t) {
        // The Double is unboxed, so a null argument throws NullPointerException.
        Double c = t - 273.15;

        // intValue truncates toward zero: 300.0 K gives 26.85 and returns 26, while 270.0 K gives
        // -3.15 and returns -3.
        Integer tempInt = c.intValue();

        timber.log.Timber.i("c: " + tempInt);

        return tempInt;
    }

    public static int kelvinToFahrenheit(Double t) {
        // Because t is a Double the whole expression is floating point; 300.0 K gives 540 - 459.67
        // = 80.33, which truncates to 80.
        Double f = t * 9/5 - 459.67;

        Integer tempInt = f.intValue();

        timber.log.Timber.i("f: " + tempInt);

        return tempInt;
    }

    public static boolean isValidEmail(String email) {
        // A null or empty string returns false before the pattern is applied.
        return !TextUtils.isEmpty(email) && android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void playSound(Context context, int soundId) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (am == null) {
            return;
        }

        // Only a missing audio service prevents playback; the ringer mode is not consulted. The
        // player releases itself once the sound has played.
        MediaPlayer player = MediaPlayer.create(context, soundId);
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();
    }

    public static void playSoundIfNormalMode(Context context, int soundId) {
        AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        if (am != null) {
            // Only RINGER_MODE_NORMAL plays the sound; silent, vibrate and a missing audio service
            // all do nothing.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    MediaPlayer player = MediaPlayer.create(context,soundId);
                    player.setOnCompletionListener(MediaPlayer::release);
                    player.start();

                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    break;
            }
        }
    }

    public static boolean isRingerOn(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // With no AudioManager the ringer counts as on, and isRingerSilent also returns true in
        // that case, so both checks can be true together.
        if (am == null) {
            return true;
        } else {
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    return true;
               // Vibrate mode counts as not on.
               default:
                    return false;
            }
        }
    }

    public static boolean isRingerSilent(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (am == null) {
            return true;
        } else {
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    return true;
                // Vibrate mode counts as not silent either, so in vibrate mode isRingerOn and
                // isRingerSilent both return false.
                default:
                    return false;
            }
        }
    }

    public static void setLocale(Context context, String languageCode) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        // The code is lower-cased before building the Locale, so "FR" and "fr" select the same
        // locale; the configuration is applied to this context's resources.
        conf.setLocale(new Locale(languageCode.toLowerCase())); // API 17+ only.
        resources.updateConfiguration(conf, dm);

        // The stored value keeps the caller's casing: "FR" is saved as "FR".
        AppPreferences.getInstance().setLanguage(languageCode);
    }

    public static void slideDown(Context context, View view){
        Animation animation = AnimationUtils.loadAnimation(context,R.anim.slide_down);
        // Nothing happens if the animation fails to load or the view is null. Otherwise reset()
        // and clearAnimation() make each call restart the slide from its beginning.
        if(animation != null){
            animation.reset();
            if(view != null){
                view.clearAnimation();
                view.startAnimation(animation);
            }
        }
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String getSessionToken() {
        // Returns null when there is no session; otherwise it returns the credentials formatted by
        // toBasicAuthValue().
        BasicCredentials credentials = CarStarterApi.getSession();

        if (credentials == null) {
            return null;
        }

        return credentials.toBasicAuthValue();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr == null) {
            return false;
        }

        // Check if the mobile and wifi network state is connected
        boolean wifiNetwork = false;
        boolean mobileNetwork = false;

        // Every network the manager reports is scanned, and the result is true if any WIFI or
        // MOBILE entry is connected. Type names are compared case-insensitively, and networks of
        // any other type are not counted.
        NetworkInfo[] allNetworks = connMgr.getAllNetworkInfo();

        for (NetworkInfo networkInfo : allNetworks) {
            if (networkInfo.getTypeName().toUpperCase().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected())
                    wifiNetwork = true;
            }

            if (networkInfo.getTypeName().toUpperCase().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected())
                    mobileNetwork = true;
            }
        }

        return (mobileNetwork || wifiNetwork);
    }

    public static void showNoNetworkDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so only its two buttons close it; the positive button
        // also opens the system Wi-Fi settings through the given context.
        builder.setMessage(context.getString(R.string.internet_network_not_available))
                .setTitle(R.string.no_network_connection_title)
                .setCancelable(false)
                .setPositiveButton(R.string.wifi_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public static boolean isTestMode() {
        // Always returns false.
        return false;
    }

    public static String getLanguageCode() {
        Locale current;

        // On Android N and above the first locale of the system configuration is used; on older
        // versions the single legacy locale field is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else{
            current = Resources.getSystem().getConfiguration().locale;
        }

        String currentLang = current.getLanguage();
        String languageCode = "en";

        // new Locale("fr").getLanguage() is "fr", so any language starting with "fr" maps to "fr",
        // and every other language, for example "de", maps to "en".
        if (currentLang.toLowerCase().startsWith(new Locale("fr").getLanguage().toLowerCase())) {
            languageCode = "fr";
        }

        return languageCode;
    }

    public static Vehicle findVehicleBySerial(int serialNo) {
        // Zero is treated as "no serial" and returns null without searching.
        if (serialNo == 0) {
            return null;
        }

        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();

        if (vehicles == null) {
            return null;
        }

        for(Vehicle vehicle : vehicles) {
            // Null entries are skipped, and when serials repeat the first match in list order is
            // returned.
            if ((vehicle == null) || (vehicle.getSerialNumber() != serialNo)) {
                continue;
            }

            return vehicle;
        }

        return null;
    }

    public static Vehicle findVehicleById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        List<Vehicle> vehicles = AppPreferences.getInstance().getAllVehicles();

        if (vehicles == null) {
            return null;
        }

        for(Vehicle vehicle : vehicles) {
            if ((vehicle == null) || TextUtils.isEmpty(vehicle.getId())) {
                continue;
            }

            // Ids are matched case-insensitively, so "AB12" finds a vehicle stored as "ab12";
            // entries with an empty id never match.
            if (vehicle.getId().equalsIgnoreCase(id)) {
                return vehicle;
            }
        }

        return null;
    }

    public static VehicleInformation findVehicleInfoBySerial(int serialNo) {
        List<VehicleInformation> vehicles = AppPreferences.getInstance().getAllSylelioVehicles();

        if (vehicles == null) {
            return null;
        }

        for(VehicleInformation vehicle : vehicles) {
            // Entries whose serialNo is 0 never match, so passing 0 finds nothing, just as in
            // findVehicleBySerial.
            if ((vehicle.serialNo == 0) || (vehicle.serialNo != serialNo)) {
                continue;
            }

            return vehicle;
        }

        return null;
    }
}
