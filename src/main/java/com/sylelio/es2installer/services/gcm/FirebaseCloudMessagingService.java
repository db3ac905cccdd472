/*
 * Receives Firebase Cloud Messaging data messages, records each alert and decides whether the
 * system shows it. onMessageReceived stores the data through VehicleAlarms, copies every data pair
 * into an Intent aimed at MainActivity, saves that Intent, then sends it as an ordered broadcast
 * confined to this package. A receiver in the app can claim the alert by setting RESULT_OK;
 * otherwise the final receiver filters by AlertType and calls showNotification. showNotification
 * picks the text, the sound and a random notification ID, then builds the notification through
 * NotificationHelper on Android O and later, or NotificationCompat before. New registration tokens
 * are saved through NotificationUtils.
 */
package com.sylelio.es2installer.services.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.gcm.notifications.NotificationHelper;
import com.sylelio.es2installer.services.gcm.notifications.NotificationUtils;
import com.sylelio.es2installer.ui.activity.MainActivity;
import com.sylelio.es2installer.util.AppUtils;
import com.sylelio.es2installer.util.VehicleAlarms;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import timber.log.Timber;

import java.util.Map;

public class FirebaseCloudMessagingService extends FirebaseMessagingService {

    /**
     * Only onNewToken uses this, as a prefix to its log line.
     */
    private static final String TAG = FirebaseCloudMessagingService.class.getSimpleName();

    /**
     * Convert file-based sound name into proper resource ID.
     */
    private int resolveSoundResource(String sound) {
        // A null or empty name returns 0 at once; callers treat 0 as no sound to play.
        if (!TextUtils.isEmpty(sound)) {
            int nSound = -1;
            switch (sound) {
                case "start_vehicle.caf":
                    nSound = 0;
                    break;
                case "start_vehicle.wav":
                    nSound = 1;
                    break;
                case "stop_vehicle.caf":
                    nSound = 2;
                    break;
                case "stop_vehicle.wav":
                    nSound = 3;
                    break;
                case "alarm_25sec.caf":
                    nSound = 4;
                    break;
                case "alarm_25sec.wav":
                    nSound = 5;
                    break;
            }

            // Names match exactly and case-sensitively, and each sound has a .caf and a .wav name
            // sharing one index pair; for example stop_vehicle.wav gives 3, which returns
            // R.raw.stop_vehicle. An unknown name keeps -1, matches no pair and falls through to
            // 0.
            if (nSound == 0 || nSound == 1) return R.raw.start_vehicle;
            if (nSound == 2 || nSound == 3) return R.raw.stop_vehicle;
            if (nSound == 4 || nSound == 5) return R.raw.alarm_25sec;
        }

        return 0;
    }

