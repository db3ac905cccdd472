/*
 * Drives the real reminder screens in Robolectric: the list is opened through Settings, the form
 * is filled and its result handed back by hand, and the checks read DatabaseHelper rows,
 * ShadowAlarmManager alarms and posted notifications. Expected trigger times come from next(),
 * which uses the current clock, and are compared to the minute. The fields are made per test
 * instance, after AppTestCase has cleared the previous test's statics.
 */
package com.sylelio.es2installer.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylelio.es2installer.AppTestCase;
import com.sylelio.es2installer.R;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.Reminder;
import com.sylelio.es2installer.ui.activity.ReminderActivity;
import com.sylelio.es2installer.ui.activity.ReminderListActivity;
import com.sylelio.es2installer.ui.activity.SettingsActivity;
import com.sylelio.es2installer.ui.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;

public class ReminderJobsTest extends AppTestCase {

    /**
     * Days run from 1 (Monday) to 7 (Sunday), so day d uses index d - 1: day 1 is index 0 and day
     * 7 is index 6.
     */
    private static final int[] DAY_BUTTONS = {R.id.buttonMonday, R.id.buttonTuesday, R.id.buttonWednesday,
            R.id.buttonThursday, R.id.buttonFriday, R.id.buttonSaturday, R.id.buttonSunday};

    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper store = DatabaseHelper.getInstance(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    /**
     * openList sets this, and every helper that reads the list needs it to have run first.
     */
    private ActivityController<ReminderListActivity> list;

    /** Settings → reminders, as the app opens the list. */
    private void openList() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.buttonReminders).performClick();
        // The list is built from the intent that Settings started, so it gets whatever extras the
        // app passes.
        list = Robolectric.buildActivity(ReminderListActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        settle();
    }

    /** Runs the rows' delayed binding and the broadcasts between the rows and the list. */
    private static void settle() {
        // Idling 2 s on the looper clock runs the delayed posts that fall within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Fills the reminder screen that the list opened (Add, or a row's Edit) and hands its result back; returns the new key. */
    private int fillForm(int hour, int minute, int... dayClicks) {
        // This is only present after an Add or Edit click on the list; otherwise it is null and
        // the next line fails.
        ShadowActivity.IntentForResult opened = shadowOf(list.get()).getNextStartedActivityForResult();
        ReminderActivity form = Robolectric.buildActivity(ReminderActivity.class, opened.intent).setup().get();
        TimePicker picker = form.findViewById(R.id.timePicker);
        picker.setHour(hour);
        picker.setMinute(minute);
        for (int day : dayClicks) form.findViewById(DAY_BUTTONS[day - 1]).performClick();
        // The form's confirm button shares the id buttonGarageAdd with the list's Add button.
        form.findViewById(R.id.buttonGarageAdd).performClick();
        // The result is delivered while the list is paused and then the list is resumed, in the
        // order Android follows when it returns a result.
        list.pause();
        shadowOf(list.get()).receiveResult(opened.intent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        list.resume();
        settle();
        // The form puts the key in its result intent; 0 means the extra was missing.
        return shadowOf(form).getResultIntent().getIntExtra(context.getString(R.string.tag_reminder_key), 0);
    }

    private int add(int hour, int minute, int... days) {
        list.get().findViewById(R.id.buttonGarageAdd).performClick();
        return fillForm(hour, minute, days);
    }

    private View row(int position) {
        // getChildAt counts laid-out rows by screen position, so a row that has not been laid out
        // comes back null.
        return ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private String text(int viewId) {
        return ((TextView) list.get().findViewById(viewId)).getText().toString();
    }

    /** A tap on a row's switch. */
    private static void tap(View row) {
        View cover = row.findViewById(R.id.buttonCover);
        // A down and an up at the same point are sent to the cover, as a finger would, instead of
        // calling performClick on the switch.
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        settle();
    }

    private ScheduledAlarm alarmOf(int key) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Alarms are matched by the reminder key extra in their PendingIntent. If no alarm
            // matches, null is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(context.getString(R.string.tag_reminder_key), 0) == key) return alarm;
        }
        return null;
    }

    /** The first time after now at hour:minute on one of the days (Monday = 1 .. Sunday = 7), or on any day without them, in minutes. */
    private static long next(int hour, int minute, Integer... days) {
        LocalDateTime when = LocalDate.now().atTime(hour, minute);
        // Worked example: on a Wednesday at 09:00, next(7, 5, 1, 5) finds today's 07:05 already
        // past, skips Thursday (day 4), and returns Friday 07:05. A time equal to now counts as
        // past because of !isAfter.
        while (!when.isAfter(LocalDateTime.now()) || days.length > 0 && !Arrays.asList(days).contains(when.getDayOfWeek().getValue())) {
            when = when.plusDays(1);
        }
        return when.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() / 60000;
    }

    private static void assertAlarmAt(long minutes, ScheduledAlarm alarm) {
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.allowWhileIdle);
        // Comparing whole minutes ignores the seconds the app adds or drops.
        assertEquals(minutes, alarm.triggerAtTime / 60000);
    }

