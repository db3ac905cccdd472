/*
 * Lets the user pick a time and any set of weekdays for a reminder, saves it to the database and
 * returns its key to the caller. onCreate reads an optional key from the launching intent. A
 * non-zero key loads the stored reminder into the time picker and marks its day buttons selected.
 * The day buttons hold their on/off state in View.setSelected, which onClick toggles and
 * saveReminder reads back. Saving deletes the row being edited, inserts a new row under a key
 * rebuilt from the time and days, and puts both keys in the result intent before finishing.
 */
package com.sylelio.es2installer.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.base.AuthenticatedActivity;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.Reminder;

import timber.log.Timber;

import java.util.ArrayList;

public class ReminderActivity extends AuthenticatedActivity implements View.OnClickListener
{
    /**
     * Day toggles. Their selected state is the only record of which days are chosen, and
     * saveReminder reads it when saving.
     */
    private Button		 mondayButton;
    private Button		 tuesdayButton;
    private Button		 wednesdayButton;
    private Button		 thursdayButton;
    private Button		 fridayButton;
    private Button		 saturdayButton;
    private Button		 sundayButton;
    private ImageButton	 backButton;
    private Button		 garageAddButton;
    private TimePicker	 timePicker;

    /**
     * Key of the reminder being edited, taken from the launching intent. 0 means a new reminder.
     * Every key built in saveReminder starts with the digit 1, so a real key is never 0.
     */
    private int       reminderKey = 0;