    /**
     * Called when message is received.
     *
     * @param gcmMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage gcmMessage) {
        super.onMessageReceived(gcmMessage);

        String from = gcmMessage.getFrom();
        Timber.v("From: " + from);

        Timber.v("[onMessageReceived] - Sender =  " + gcmMessage.getFrom());

        // Without a data map nothing is stored, saved or broadcast.
        if (gcmMessage.getData() == null) return;
        Timber.v("[onMessageReceived] - Date =  " + gcmMessage.getData());

        Map<String, String> notificationData = gcmMessage.getData();

        // The alert is stored before any display decision, so it is kept even when no notification
        // is shown later.
        VehicleAlarms.storeAlert(getApplicationContext(), notificationData);

        Bundle intentExtras = new Bundle();
        // Every data pair becomes a String extra under the same key, which is how AlertType,
        // alert, AlertText and Sound reach the receiver and showNotification.
        for (Map.Entry<String, String> entry : notificationData.entrySet()) {
            intentExtras.putString(entry.getKey(), entry.getValue());
        }

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtras(intentExtras);

        // The notification payload is only logged; what is shown comes from the data keys.
        if (gcmMessage.getNotification() != null) {
            Timber.v("Message Notification Body: " + gcmMessage.getNotification().getBody());
        }

        // The Intent is saved before the broadcast, so it is recorded whatever the receivers
        // decide.
        NotificationUtils.saveNotificationIntent(notificationIntent, this);

        sendStartBroadcast(notificationIntent);
    }

    private void sendStartBroadcast(Intent intent) {
        Intent broadcast = new Intent("EvoStartNotification");
        // Delivery is limited to receivers in this app, so other apps never see the alert data.
        broadcast.setPackage(getPackageName());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            broadcast.putExtras(extras);
        }

        // A receiver that sets RESULT_OK has handled the alert itself; otherwise a notification is shown.
        sendOrderedBroadcast(broadcast, null, new BroadcastReceiver() {
            // This result receiver runs after every other receiver of the ordered broadcast and
            // sees the result code they leave.
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null) {
                    Timber.d("onReceive notification intent is null");
                    return;
                }

                // The broadcast starts with RESULT_CANCELED as its initial code, so if no receiver
                // changes it the alert goes on to become a notification.
                final int resultCode = getResultCode();
                final String alertType = intent.getStringExtra("AlertType");

                // A missing AlertType shows nothing. Comparisons are exact, so only STATUS UPDATE,
                // ALARM and TROUBLE in exactly that case pass.
                if (resultCode != Activity.RESULT_OK && alertType != null) {
                    // A status update needs a non-empty alert text, so the AlertText fallback in
                    // showNotification is never reached for this type.
                    if (alertType.equals("STATUS UPDATE")) {
                        final String alert = intent.getStringExtra("alert");

                        if (alert == null || alert.isEmpty()) {
                            return;
                        }
                    } else if (!alertType.equals("ALARM") && !alertType.equals("TROUBLE")) {
                        // Unknown alert. DO NOT SEND.
                        return;
                    }

                    showNotification(intent);
                }
            }
        }, null, Activity.RESULT_CANCELED, null, null);
    }

    private void showNotification(Intent notificationIntent) {

        // These keys come straight from the data map copied in onMessageReceived; a missing key
        // reads as null.
        final String alertType = notificationIntent.getStringExtra("AlertType");
        final String alert = notificationIntent.getStringExtra("alert");
        final String alertText = notificationIntent.getStringExtra("AlertText");
        final String vehicleName = notificationIntent.getStringExtra("VehicleName");
        final String sound = notificationIntent.getStringExtra("Sound");

        // Fall back to AlertText when alert is empty.
        String textToDisplay = alert;
        // alert wins when non-empty; otherwise AlertText is used, and it may itself be null.
        if (textToDisplay == null || textToDisplay.isEmpty()) {
            textToDisplay = alertText;
        }

        // 0 here means no usable sound and steers the branches below.
        final int nSoundResId = resolveSoundResource(sound);

        // Remove any "null:" fragments from the text.
        if (!TextUtils.isEmpty(textToDisplay) && textToDisplay.contains("null:")) {
            // Every occurrence is removed, so "null:Text" becomes "Text".
            textToDisplay = textToDisplay.replace("null:", "");
        }

        // Creating an explicit intent for an Activity in your app
        Intent intent = new Intent(FirebaseCloudMessagingService.this, MainActivity.class);
        // Copying all extras lets MainActivity read the same alert data when the notification is
        // tapped.
        final Bundle extras = notificationIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }

        // Random ID so earlier notifications are not overwritten. It is also the request code, so
        // each alert keeps its own PendingIntent and extras.
        final int notificationId = AppUtils.randomInRange(0, 10000);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so two alerts that draw the same random number share one PendingIntent and
        // one notification slot.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Android O and later build through NotificationHelper; older versions build a
        // NotificationCompat notification in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
            Notification.Builder builder = null;
            // Only ALARM, matched here in any case, gets special sound handling. If it has a
            // sound, the notification is built with that sound, and when the ringer is off the
            // sound is also played directly. If it has none, a plain sound notification is built.
            // Every other type passes its sound ID, possibly 0, to buildSoundNotification.
            if (alertType != null && alertType.equalsIgnoreCase("ALARM")) {
                if ((nSoundResId != 0) && AppUtils.isRingerOn(getApplicationContext())) {
                    // Alarm sound present and ringer on.
                    builder = notificationHelper.buildAlarmNotification(alertType, textToDisplay, nSoundResId);
                } else if (nSoundResId != 0) {
                    // Alarm sound present and ringer off: play the sound directly.
                    builder = notificationHelper.buildAlarmNotification(alertType, textToDisplay, nSoundResId);
                    AppUtils.playSound(getApplicationContext(), nSoundResId);
                } else {
                    // No alarm sound.
                    builder = notificationHelper.buildSoundNotification(alertType, textToDisplay, 0);
                }
            } else {
                builder = notificationHelper.buildSoundNotification(alertType, textToDisplay, nSoundResId);
            }

            if (builder != null) {
                builder.setContentIntent(pendingIntent);

                // The same random ID serves as the notification ID and the PendingIntent request
                // code.
                notificationHelper.showNotification(notificationId, builder);
            }
        } else {
            // The current ProductVariant's launcher icon serves as both the large bitmap and the
            // small icon.
            final Bitmap icon = BitmapFactory.decodeResource(getApplicationContext().getResources(),
                    ProductVariant.getInstance().getLauncherIcon());
            // The second argument is a channel ID, here the app name string; versions before O
            // ignore channels.
            final NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this, getApplicationContext().getString(R.string.app_name))
                    .setSmallIcon(ProductVariant.getInstance().getLauncherIcon())
                    .setLargeIcon(icon)
                    .setContentTitle(alertType);

            // Big text style lets long alert text expand; auto-cancel removes the notification
            // once it is tapped.
            final NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(textToDisplay);
            compatBuilder.setStyle(bigText);
            compatBuilder.setContentText(textToDisplay);
            compatBuilder.setAutoCancel(true);
            compatBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            compatBuilder.setContentIntent(pendingIntent);

            // play sound based on phone settings
            if ((nSoundResId != 0) && AppUtils.isRingerOn(getApplicationContext())) {
                //play notify song (based on phone settings)
                String uriPath = "android.resource://" + getPackageName() + "/" + nSoundResId;
                // An android.resource URI built from the package name and the numeric resource ID
                // lets the notification play the raw sound itself.
                compatBuilder.setSound(Uri.parse(uriPath));
            } else if ((nSoundResId != 0) && !AppUtils.isRingerOn(getApplicationContext())) {
                // ringer off: play the sound directly
                AppUtils.playSound(getApplicationContext(), nSoundResId);

            } else {
                // no alarm sound: use the default notification sound
                compatBuilder.setDefaults(Notification.DEFAULT_SOUND);

            }

            // Get an instance of the NotificationManager service
            final NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // If the service lookup returns null, no notification is posted.
            if (notificationManager != null) {
                notificationManager.notify(notificationId, compatBuilder.build());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Timber.v(TAG + "Refreshed token");

        // Store the new FCM registration token.
        NotificationUtils.saveRegistrationId(this, token);
    }
}
