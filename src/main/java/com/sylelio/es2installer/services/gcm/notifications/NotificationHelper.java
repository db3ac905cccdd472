/*
 * Creates three notification channels for Android O and later and builds notifications that post
 * to them. The constructor creates the channels at once, so any instance can build and post
 * immediately. Each builder method returns a Notification.Builder that callers may still change
 * before passing it to showNotification. showNotification builds the notification and posts it
 * through a NotificationManager that is fetched lazily. Channel ONE carries alarms with a custom
 * sound, TWO carries reminders, and THREE carries other messages with an optional per-notification
 * sound.
 */
package com.sylelio.es2installer.services.gcm.notifications;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;

/**
 * The annotation only quiets lint about API 26 calls; NotificationChannel and Builder(Context,
 * String) do not exist below Android O, so callers must check the SDK level before constructing
 * this helper.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationHelper extends ContextWrapper {
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context base) {
        super(base);
        this.context = base;

        // This runs on every construction, and creating a channel whose id already exists does not
        // reset its sound, vibration or importance. Edits to those settings below therefore reach
        // only devices where the channel is new.
        this.createNotificationChannels();
    }

    private NotificationManager getNotificationManager() {
        // Fetched on first use and then cached for the life of this helper.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    public Notification.Builder buildReminderNotification(String title, String message) {
        return new Notification.Builder(getApplicationContext(), "com.sylelio.es2installer.TWO")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(ProductVariant.getInstance().getLauncherIcon())
                .setAutoCancel(true);
    }

    /**
     * Posts to channel "ONE", the alarm channel. The large icon is decoded from the same launcher
     * resource as the small icon. soundResId is not read here.
     */
    public Notification.Builder buildAlarmNotification(String title, String message, int soundResId) {
        Bitmap largeIcon = BitmapFactory.decodeResource(getApplicationContext().getResources(), ProductVariant.getInstance().getLauncherIcon());
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "com.sylelio.es2installer.ONE")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(ProductVariant.getInstance().getLauncherIcon())
                .setLargeIcon(largeIcon)
                .setAutoCancel(true);

        // FLAG_INSISTENT is a flag of the notification, not a default: it repeats the alarm sound
        // until the user acts. The builder has no public setter for it before Tiramisu.
        Notification alarm = builder.build();
        alarm.flags |= Notification.FLAG_INSISTENT;
        // recoverBuilder wraps the finished notification in a builder again, so this method
        // returns the same type as the other builders and fits showNotification.
        return Notification.Builder.recoverBuilder(getApplicationContext(), alarm);
    }

    /**
     * Create notification channel for O devices
     */
    public void createNotificationChannels() {
        // Alarms
        NotificationChannel alarmNotification = new NotificationChannel("com.sylelio.es2installer.ONE",
                context.getString(R.string.alarm),
                NotificationManager.IMPORTANCE_HIGH);

        // The channel's name and description both come from the same string resource.
        alarmNotification.setDescription(context.getString(R.string.alarm));
        alarmNotification.enableLights(true);
        alarmNotification.enableVibration(true);
        alarmNotification.setLightColor(Color.RED);
        alarmNotification.setShowBadge(true);
        alarmNotification.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + R.raw.car_alarme), null);
        alarmNotification.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Pattern values alternate off and on in milliseconds: start at once, vibrate 1000, pause
        // 500, then vibrate 1000.
        alarmNotification.setVibrationPattern(new long[]{0, 1000, 500, 1000});

        getNotificationManager().createNotificationChannel(alarmNotification);

        // Reminders
        NotificationChannel reminderNotification = new NotificationChannel("com.sylelio.es2installer.TWO",
                context.getString(R.string.reminder),
                NotificationManager.IMPORTANCE_HIGH);

        reminderNotification.setDescription(context.getString(R.string.reminder));
        reminderNotification.enableLights(true);
        reminderNotification.enableVibration(true);
        reminderNotification.setLightColor(Color.RED);
        reminderNotification.setShowBadge(true);
        reminderNotification.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // Five values: wait 100, vibrate 100, wait 100, vibrate 100, wait 100, which gives two
        // short pulses within half a second.
        reminderNotification.setVibrationPattern(new long[]{100, 100, 100, 100, 100});

        getNotificationManager().createNotificationChannel(reminderNotification);

        // Other
        NotificationChannel otherNotification = new NotificationChannel("com.sylelio.es2installer.THREE",
                context.getString(R.string.other),
                NotificationManager.IMPORTANCE_HIGH);

        otherNotification.setDescription(context.getString(R.string.other));
        otherNotification.enableLights(true);
        otherNotification.enableVibration(true);
        otherNotification.setLightColor(Color.RED);
        otherNotification.setShowBadge(true);
        otherNotification.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        otherNotification.setVibrationPattern(new long[]{0, 1000, 500, 1000});

        getNotificationManager().createNotificationChannel(otherNotification);
    }

    /**
     * Show the notification to the user
     * <p>
     * The builder is provided, rather than the notification, to allow for modification
     * before send to the user. Eg; Updating a large icon.
     */
    public void showNotification(int id, Notification.Builder notificationBuilder) {
        // Calling notify with an id that is already showing replaces that notification rather than
        // adding a second one.
        getNotificationManager().notify(id, notificationBuilder.build());
    }


    /**
     * soundResId is a raw resource id. 0 means no sound is set on the builder.
     */
    public Notification.Builder buildSoundNotification(String title, String message, int soundResId) {
        // Posted to channel THREE, the "other" channel created in createNotificationChannels.
        Notification.Builder builder = new Notification.Builder(getApplicationContext(), "com.sylelio.es2installer.THREE");
        if(soundResId != 0) {
            // The URI points at the raw resource by its numeric id under this package.
            builder.setSound(Uri.parse("android.resource://" + this.getPackageName() + "/" + soundResId));
        }
        return builder
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(ProductVariant.getInstance().getLauncherIcon())
                .setAutoCancel(true);
    }

}