    /**
     * Linear scan over the stored repeat days. An empty array gives false.
     */
    private boolean contains( final int[] array, final int value )
    {
        for( int item : array )
        {
            if( item == value )
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds the reminder from the picker and day buttons, stores it and ends the activity with
     * RESULT_OK. The result holds the new key under tag_reminder_key. When editing, it also holds
     * the old key under tag_reminder_key_delete, so the caller can drop the old alarm and set the
     * new one.
     */
    private void saveReminder()
    {
        // Day numbers run Monday = 1 through Sunday = 7 and are added in week order.
        final ArrayList<Integer> alarmDays = new ArrayList<>();

        if( mondayButton.isSelected() )
        {
            alarmDays.add( 1 );
        }

        if( tuesdayButton.isSelected() )
        {
            alarmDays.add( 2 );
        }

        if( wednesdayButton.isSelected() )
        {
            alarmDays.add( 3 );
        }

        if( thursdayButton.isSelected() )
        {
            alarmDays.add( 4 );
        }

        if( fridayButton.isSelected() )
        {
            alarmDays.add( 5 );
        }

        if( saturdayButton.isSelected() )
        {
            alarmDays.add( 6 );
        }

        if( sundayButton.isSelected() )
        {
            alarmDays.add( 7 );
        }

        final Reminder reminder = new Reminder();

        // The picker is set to 24-hour view, so hour is in 0..23.
        final int hour = timePicker.getCurrentHour();
        reminder.setHour( hour );
        final int minute = timePicker.getCurrentMinute();
        reminder.setMinute( minute );
        Timber.i( "Reminder: " + timePicker.getCurrentHour() + ":" + timePicker.getCurrentMinute() );
        // Three-digit repeat field. It stays "000" when no day is selected.
        String repeat = "000";

        if( alarmDays.size() > 0 )
        {
            // Bit mask of the selected days, Monday = 1 ... Sunday = 64
            int repeatValue = 0;

            if( alarmDays.contains( 1 ) )
            {
                repeatValue += 1;
            }

            if( alarmDays.contains( 2 ) )
            {
                repeatValue += 2;
            }

            if( alarmDays.contains( 3 ) )
            {
                repeatValue += 4;
            }

            if( alarmDays.contains( 4 ) )
            {
                repeatValue += 8;
            }

            if( alarmDays.contains( 5 ) )
            {
                repeatValue += 16;
            }

            if( alarmDays.contains( 6 ) )
            {
                repeatValue += 32;
            }

            if( alarmDays.contains( 7 ) )
            {
                repeatValue += 64;
            }

            // Padding to three digits keeps the key a fixed length. Monday and Wednesday give 1 +
            // 4 = 5, written "005". Saturday and Sunday give 96, written "096". All seven days
            // give 127, which is left as it is.
            repeat = String.valueOf( repeatValue );

            if( repeatValue < 10 )
            {
                repeat = "00" + repeatValue;
            }

            else if( repeatValue < 100 )
            {
                repeat = "0" + repeatValue;
            }

            Timber.i( "Repeat: " + repeat );
        }

        reminder.setRepeat( repeat );
        reminder.setEnabled( true );
        final Intent upIntent = new Intent();
        final DatabaseHelper reminderStore = DatabaseHelper.getInstance( this );

        // Editing replaces the row instead of updating it, because the key is rebuilt from the new
        // time and days and may differ from the old key.
        if( reminderKey != 0 )
        {
            reminderStore.deleteReminder( reminderKey );
            upIntent.putExtra( getString( R.string.tag_reminder_key_delete ), reminderKey );
            Timber.i( "delete " + reminderKey );
        }

        // Two-digit hour and minute keep each part of the key at a fixed width.
        String hours = String.valueOf( hour );

        if( hour < 10 )
        {
            hours = "0" + hour;
        }

        String mins = String.valueOf( minute );

        if( minute < 10 )
        {
            mins = "0" + minute;
        }

        // Key layout: "1" + HH + mm + repeat mask
        final int newKey = Integer.valueOf( "1" + hours + mins + repeat );
        // Example: 07:05 on Monday and Wednesday gives "1" + "07" + "05" + "005" = 10705005. The
        // largest key, 23:59 on every day, is 12359127, well inside the int range. Two reminders
        // with the same time and days get the same key.
        reminder.setKey( newKey );
        reminderStore.insertReminder( reminder );
        upIntent.putExtra( getString( R.string.tag_reminder_key ), Integer.valueOf( "1" + hours + mins + repeat ) );
        // The caller reads these extras in its onActivityResult, and finish returns control to it.
        setResult( RESULT_OK, upIntent );
        finish();
    }

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.buttonMonday:
            case R.id.buttonTuesday:
            case R.id.buttonWednesday:
            case R.id.buttonThursday:
            case R.id.buttonFriday:
            case R.id.buttonSaturday:
            case R.id.buttonSunday:
                // Each tap flips the button's selected state. Nothing is stored until the add
                // button calls saveReminder, which reads that state.
                if( v.isSelected() )
                {
                    v.setSelected( false );
                }

                else
                {
                    v.setSelected( true );
                }

                break;

            case R.id.imageButtonBack:
                // The result is set before leaving so the caller sees a cancel and changes no
                // alarms.
                setResult( RESULT_CANCELED );
                onBackPressed();
                break;

            case R.id.buttonGarageAdd:
                saveReminder();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_reminder );
        final Toolbar toolbar = findViewById( R.id.toolbar );
        setSupportActionBar( toolbar );
        // A missing extra reads as 0, which means a new reminder.
        reminderKey = getIntent().getIntExtra( getString( R.string.tag_reminder_key ), 0 );

        if( reminderKey != 0 )
        {
            Timber.i( "mKey: " + reminderKey );
        }

        final Typeface myTypeface = Typeface.createFromAsset( getAssets(), getString( R.string.custom_font_name ) );
        mondayButton = findViewById( R.id.buttonMonday );
        tuesdayButton = findViewById( R.id.buttonTuesday );
        wednesdayButton = findViewById( R.id.buttonWednesday );
        thursdayButton = findViewById( R.id.buttonThursday );
        fridayButton = findViewById( R.id.buttonFriday );
        saturdayButton = findViewById( R.id.buttonSaturday );
        sundayButton = findViewById( R.id.buttonSunday );
        backButton = findViewById( R.id.imageButtonBack );
        garageAddButton = findViewById( R.id.buttonGarageAdd );
        final TextView titleTextView = findViewById( R.id.textViewTitle );
        timePicker = findViewById( R.id.timePicker );
        mondayButton.setOnClickListener( this );
        tuesdayButton.setOnClickListener( this );
        wednesdayButton.setOnClickListener( this );
        thursdayButton.setOnClickListener( this );
        fridayButton.setOnClickListener( this );
        saturdayButton.setOnClickListener( this );
        sundayButton.setOnClickListener( this );
        backButton.setOnClickListener( this );
        garageAddButton.setOnClickListener( this );
        // 24-hour view keeps the picker's hour in 0..23, which matches the two-digit hour in the
        // key.
        timePicker.setIs24HourView( true );

        if( reminderKey != 0 )
        {
            final DatabaseHelper reminderStore = DatabaseHelper.getInstance( this );
            // If no row has this key, the screen keeps its defaults. reminderKey stays set, so
            // saving still deletes by that key.
            final Reminder reminder = reminderStore.getReminder( reminderKey );

            if( reminder != null )
            {
                timePicker.setCurrentHour( reminder.getHour() );
                timePicker.setCurrentMinute( reminder.getMinute() );
                // Day numbers use the same Monday = 1 .. Sunday = 7 scheme that saveReminder
                // writes.
                final int[] repeat_days = reminder.getRepeatDays();

                if( repeat_days != null )
                {
                    if( contains( repeat_days, 1 ) )
                    {
                        mondayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 2 ) )
                    {
                        tuesdayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 3 ) )
                    {
                        wednesdayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 4 ) )
                    {
                        thursdayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 5 ) )
                    {
                        fridayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 6 ) )
                    {
                        saturdayButton.setSelected( true );
                    }

                    if( contains( repeat_days, 7 ) )
                    {
                        sundayButton.setSelected( true );
                    }
                }
            }
        }
    }
}
