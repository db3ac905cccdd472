/*
 * Lists the stored reminders and keeps their system alarms in step with changes made elsewhere.
 * Adding and editing both go through ReminderActivity under one request code. Its result carries a
 * key to cancel and a key to schedule, and onActivityResult applies them in that order. A receiver
 * registered in onCreate handles four in-app actions by cancelling an alarm, scheduling one or
 * opening a reminder for editing. Each alarm is a broadcast to AlarmReceiver whose PendingIntent
 * request code is the reminder key, which is how cancelReminder finds the alarm that
 * scheduleReminder set. onResume rebuilds the list from the database every time the screen
 * returns.
 */
package com.sylelio.es2installer.ui.activity;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.alarm.AlarmReceiver;
import com.sylelio.es2installer.adapter.ReminderAdapter;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.Reminder;
import com.sylelio.es2installer.util.AppUtils;

import timber.log.Timber;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ReminderListActivity extends AuthenticatedActivity implements View.OnClickListener
{
    /**
     * Used for both adding and editing, so onActivityResult handles both results the same way.
     */
    private static final int REQUEST_CODE_REMINDER	= 11;

    /**
     * Read once when the class loads. It only controls the extra log line in buildCalendar.
     */
    private static final boolean debugEnabled = AppUtils.isTestMode();

    /**
     * The receiver registered in onCreate filters on these action strings, and reminderReceiver
     * handles each one.
     */
    private static final String ACTION_DISABLE = "ACTION_DISABLE";
    private static final String ACTION_DELETE  = "ACTION_DELETE";
    private static final String ACTION_EDIT    = "ACTION_EDIT";
    private static final String ACTION_ENABLE  = "ACTION_ENABLE";

    @BindView(R.id.buttonGarageAdd)
    Button         mButtonAdd;

    @BindView(R.id.imageButtonBack)
    ImageButton    mImageButtonBack;

    @BindView(R.id.recyclerView)
    RecyclerView   mRecyclerView;

    @BindView(R.id.textViewTitle)
    TextView	   mTextViewTitle;

    private ReminderAdapter reminderAdapter;
    private DatabaseHelper  reminderStore;

    @BindView(R.id.reminder_list_help_text)
    TextView reminderHelpText;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Returns a calendar set to today's date in the default time zone at hour:min, with seconds
     * set to 0. A weekDay of 0 keeps today. Any other value is set as DAY_OF_WEEK, which moves
     * within the calendar's current week and may land in the past. scheduleReminder always passes
     * 0.
     */
    private Calendar buildCalendar( final int hour,
                                    final int min,
                                    final int weekDay )
    {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis( System.currentTimeMillis() );
        calendar.set( Calendar.HOUR_OF_DAY, hour );
        calendar.set( Calendar.MINUTE, min );
        calendar.set( Calendar.SECOND, 0 );

        if( weekDay != 0 )
        {
            calendar.set( Calendar.DAY_OF_WEEK, weekDay );
        }

        if( debugEnabled )
        {
            Timber.i( "Calendar time: " + calendar.get( Calendar.YEAR ) + "/" + calendar.get( Calendar.MONTH ) + "/" +
                      calendar.get( Calendar.DATE ) + "-" + calendar.get( Calendar.HOUR_OF_DAY ) + ":" +
                      calendar.get( Calendar.MINUTE ) );
        }

        return calendar;
    }

    /**
     * Rebuilds a PendingIntent with the same target class and with the key as request code.
     * PendingIntent matching ignores extras, so this equals the one scheduleReminder gave the
     * alarm, and cancel removes that alarm. The database row is not touched here.
     */
    private void cancelReminder( final int key )
    {
        Timber.i( "CancelReminderByKey: [" + key + "]" );
        final AlarmManager alarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
        final Intent alarmIntent = new Intent( this, AlarmReceiver.class );
        final PendingIntent pendingIntent =
                PendingIntent.getBroadcast( this, key, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT );

        if( alarmManager != null )
        {
            alarmManager.cancel( pendingIntent );
        }

        updateHelpText();
    }

    /**
     * Does nothing when the key has no row, but still refreshes the help text. buildCalendar gives
     * today, and the alarm moves on by days to the first one still ahead that is a repeat day.
     */
    private void scheduleReminder( final int key )
    {
        Timber.i( "ScheduleReminderByKey: [" + key + "]" );

        final Reminder reminder = reminderStore.getReminder( key );

        if( reminder != null )
        {
            final AlarmManager alarmManager = (AlarmManager) getSystemService( Context.ALARM_SERVICE );
            final Intent intent = new Intent( this, AlarmReceiver.class );

            final Calendar when = buildCalendar( reminder.getHour(), reminder.getMinute(), 0 );
            // The loop below adds one day at a time until the time is in the future and, when days
            // is non-empty, the weekday index from AlarmReceiver.toWeekdayIndex is found in days.
            // Example with no days: a 07:00 reminder saved at 08:00 starts at today 07:00, which
            // has passed, and moves to tomorrow 07:00. Saved at 06:00, it stays today.
            // Arrays.binarySearch needs days in ascending order.
            final int[] days = reminder.getRepeatDays();
            // Repeat days run Monday = 1 .. Sunday = 7; a reminder without them takes any day.
            while( when.getTimeInMillis() <= System.currentTimeMillis() ||
                   days.length > 0 && Arrays.binarySearch( days, AlarmReceiver.toWeekdayIndex( when.get( Calendar.DAY_OF_WEEK ) ) ) < 0 )
            {
                // Adding by DATE changes only the day and keeps the hour and minute.
                when.add( Calendar.DATE, 1 );
            }
            Timber.i( "Scheduled alarm: [" + when.get( Calendar.YEAR ) + "/" + when.get( Calendar.MONTH ) +
                      "/" + when.get( Calendar.DATE ) + " -- " + when.get( Calendar.HOUR_OF_DAY ) + ":" +
                      when.get( Calendar.MINUTE ) + ":" + when.get( Calendar.SECOND ) + "]" );

            // The key goes into the intent so AlarmReceiver can tell which reminder fired.
            intent.putExtra( getString( R.string.tag_reminder_key ), reminder.getKey() );

            if( alarmManager != null )
            {
                // setExactAndAllowWhileIdle can fire during Doze on API 23 and up. Older releases
                // fall back to setExact or plain set. Each call sets one one-shot alarm at the
                // computed time and replaces any earlier alarm that has the same key.
                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                                                            PendingIntent.getBroadcast( this, reminder.getKey(), intent, 0 ) );
                }

                else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                {
                    alarmManager.setExact( AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                                           PendingIntent.getBroadcast( this, reminder.getKey(), intent, 0 ) );
                }

                else
                {
                    alarmManager.set( AlarmManager.RTC_WAKEUP, when.getTimeInMillis(),
                                      PendingIntent.getBroadcast( this, reminder.getKey(), intent, 0 ) );
                }
            }
        }

        updateHelpText();
    }

    private List<Reminder> getReminders()
    {
        return reminderStore.getReminders();
    }

    /**
     * Shows the swipe hint when the adapter holds any row and the empty-list text otherwise. It
     * does nothing before an adapter exists. It counts the adapter's rows, not the database rows.
     */
    private void updateHelpText()
    {
        if( reminderAdapter != null )
        {
            reminderHelpText.setText( reminderAdapter.getItemCount() > 0 ? R.string.swipe_help_text : R.string.no_reminder );
        }
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent intent )
    {
        Timber.i( "onActivityResult" );

        if( requestCode == REQUEST_CODE_REMINDER )
        {
            Timber.i( "REQUEST_CODE_REMINDER" );

            // A cancelled result or one without an intent changes no alarms.
            if( resultCode == RESULT_OK && intent != null )
            {
                // Either extra may be absent. It then reads as 0, which is skipped.
                final int key = intent.getIntExtra( getString( R.string.tag_reminder_key ),0 );
                final int keyDelete = intent.getIntExtra( getString( R.string.tag_reminder_key_delete ), 0 );

                // The old alarm is cancelled before the new one is set. When an edit leaves the
                // time and days unchanged, both keys are equal, and the reverse order would cancel
                // the alarm that was just set.
                if( keyDelete != 0 )
                {
                    cancelReminder( keyDelete );
                }

                if( key != 0 )
                {
                    scheduleReminder( key );
                }
            }
        }
    }

    /**
     * Only changes alarms and opens the editor. It writes no rows, and it reads one only through
     * scheduleReminder.
     */
    private BroadcastReceiver reminderReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive( final Context context,
                               final Intent intent )
        {
            if( intent != null && intent.getAction() != null )
            {
                // Shared key for DISABLE and ENABLE. DELETE reads the delete-key extra instead.
                final int key = intent.getIntExtra( getString( R.string.tag_reminder_key ), 0 );

                switch( intent.getAction() )
                {
                    case ACTION_DISABLE:
                        if( key != 0 )
                        {
                            cancelReminder( key );
                        }

                        break;

                    case ACTION_DELETE:
                        final int keyDelete = intent.getIntExtra( getString( R.string.tag_reminder_key_delete ), 0 );

                        if( keyDelete != 0 )
                        {
                            cancelReminder( keyDelete );
                        }

                        break;

                    // Opens the editor with the key so it preloads that reminder. The result comes
                    // back through onActivityResult.
                    case ACTION_EDIT:
                        final int keyEdit = intent.getIntExtra( getString( R.string.tag_reminder_key ), 0 );

                        if( keyEdit != 0 )
                        {
                            final Intent intentEdit = new Intent( ReminderListActivity.this, ReminderActivity.class );
                            intentEdit.putExtra( getString( R.string.tag_reminder_key ), keyEdit );
                            startActivityForResult( intentEdit, REQUEST_CODE_REMINDER );
                        }

                        break;

                    case ACTION_ENABLE:
                        if( key != 0 )
                        {
                            scheduleReminder( key );
                        }

                        break;

                    default:
                        break;
                }
            }

            else
            {
                Timber.e( "intent or action is null" );
            }
        }
    };

    @Override
    public void onClick( final View v )
    {
        switch( v.getId() )
        {
            // No key extra is added, so ReminderActivity starts a new reminder.
            case R.id.buttonGarageAdd:
                final Intent intent = new Intent( this, ReminderActivity.class );
                startActivityForResult( intent, REQUEST_CODE_REMINDER );
                break;

            case R.id.imageButtonBack:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_reminder_list );
        // Binding must come before any of the annotated views are used below.
        ButterKnife.bind( this );
        setSupportActionBar( toolbar );
        reminderStore = DatabaseHelper.getInstance( this );
        final Typeface tf = Typeface.createFromAsset( getAssets(), getString( R.string.custom_font_name ) );
        mButtonAdd.setTypeface( tf );
        mTextViewTitle.setTypeface( tf );
        final LinearLayoutManager layoutManager = new LinearLayoutManager( this );
        mRecyclerView.setHasFixedSize( true );
        mRecyclerView.setLayoutManager( layoutManager );
        reminderAdapter = new ReminderAdapter( this );
        mRecyclerView.setAdapter( reminderAdapter );
        // Listeners
        mButtonAdd.setOnClickListener( this );
        mImageButtonBack.setOnClickListener( this );
        // onResume runs after onCreate and rebuilds the adapter, so it replaces the rows filled in
        // here.
        final List<Reminder> reminders = getReminders();
        for( final Reminder reminder: reminders )
        {
            reminderAdapter.addReminder( reminder );
        }
        final IntentFilter filter = new IntentFilter();
        filter.addAction( ACTION_DISABLE );
        filter.addAction( ACTION_DELETE );
        filter.addAction( ACTION_EDIT );
        filter.addAction( ACTION_ENABLE );
        // The receiver stays registered for the life of the activity and is removed in onDestroy.
        registerAppReceiver( reminderReceiver, filter );
        final ComponentName receiver = new ComponentName( this, AlarmReceiver.class );
        final PackageManager packageManager = getPackageManager();
        // Turns the AlarmReceiver component on so scheduled broadcasts can reach it. DONT_KILL_APP
        // keeps the app running through the change.
        packageManager.setComponentEnabledSetting( receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver( reminderReceiver );
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // A fresh adapter on every resume picks up rows changed while another screen, such as
        // ReminderActivity, was in front.
        reminderAdapter = new ReminderAdapter( this );
        mRecyclerView.setAdapter( reminderAdapter );
        final List<Reminder> reminders = getReminders();
        Timber.i( "-----------------------" );
        if( reminders != null && !reminders.isEmpty() )
        {
            for( final Reminder reminder: reminders )
            {
                reminderAdapter.addReminder( reminder );
                Timber.i( "Reminder: " + reminder.getKey() + " enabled: " + reminder.isEnabled() );
            }
        }
        else
        {
            Timber.i( "Empty reminder list : cancel all notifications" );
            // With no reminders stored, any notifications this app still shows are cleared.
            final NotificationManager notificationManager = (NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
            if( notificationManager != null )
            {
                notificationManager.cancelAll();
            }
        }
        updateHelpText();
        Timber.i( "-----------------------" );
    }
}
