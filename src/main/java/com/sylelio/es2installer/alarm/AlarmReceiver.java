/*
 * Handles reminder alarms: on each broadcast it loads the reminder whose key is in the intent
 * extra, and it posts a notification when the current hour and minute equal the reminder's and the
 * reminder is enabled. After that it either disables a one-off reminder or books the next weekly
 * occurrence. The next occurrence is found by converting between Calendar day constants and the
 * Monday=1..Sunday=7 indices held in the repeat days. It is booked with AlarmManager as a
 * broadcast back to this receiver carrying the same key. The context field is set at the start of
 * onReceive and read later by scheduleNextAlarm, so it must be assigned first.
 */
package com.sylelio.es2installer.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.sylelio.es2installer.ProductVariant;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.services.gcm.notifications.NotificationHelper;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.Reminder;
import com.sylelio.es2installer.ui.activity.SplashActivity;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Assigned on each onReceive before any helper runs; scheduleNextAlarm reads it instead of
     * taking a context parameter.
     */
    Context context;

    /**
     * Read once when the class loads; only gates the detailed time-match logging.
     */
    private static final boolean debug = AppUtils.isTestMode();

    //NOTE: first day is Monday=1 and so on..
    public static int toWeekdayIndex(int day) {
        // Calendar.WEDNESDAY gives 3; any value that is not a Calendar day constant falls through
        // to 0.
        switch (day) {
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
            case Calendar.SUNDAY:
                return 7;
        }
        return 0;
    }

    /**
     * Inverse of toWeekdayIndex: 5 gives Calendar.FRIDAY, and anything outside 1..7 gives 0.
     */
    private int toCalendarDay(int day) {
        switch (day) {
            case 1:
                return Calendar.MONDAY;
            case 2:
                return Calendar.TUESDAY;
            case 3:
                return Calendar.WEDNESDAY;
            case 4:
                return Calendar.THURSDAY;
            case 5:
                return Calendar.FRIDAY;
            case 6:
                return Calendar.SATURDAY;
            case 7:
                return Calendar.SUNDAY;
        }
        return 0;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Timber.i("onReceive");
        context = ctx;
        if (intent == null) {
            return;
        }
        // Get reminder
        int reminderKey = intent.getIntExtra(context.getString(R.string.tag_reminder_key), 0);
        // The key is 0 when the extra is absent, and then the broadcast is ignored.
        if (reminderKey != 0) {
            Timber.i("Reminder key: [" + reminderKey + "]");
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
            Reminder reminder = dbHelper.getReminder(reminderKey);
            // A null reminder ends handling here, so no further alarm is booked for it.
            if (reminder == null) {
                return;
            }

            // A repeating reminder always books its next occurrence, even when this delivery
            // missed the time or the reminder is disabled, so the weekly chain keeps going.
            if (reminder.getRepeatDays().length > 0) {
                Timber.i("Has repeat");
                if (isTimeMatched(reminder) && reminder.isEnabled()) {
                    showNotification(ctx);
                    logCurrentTime();
                }
                scheduleNextAlarm(intent);
            } else {
                // A one-off reminder is disabled and saved once it fires; if the time does not
                // match, it stays enabled and nothing is rebooked.
                Timber.i("No repeat");
                if (isTimeMatched(reminder) && reminder.isEnabled()) {
                    showNotification(ctx);
                    logCurrentTime();
                    reminder.setEnabled(false);
                    dbHelper.updateReminder(reminder);
                }
            }
        }
    }

    /**
     * Calendar.MONTH is zero-based, so January is logged as 0.
     */
    private void logCurrentTime() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        Timber.i("Alarm fired at " + year + "/" + month + "/" + day + " - " + hour + ":" + minute);
    }

    // Exclusive upper bounds for a valid reminder time
    int hourLimit = 25, minuteLimit = 61;

    /**
     * Loads the reminder again by the intent's key and books its next weekly occurrence at the
     * stored hour and minute.
     */
    private void scheduleNextAlarm(Intent intent) {
        int reminderKey = intent.getIntExtra(context.getString(R.string.tag_reminder_key), 0);
        Reminder reminder = DatabaseHelper.getInstance(context).getReminder(reminderKey);
        int hour = reminder.getHour();
        int minute = reminder.getMinute();
        int[] repeat = reminder.getRepeatDays();
        Timber.e("ReminderPO: " + hour + ":" + minute);
        if (hour < hourLimit  && minute < minuteLimit) {
            Calendar c = Calendar.getInstance();
            // The week runs Monday to Sunday, as the repeat days do, whatever the locale's first day.
            c.setFirstDayOfWeek(Calendar.MONDAY);
            c.setTimeInMillis(System.currentTimeMillis());
            int currentDay = toWeekdayIndex(c.get(Calendar.DAY_OF_WEEK));
            Timber.i("Current day is: [" + currentDay + "]");
            if (repeat.length > 0) {
                int nextDay = 0;
                // Takes the first listed day after today; with days in ascending order that is the
                // nearest one. For example, on Wednesday (3) with repeat {1, 5}, nextDay becomes
                // 5, which is Friday of this week.
                for (int day: repeat) {
                    if (day > currentDay) {
                        nextDay = day;
                        Timber.i("Next scheduled day (in the rest of this week) is: [" + nextDay + "]");
                        break;
                    }
                }
                // No later day remains this week, so it wraps to the first listed day one week
                // ahead. For example, Wednesday with repeat {1, 2} moves the date to next
                // Wednesday, then DAY_OF_WEEK Monday lands on that week's Monday. A reminder set
                // only for today's weekday also ends up here and fires in seven days.
                if (nextDay == 0) {
                    nextDay = repeat[0];
                    // 7 days = 604,800,000 ms, which still fits in an int. Setting DAY_OF_WEEK
                    // afterwards moves within the Monday-to-Sunday week of this shifted date.
                    c.setTimeInMillis(System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);
                    Timber.i("Next scheduled day (in the next week) is: [" + nextDay + "]");
                }

                // Seconds are zeroed so the alarm falls inside the reminder's own minute, which is
                // what isTimeMatched compares.
                c.set(Calendar.HOUR_OF_DAY, hour);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                if (nextDay != 0) {
                    c.set(Calendar.DAY_OF_WEEK, toCalendarDay(nextDay));
                }
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH) + 1;
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
                int second = c.get(Calendar.SECOND);
                Timber.i("Scheduled alarm: [" + year + "/" + month + "/" + day + " -- " + hour + ":" + minute + ":" + second + "]");
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The new intent targets this receiver with the same key, so the next delivery
                // reloads the same reminder.
                Intent i = new Intent(context, AlarmReceiver.class);
                i.putExtra(context.getString(R.string.tag_reminder_key), reminderKey);
                // Using reminderKey as the request code gives each reminder its own PendingIntent,
                // and booking again for the same key replaces that reminder's earlier alarm.
                if (alarmManager != null) {
                    // API 23 and up lets the exact alarm fire while the device is idle in Doze,
                    // API 21 to 22 use setExact, and older versions use set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), PendingIntent.getBroadcast(context, reminderKey, i, 0));
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), PendingIntent.getBroadcast(context, reminderKey, i, 0));
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), PendingIntent.getBroadcast(context, reminderKey, i, 0));
                    }
                }
            } else {
                Timber.e("No next alarm");
            }
        } else {
            // Reached when the stored hour or minute is at or above the limits declared above.
            Timber.e("Receiving wrong intent");
        }
    }

    /**
     * Posts the reminder notification; tapping it opens SplashActivity.
     */
    private void showNotification(Context c) {
        Intent intent = new Intent(c, SplashActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means all reminders share one content
        // PendingIntent, which is updated in place.
        PendingIntent pi = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8 and up, NotificationHelper builds the notification; a null builder means
        // nothing is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper notificationHelper = new NotificationHelper(c);
            Notification.Builder noti = notificationHelper.buildReminderNotification(c.getString(R.string.reminder), c.getString(R.string.reminder_message));
            if (noti != null) {
                noti.setContentIntent(pi);
                // The id comes from randomInRange on each call rather than being fixed, so a new
                // reminder need not replace one still on screen.
                notificationHelper.showNotification(AppUtils.randomInRange(10000, 30000), noti);
            }
        } else {

            // Before Android 8 the notification is built directly, with the default notification
            // sound, default lights, a vibration pattern and auto-cancel on tap. The app name
            // passed as channel id is not used on these versions.
            NotificationManager notificationmanager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Bitmap largeIcon = BitmapFactory.decodeResource(c.getResources(), ProductVariant.getInstance().getLauncherIcon());
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c, c.getString(R.string.app_name)).setSmallIcon(ProductVariant.getInstance().getLauncherIcon()).setLargeIcon(largeIcon).setContentTitle(c.getString(R.string.reminder)).setContentText(c.getString(R.string.reminder_message)).setSound(soundUri).setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_LIGHTS).setContentIntent(pi).setVibrate(new long[]{100, 100, 100, 100, 100});
            if (notificationmanager != null) {
                notificationmanager.notify(AppUtils.randomInRange(10000, 30000), builder.build());
            } else {
                Timber.i("cannot notify because notification manager is null.");
            }
        }
    }

    /**
     * Compares only the hour and minute of now with the reminder's, so a delivery delayed into the
     * next minute gives false and shows nothing. For example, a reminder at 08:30 checked at 08:31
     * returns false.
     */
    private boolean isTimeMatched(Reminder reminder) {
        int hour = reminder.getHour();
        int minute = reminder.getMinute();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        int currentHour = c.get(Calendar.HOUR_OF_DAY);
        int currentMinute = c.get(Calendar.MINUTE);
        if (currentHour == hour && currentMinute == minute) {
            if (debug) Timber.i("isTimeMatched: true -- reminder: [" + hour + ":" + minute + "] / now: [" + currentHour + ":" + currentMinute + "]");
            return true;
        }
        if (debug) Timber.i("isTimeMatched: false -- reminder: [" + hour + ":" + minute + "] / now: [" + currentHour + ":" + currentMinute + "]");
        return false;
    }
}
