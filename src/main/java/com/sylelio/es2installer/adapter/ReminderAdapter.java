/*
 * RecyclerView adapter for reminders held in an in-memory list. Each row shows a hidden key, the
 * time, the repeat days and an on/off switch. Toggling the switch or pressing delete writes to
 * DatabaseHelper and broadcasts an intent carrying the key. Save only broadcasts. Listeners read
 * the key back from keyText rather than holding the reminder. A row swipes left to expose its
 * buttons and right to hide them.
 */
package com.sylelio.es2installer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylelio.es2installer.R;
import com.sylelio.es2installer.custom.MySwitch;
import com.sylelio.es2installer.store.DatabaseHelper;
import com.sylelio.es2installer.store.Reminder;
import com.sylelio.es2installer.util.AppUtils;
import timber.log.Timber;

import java.util.ArrayList;
import java.util.List;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>
{

	/**
	 * Changes only through addReminder and the delete button. The adapter never loads from the
	 * database itself.
	 */
	private List<Reminder> reminders = new ArrayList<>();
	/**
	 * Set by the constructor. The view holder falls back to its item view's context when this is
	 * null.
	 */
	private       Context    context;
	/**
	 * Created by the first view holder and reused by every later one.
	 */
	private Typeface typeface;
	private static final boolean debug = AppUtils.isTestMode();

	public ReminderAdapter(AppCompatActivity activity)
	{
		context = activity;
	}

	/**
	 * Maps 1 to 7 onto Monday to Sunday. Any other value gives an empty string, which
	 * getRepeatText still joins with separators.
	 */
	private String getDayName(int day)
	{
		switch (day) {
			case 1:
				return context.getString(R.string.repeat_monday);
			case 2:
				return context.getString(R.string.repeat_tuesday);
			case 3:
				return context.getString(R.string.repeat_wednesday);
			case 4:
				return context.getString(R.string.repeat_thursday);
			case 5:
				return context.getString(R.string.repeat_friday);
			case 6:
				return context.getString(R.string.repeat_saturday);
			case 7:
				return context.getString(R.string.repeat_sunday);
			default:
				return "";
		}
	}

	static boolean isDebug()
	{
		return debug;
	}

	@Override
	public int getItemCount()
	{
		return reminders.size();
	}

	@Override
	public void onBindViewHolder(final ReminderViewHolder holder, int position)
	{
		final Reminder reminder = reminders.get(position);
		if (isDebug()) {
			Timber.d("Reminder Key: " + reminder.getKey());
		}

		// The row is filled in a post 1 ms later rather than inline, and the switch state is set
		// there. The listener below is posted 1000 ms later, so that first setChecked runs with no
		// listener attached.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				holder.keyText.setText(String.valueOf(reminder.getKey()));
				holder.timeText.setText(reminder.getFormattedTime());
				if (debug) {
					Timber.d("Repeat: " + getRepeatText(reminder));
				}
				holder.repeatText.setText(getRepeatText(reminder));
				if (reminder.isEnabled()) {
					holder.reminderSwitch.setChecked(true);
				} else {
					holder.reminderSwitch.setChecked(false);
				}
			}
		}, 1);

		// The listener is attached later so the initial setChecked above does not trigger it
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// Each bind posts its own listener. It looks the reminder up by whatever key
				// keyText shows when the switch is toggled, not by the reminder bound here.
				holder.reminderSwitch.setOnCheckedChangeListener(new MySwitch.OnCheckedChangeListener()
				{
					@Override
					public void onCheckedChanged(MySwitch myswitch, boolean isChecked)
					{
						DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
						// keyText holds String.valueOf(getKey()), so parsing it gives back the
						// same integer key.
						int key = Integer.valueOf(holder.keyText.getText().toString());
						if (debug) {
							Timber.d("key:" + key);
						}
						Reminder reminder = databaseHelper.getReminder(key);
						Intent intent = new Intent();
						intent.putExtra(context.getString(R.string.tag_reminder_key), key);
						if (isChecked) {
							if (debug) {
								Timber.d("enabling: " + key);
							}
							reminder.setEnabled(true);
							intent.setAction("ACTION_ENABLE");
						} else {
							if (debug) {
								Timber.d("disabling " + key);
							}
							intent.setAction("ACTION_DISABLE");
							reminder.setEnabled(false);
						}
						// The broadcast goes out before the database update. Receivers get
						// ACTION_ENABLE or ACTION_DISABLE with the key extra.
						context.sendBroadcast(intent);
						databaseHelper.updateReminder(reminder);
					}
				});
			}
		}, 1000);
	}

	/**
	 * Each call appends and refreshes the whole list, so adding the same reminder twice shows two
	 * rows.
	 */
	public void addReminder(Reminder reminder)
	{
		this.reminders.add(reminder);
		notifyDataSetChanged();
	}

	@Override
	public ReminderViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		View view = LayoutInflater.from(parent.getContext())
		                          .inflate(R.layout.item_reminder, parent, false);
		return new ReminderViewHolder(view);
	}

	/**
	 * Joins day names with " - " and cuts the last three characters to drop the trailing
	 * separator. For example, days {1, 3} build "Mon - Wed - " and return "Mon - Wed". A null or
	 * empty array gives the no-repeat text instead.
	 */
	public String getRepeatText(Reminder reminder)
	{
		int[] days = reminder.getRepeatDays();
		if (days == null || days.length <= 0) {
			return context.getString(R.string.no_repeat);
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			int day;
			for (int i = 0; i < days.length; i++)
			{
				day = days[i];
				stringBuilder.append(getDayName(day));
				stringBuilder.append(" - ");
			}

			return stringBuilder.toString()
			                    .substring(0, stringBuilder.length() - 3);
		}
	}

	/**
	 * Finds the row widgets once and applies the shared font. The holder itself is the click
	 * listener for delete and save, and it attaches a swipe handler to the row.
	 */
	public class ReminderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private TextView              keyText;
		private TextView              timeText;
		private TextView              repeatText;
		private MySwitch              reminderSwitch;
		private Button                deleteButton;
		private Button                saveButton;
		private ConstraintLayout      itemLayout;

		public ReminderViewHolder(View itemView)
		{
			super(itemView);

			if(context == null){
				context = itemView.getContext();
			}

			keyText = itemView.findViewById(R.id.textViewKey);
			timeText = itemView.findViewById(R.id.textViewTime);
			repeatText = itemView.findViewById(R.id.textViewRepeat);
			reminderSwitch = itemView.findViewById(R.id.switchReminder);
			deleteButton = itemView.findViewById(R.id.buttonDelete);
			saveButton = itemView.findViewById(R.id.buttonSave);
			itemLayout = itemView.findViewById(R.id.constraintLayoutItem);

			if(typeface == null){
				typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.custom_font_name));
			}

			saveButton.setTypeface(typeface);
			deleteButton.setTypeface(typeface);
			repeatText.setTypeface(typeface);
			timeText.setTypeface(typeface);

			deleteButton.setOnClickListener(this);
			saveButton.setOnClickListener(this);

			// A move more than 100 px left of the down point slides the row left, and more than
			// 100 px right slides it back. Clearing touching after a slide means one gesture makes
			// at most one slide until the next down. Returning true consumes every event.
			itemLayout.setOnTouchListener(new View.OnTouchListener()
			{
				private float startX;
				private boolean touching;

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getActionMasked()) {
						case MotionEvent.ACTION_DOWN:
							startX = event.getX();
							touching = true;
						break;

						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							if(debug){
								Timber.d("MotionEvent.ACTION_CANCEL | MotionEvent.ACTION_UP");
							};
						break;

						case MotionEvent.ACTION_MOVE:
							float currentX = event.getX();

							if (touching && startX - currentX > 100) {
								if(debug){
									Timber.d("ACTION_MOVE left: " + (startX-event.getX()));
								}
								slideLeft();
							} else if (touching && startX - currentX < -100) {
								if(debug){
									Timber.d("ACTION_MOVE right" + (event.getX() - startX));
								}
								slideBack();
							} else {
								break;
							}
							touching = false;
						break;
					}
					return true;
				}
			});
		}

		private void slideLeft(){
			// Shifts by twice the delete button's width, so a 120 px button moves the row 240 px
			// left.
			int width = deleteButton.getWidth()*2;
			itemLayout.animate().translationX(-width);
		}

		private void slideBack(){
			itemLayout.animate().translationX(0);
		}

		@Override
		public void onClick(View view)
		{
			if (debug) {
				Timber.i("onClick()");
			}
			switch (view.getId()) {
				case R.id.buttonDelete:
					// The row slides back at once. Removal runs 500 ms later, reading the key from
					// keyText at that moment.
					slideBack();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							int key = Integer.valueOf(keyText.getText()
							                                 .toString());
							// Only the first reminder with a matching key is removed. The break
							// right after remove stops the loop before the iterator advances over
							// the changed list.
							for (Reminder reminder : reminders) {
								if (reminder.getKey() != key) {
									continue;
								}

								reminders.remove(reminder);
								DatabaseHelper.getInstance(context)
								              .deleteReminder(key);
								notifyDataSetChanged();
								Intent intent = new Intent();
								intent.setAction("ACTION_DELETE");
								intent.putExtra(context.getString(R.string.tag_reminder_key_delete), key);
								context.sendBroadcast(intent);
								break;
							}
						}
					}, 500);
					break;
				// Save does not touch the database. It only broadcasts ACTION_EDIT with the key.
				case R.id.buttonSave:
					int scheduleKey = Integer.valueOf(keyText.getText()
					                                         .toString());
					Intent intent = new Intent();
					intent.setAction("ACTION_EDIT");
					intent.putExtra(context.getString(R.string.tag_reminder_key), scheduleKey);
					context.sendBroadcast(intent);
					break;
			}
		}
	}
}