    @Test
    public void listShowsRemindersWithTheHelpText() {
        openList();
        assertEquals(context.getString(R.string.no_reminder), text(R.id.reminder_list_help_text));
        add(7, 5, 1, 5);
        // The list is destroyed and opened again, so the reopened rows come from the store rather
        // than from the screen's memory.
        list.pause().stop().destroy();

        openList();
        assertEquals(context.getString(R.string.swipe_help_text), text(R.id.reminder_list_help_text));
        assertEquals("07 : 05", text(row(0), R.id.textViewTime));
        assertEquals("Monday - Friday", text(row(0), R.id.textViewRepeat));
    }

    @Test
    public void addSavesTimeAndDaysAndSchedulesAnExactAlarm() {
        openList();
        int key = add(7, 5, 1, 5);

        assertEquals(10705017, key);
        Reminder saved = store.getReminder(key);
        assertEquals(7, saved.getHour());
        assertEquals(5, saved.getMinute());
        assertArrayEquals(new int[]{1, 5}, saved.getRepeatDays());
        assertTrue(saved.isEnabled());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertAlarmAt(next(7, 5, 1, 5), alarmOf(key));
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarmOf(key).operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void firstAlarmGoesToTheNextChosenDayStillAhead() {
        openList();
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime later = now.plusMinutes(1);
        int dayAfterTomorrow = now.plusDays(2).getDayOfWeek().getValue();

        // A time equal to the current minute is already passed, so it goes to tomorrow. The
        // one-minute-later reminder is limited to the day after tomorrow, so today and tomorrow
        // are both skipped.
        int passed = add(now.getHour(), now.getMinute());
        int otherDay = add(later.getHour(), later.getMinute(), dayAfterTomorrow);

        assertAlarmAt(next(now.getHour(), now.getMinute()), alarmOf(passed));
        assertAlarmAt(next(later.getHour(), later.getMinute(), dayAfterTomorrow), alarmOf(otherDay));
    }

    @Test
    public void editCancelsTheOldAlarmAndSchedulesTheNewOne() {
        openList();
        int old = add(7, 5, 1, 5);

        // A row's buttonSave opens the edit form, which fillForm then picks up as the next started
        // activity for result.
        row(0).findViewById(R.id.buttonSave).performClick();
        settle();
        int edited = fillForm(8, 30, 5);

        assertEquals(10830001, edited);
        assertNull(store.getReminder(old));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The form starts from the old days 1 and 5, so clicking Friday turns it off and leaves
        // Monday.
        assertAlarmAt(next(8, 30, 1), alarmOf(edited));
        assertEquals("08 : 30", text(row(0), R.id.textViewTime));
    }

    @Test
    public void switchTurnsTheReminderOffAndOn() {
        openList();
        int key = add(7, 5, 1, 5);

        // The first tap disables the reminder and cancels its alarm; the second tap enables it and
        // schedules the alarm again.
        tap(row(0));
        assertFalse(store.getReminder(key).isEnabled());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        tap(row(0));
        assertTrue(store.getReminder(key).isEnabled());
        assertAlarmAt(next(7, 5, 1, 5), alarmOf(key));
        // The list takes the rows' broadcasts from this app alone.
        assertEquals(Context.RECEIVER_NOT_EXPORTED, receiverFlags("ACTION_ENABLE"));
    }

    @Test
    public void deleteRemovesTheReminderAndCancelsItsAlarm() {
        openList();
        int key = add(7, 5, 1, 5);

        row(0).findViewById(R.id.buttonDelete).performClick();
        settle();

        assertNull(store.getReminder(key));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(0, ((RecyclerView) list.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(context.getString(R.string.no_reminder), text(R.id.reminder_list_help_text));
    }

    /** Keeps the reminders and their firing within one minute. */
    private static LocalTime startOfAMinute() throws InterruptedException {
        // After second 40, the test sleeps into the next minute; for example, at second 45 it
        // sleeps 16 s to second 1, so adding and firing happen within one minute.
        if (LocalTime.now().getSecond() > 40) Thread.sleep((61 - LocalTime.now().getSecond()) * 1000L);
        return LocalTime.now();
    }

    @Test
    public void firedReminderNotifiesThenDisablesAOneShotAndRepeatsOnItsNextDay() throws Exception {
        openList();
        LocalTime now = startOfAMinute();
        int once = add(now.getHour(), now.getMinute());
        int weekly = add(now.getHour(), now.getMinute(), 1, 7);

        // fireAlarm delivers both PendingIntents at once, inside the reminders' own minute.
        alarms.fireAlarm(alarmOf(once));
        alarms.fireAlarm(alarmOf(weekly));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, posted.size());
        assertEquals(context.getString(R.string.reminder), posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
        // The one-shot reminder is disabled and loses its alarm. The weekly one stays on and is
        // moved to its next Monday or Sunday.
        assertFalse(store.getReminder(once).isEnabled());
        assertTrue(store.getReminder(weekly).isEnabled());
        assertNull(alarmOf(once));
        assertAlarmAt(next(now.getHour(), now.getMinute(), 1, 7), alarmOf(weekly));
    }

    @Test
    public void oneShotFiredOutsideItsMinuteShowsNothingAndStaysOn() {
        openList();
        // Two minutes ahead puts the firing outside the reminder's minute.
        LocalTime soon = LocalTime.now().plusMinutes(2);
        int once = add(soon.getHour(), soon.getMinute());

        alarms.fireAlarm(alarmOf(once));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(store.getReminder(once).isEnabled());
    }
}
