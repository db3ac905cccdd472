/*
 * Static helpers for push notifications. They persist the last notification Intent per vehicle,
 * check a notification's age, show a notification as an in-app banner, and store and send the
 * device registration id. Notification intents live in the "NotificationsData" preferences, keyed
 * by VehicleId, as URI strings written by saveNotificationIntent and parsed back by
 * getNotificationIntent. The registration id lives in the "AppInfo" preferences:
 * saveRegistrationId stores it, and updateRegistrationIdOnServer reads it and sends it with the
 * device language through CarStarterApi.
 */
package com.sylelio.es2installer.services.gcm.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.Style;

import com.sylelio.es2installer.CarStarterApi;
import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.api2.Response;
import com.sylelio.es2installer.api2.ResponseListener;
import com.sylelio.es2installer.exception.AppException;
import com.sylelio.es2installer.request.DeviceRegistrationRequest;
import timber.log.Timber;

import java.net.URISyntaxException;
import java.util.Date;
import java.util.Locale;

public class NotificationUtils {

    private static final String APP_INFO = "AppInfo";
    private static final String REGISTRATION_ID = "registration_id";

    public static Intent getNotificationIntent(Context context, String vehicleId) {
        SharedPreferences settings = context.getSharedPreferences("NotificationsData", Context.MODE_PRIVATE);
        // A null value means nothing was saved for this vehicle; a stored string that fails to
        // parse also ends in a null return.
        String intentData = settings.getString(vehicleId, null);
        if (intentData == null) {
            return null;
        }
        Intent intent = null;
        try {
            // Flag 0 matches the toUri(0) format that saveNotificationIntent writes.
            intent = Intent.parseUri(intentData, 0);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return intent;
    }

    private static SharedPreferences getAppInfoPreferences(Context c) {
        return c.getSharedPreferences(
                APP_INFO,
                Context.MODE_PRIVATE);
    }

    private static Date getNotificationDate(Intent intent) {
        String dateStr = intent.getStringExtra("Date");
        // The Date extra is read as seconds since the epoch; a missing or non-numeric value makes
        // parseLong throw NumberFormatException to the caller.
        long epoch = Long.parseLong(dateStr);
        // Seconds become milliseconds for Date, e.g. "90" gives 90000 ms.
        Date date = new Date(epoch * 1000);
        return date;
    }

    public static void updateRegistrationIdOnServer(final Activity context) {
        String deviceLanguage
                = Locale.getDefault().getDisplayLanguage();
        DeviceRegistrationRequest request = new DeviceRegistrationRequest();
        // An empty string is sent if no id was ever saved.
        request.setRegistrationId(getRegistrationId(context));
        request.setSystemLanguage(deviceLanguage);
        request.setAppName(ProductVariant.getInstance().getAppName(context));
        request.setVersionName("1.0");
        CarStarterApi apiClient = new CarStarterApi(context);
        try {
            apiClient.updateRegistration(request, new ResponseListener<Void>() {
                @Override
                public void onCode(int code) {
                    // onCode is treated as failure and is only logged; nothing is retried.
                    Timber.d("An error occurred when updating the RegistrationId on the server.");
                }

                @Override
                public void onResponse(Response<Void> voidResponse) {
                    Timber.i("Successfully updated the RegistrationId on the server.");
                }
            });
        } catch (AppException e) {
            // A thrown AppException is printed and the update is dropped.
            e.printStackTrace();
        }
    }

    /**
     * Package-private; reached from NotificationBaseActivity.onNotificationReceived.
     */
    static void showNotificationDialog(Activity activity, Intent notification, OnClickWrapper clickHandler) {
        Bundle bundle = notification.getExtras();
        if (bundle == null) {
            Timber.v("there was an error with null notification in notification helper");
        }

        String alertType = null;
        String alertText = "";
        if (bundle != null) {
            alertType = bundle.getString("AlertType");
        }
        if (bundle != null) {
            alertText = bundle.getString("AlertText");
        }
        // With no extras, or with extras that lack AlertType, no banner is shown.
        if (alertType == null) {
            return;
        }
        // E.g. AlertType "Alarm" and AlertText "Door open" give "Alarm Door open".
        String bodyMessage = String.format("%s %s", alertType, alertText);
        SuperActivityToast banner = new SuperActivityToast(activity, SuperToast.Type.BUTTON, Style.getStyle(Style.BLUE, SuperToast.Animations.POPUP));
        // The banner is shown for 4500 ms, or 4.5 seconds.
        banner.setDuration(4500);
        banner.setText(bodyMessage);
        banner.setButtonIcon(SuperToast.Icon.Dark.INFO, "");
        banner.setBackground(SuperToast.Background.BLUE);
        banner.setTextColor(Color.WHITE);
        // The notification Intent travels as the click payload, which bannerClickHandler casts
        // back to Intent to read VehicleId.
        banner.setOnClickWrapper(clickHandler, notification);
        banner.show();
    }

    public static void saveNotificationIntent(Intent intent, Context context) {
        SharedPreferences settings = context.getSharedPreferences("NotificationsData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Only one entry is kept per VehicleId, so a later notification for the same vehicle
        // overwrites the earlier one; apply writes to disk in the background.
        editor.putString(intent.getStringExtra("VehicleId"), intent.toUri(0));
        editor.apply();
    }

    public static Boolean isNotificationExpired(Intent newNotification) {
        // 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
        final long EXPIRATION_DELAY = 30 * 60 * 1000;
        Date newNotificationTime = new Date();
        Date notificationDate = getNotificationDate(newNotification);
        // The comparison is strictly greater, so a notification exactly 30 minutes old is not
        // expired, and one dated in the future never is.
        return ((newNotificationTime.getTime() - notificationDate.getTime()) > EXPIRATION_DELAY);
    }

    private static String getRegistrationId(Context c) {
        SharedPreferences settings = getAppInfoPreferences(c);
        return settings.getString(REGISTRATION_ID, "");
    }

    public static void saveRegistrationId(Context context, String registrationId) {
        SharedPreferences settings = getAppInfoPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REGISTRATION_ID, registrationId);
        editor.apply();
    }
}
