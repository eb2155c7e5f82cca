/*
 * Screen for creating or editing one alarm: the user picks a time on scrolling wheels and ticks
 * weekdays, and large digit images mirror the chosen hour and minute. onCreate reads the EDIT and
 * ID extras, resets and styles the seven day toggles, then init builds either the 24-hour wheels
 * or the 12-hour wheels with an AM/PM wheel, loads the stored alarm in edit mode and wires the
 * listeners. Saving, from the save button or the back key, turns wheel positions into a 24-hour
 * hour and inserts or updates the row. It then broadcasts a widget update and either finishes or
 * opens the settings overview for the alarm's id. The fields editMode, id, isPm and the hours and
 * mins wheels are the state these steps share.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmero.media.SoundManager;
import com.telmero.ui.FrogButton;
import com.telmero.ui.FrogToggleButton;
import com.telmero.ui.wheel.OnWheelChangedListener;
import com.telmero.ui.wheel.OnWheelClickedListener;
import com.telmero.ui.wheel.WheelView;
import com.telmero.ui.wheel.adapters.ArrayWheelAdapter;
import com.telmero.ui.wheel.adapters.NumericWheelAdapter;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.util.Calendar;

public class AddAlarm2 extends BaseActivity {
	private static final String TAG = "ADD_ALARM2";

	/**
	 * In 24-hour mode the item index is the hour itself (0 to 23); in 12-hour mode index 0 to 11
	 * stands for 1 to 12, so every reader of it adds one or converts.
	 */
	private WheelView hours;
	/**
	 * The item index equals the minute (0 to 59) in both modes.
	 */
	private WheelView mins;
	private Resources res;
	private boolean editMode = false;
	/**
	 * Row id of the alarm: read from the extras in edit mode, and set to the new row's id by the
	 * first save in add mode, so it can be passed on to the overview.
	 */
	private long id = 0;
	/**
	 * Read once in onCreate from the device setting; it chooses which pair of wheels init uses and
	 * whether saveAlarm converts from 12-hour form.
	 */
	private boolean is24HourFormat = true;
	/**
	 * Mirrors the AM/PM wheel (true for item 1) and is only read in 12-hour mode.
	 */
	private boolean isPm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_add_alarm);
		res = getResources();
		
		is24HourFormat = DateFormat.is24HourFormat(this);

		// ---get the object passed---
		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			
			// A missing EDIT flag reads as false, so a bundle without it opens in add mode with id
			// left at 0.
			boolean edit = bundle.getBoolean("EDIT", false);

			if (edit) {
				editMode = true;
				id = bundle.getLong("ID");
			}
		}

		// --- set the days button styles
		setDaysButton();

		// Must run after setDaysButton, which unchecks every day toggle; in edit mode init then
		// applies the stored days, and the reverse order would wipe them.
		init();
		
	}

	private void init() {


		// --- settings up the action bar
		initActionBar(false, false);
		
		final TextView amPmView = (TextView) findViewById(R.id.am_pm_display);
		
		
		WheelView ampm = (WheelView) findViewById(R.id.ampm);
		// Index 0 is AM and index 1 is PM, matching the newValue == 1 test in the listener below
		// and isPm.
		ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this, new String[] {"AM", "PM" });
		ampmAdapter.setItemResource(R.layout.wheel_text_item);
		ampmAdapter.setItemTextResource(R.id.text);
		ampm.setViewAdapter(ampmAdapter);

	
		
		// Both wheel pairs sit in the layout and only the pair for the current format is shown;
		// the other pair's container is hidden.
		if(is24HourFormat) {
			// --- set hour wheel
			hours = (WheelView) findViewById(R.id.hour);
			hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
				
			// --- set min wheel
			mins = (WheelView) findViewById(R.id.mins);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
			
			// need to not display the 12 hour buttons
			findViewById(R.id.numberblock_12hour).setVisibility(View.GONE);
		} else {
			// --- set hour wheel
			hours = (WheelView) findViewById(R.id.hour_12);
			// Starting at 1 means item index 0 shows "1" and index 11 shows "12".
			hours.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
			
			// --- set min wheel
			mins = (WheelView) findViewById(R.id.mins_12);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));

			// need to not display the 24 hour buttons
			findViewById(R.id.numberblock_12hour).setVisibility(View.VISIBLE);
			findViewById(R.id.numberblock).setVisibility(View.GONE);
		}
		
		// --- cycle hours
		hours.setCyclic(true);
		// --- cycle mins
		mins.setCyclic(true);


		// Defaults to now, so add mode opens on the current time; edit mode overwrites hour and
		// minute below.
		Calendar c = Calendar.getInstance();


		if (editMode) {
			// get the alarm data 
			DBAdaptor dbAdaptor = new DBAdaptor(this);
			dbAdaptor.open();
			// Only hour, minute and the seven days are taken from the stored alarm; saveAlarm
			// builds a fresh AlarmSetting from the screen.
			AlarmSetting alarmSetting = SqlTools.fetchAlarmSetting(dbAdaptor, id);
			dbAdaptor.close();
			
			// Putting the stored time into the Calendar lets the same 12/24-hour setup code below
			// serve both add and edit mode.
			c.set(Calendar.HOUR_OF_DAY, alarmSetting.getHour());
			c.set(Calendar.MINUTE, alarmSetting.getMinute());
			
			//set the days
			((FrogToggleButton) findViewById(R.id.check_day_0)).setChecked(alarmSetting.isMonday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_1)).setChecked(alarmSetting.isTuesday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_2)).setChecked(alarmSetting.isWednesday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_3)).setChecked(alarmSetting.isThursday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_4)).setChecked(alarmSetting.isFriday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_5)).setChecked(alarmSetting.isSaturday(), false);
			((FrogToggleButton) findViewById(R.id.check_day_6)).setChecked(alarmSetting.isSunday(), false);
			
			// In edit mode the button reads as an update rather than an add.
			FrogButton save = (FrogButton) findViewById(R.id.save);
			save.setText(res.getString(R.string.update_alarm));
		}
		
		// get the current time of day
		int curHours = c.get(Calendar.HOUR_OF_DAY);
		
		if(!is24HourFormat) {
			Log.d(TAG, "setting PM =" +  c.get(Calendar.HOUR_OF_DAY) );
			// Calendar.HOUR runs 0 to 11, so 00:30 and 12:30 both give 0, which is turned into 12
			// below; 13:05 gives 1, placing the wheel at index 0.
			curHours = c.get(Calendar.HOUR);
			amPmView.setVisibility(View.VISIBLE);
			
			if(curHours == 0) {
				curHours = 12;
			}
			
			// HOUR alone cannot tell morning from afternoon, so HOUR_OF_DAY decides: 13:05 gives
			// 13, so PM.
			if(c.get(Calendar.HOUR_OF_DAY) >= 12) {
				Log.d(TAG, "setting PM");
				amPmView.setText("PM");
				// isPm is set directly because the AM/PM changing listener is only attached
				// further down, after this call.
				ampm.setCurrentItem(1);
				isPm = true;
			} else {
				amPmView.setText("AM");
			}

			// the 12 hour wheel starts at 1
			hours.setCurrentItem(curHours - 1);
		} else {
			// In 24-hour mode the hour is the index, e.g. 07:45 selects item 7.
			hours.setCurrentItem(curHours);
		}

		int curMinutes = c.get(Calendar.MINUTE);
		mins.setCurrentItem(curMinutes);

		// The wheels were positioned before any changing listener exists, so the digit images are
		// filled in by hand here; in 12-hour mode curHours is the shown hour 1 to 12.
		refreshHourDisplay(curHours);
		refreshMinuteDisplay(curMinutes);

		
		OnWheelClickedListener click = new OnWheelClickedListener() {
			public void onItemClicked(WheelView wheel, int itemIndex) {
				// A tap on a visible item scrolls the wheel to it with animation, so clicks end in
				// the same selection path as dragging.
				wheel.setCurrentItem(itemIndex, true);
			}
		};
		
		// --- add listeners to the wheels
		hours.addClickingListener(click);
		mins.addClickingListener(click);
		
		hours.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.d(TAG, " old=" + oldValue + " new = " + newValue);
				
				
				
				// Converts the wheel index to the shown hour for the digits: in 12-hour mode index
				// 0 shows 1 and index 11 shows 12.
				int hour = newValue;
				if(!is24HourFormat) {
					hour++;
				}
				
				refreshHourDisplay(hour);

				// The wheel sound plays on each step of the hour, minute and AM/PM wheels.
				SoundManager.getInstance().playSound("wheel");
			}
		});

		mins.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Log.d(TAG, " old=" + oldValue + " new = " + newValue);
				refreshMinuteDisplay(newValue);

				SoundManager.getInstance().playSound("wheel");
			}
		});
		
		
		ampm.addChangingListener(new OnWheelChangedListener() {
			
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				
				Log.d(TAG, "ampm old=" + oldValue + " new = " + newValue);
				
				
				
				// Keeps isPm and the small AM/PM label in step with the wheel; saveAlarm reads
				// isPm, not the wheel.
				if(newValue == 1) {
					// newValue will be PM 
					isPm = true;
					amPmView.setText("PM");
				} else {
					isPm = false;
					amPmView.setText("AM");
				}
				
				SoundManager.getInstance().playSound("wheel");
			}
		});
		

		// Same save-then-leave flow as the back key in onKeyDown.
		FrogButton save = (FrogButton) findViewById(R.id.save);
		save.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Runs before the intent is built, so in add mode id already holds the new row's
				// id.
				saveAlarm();

				
				if(editMode) {
					// go back to alarm copnfig
					finish();
				} else {
					// open the alarm settings activity
					Intent intent = new Intent();
					// The overview receives the alarm just saved.
					intent.putExtra("ID", id);
					intent.setClass(getBaseContext(), AlarmSettingsOverview.class);
					// If the overview is already on the back stack, the activities above it, this
					// one included, are cleared rather than stacking a second copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});
		

		if (editMode) {
			TextView title = (TextView) findViewById(R.id.title);
			title.setText(getString(R.string.update_alarm));
		}

	}
	
	/**
	 * Builds a new AlarmSetting from the day toggles and wheels, writes it to the database and
	 * tells the app widget to refresh; callers then finish or navigate.
	 */
	private void saveAlarm() {

		AlarmSetting alarm = new AlarmSetting();


		alarm.setMonday(((FrogToggleButton) findViewById(R.id.check_day_0)).isChecked());
		alarm.setTuesday(((FrogToggleButton) findViewById(R.id.check_day_1)).isChecked());
		alarm.setWednesday(((FrogToggleButton) findViewById(R.id.check_day_2)).isChecked());
		alarm.setThursday(((FrogToggleButton) findViewById(R.id.check_day_3)).isChecked());
		alarm.setFriday(((FrogToggleButton) findViewById(R.id.check_day_4)).isChecked());
		alarm.setSaturday(((FrogToggleButton) findViewById(R.id.check_day_5)).isChecked());
		alarm.setSunday(((FrogToggleButton) findViewById(R.id.check_day_6)).isChecked());
		Log.d(TAG, " hours=" + hours.getCurrentItem() + " mins=" + mins.getCurrentItem());
		// The raw wheel index is correct in 24-hour mode; in 12-hour mode it is replaced just
		// below.
		alarm.setHour(hours.getCurrentItem());
		alarm.setMinute(mins.getCurrentItem());

		// Every save, updates included, marks the alarm as enabled.
		alarm.setEnabled(1);

		
		// Maps index plus AM/PM to a 24-hour hour: PM index 2 (3 PM) gives 2+1+12 = 15, PM index
		// 11 (12 PM) gives 12, AM index 2 gives 3 and AM index 11 (12 AM) gives 0.
		if(!is24HourFormat) {
			if(isPm) {
				if(hours.getCurrentItem() < 11) {
					alarm.setHour(hours.getCurrentItem()+1+12);
				} else {
					alarm.setHour(12);
				}
			} else {
				if(hours.getCurrentItem() < 11) {
					alarm.setHour(hours.getCurrentItem()+1);
				} else {
					alarm.setHour(0);
				}
			}
		}
		
		Log.d(TAG, "time = " + alarm.getHour() + ":" + alarm.getMinute());

		
		// save them to database
		DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();
		// Edit mode overwrites the row with the loaded id; add mode inserts and keeps the returned
		// id for the overview intent.
		if (editMode) {
			SqlTools.updateAlarmSetting(dbAdaptor, alarm, id);
		} else {
			id = SqlTools.insertAlarmSetting(dbAdaptor, alarm);
		}
		dbAdaptor.close();
		

		// send broadcast to the appwidget
		Intent intent = new Intent(Constants.APPWIDGET_UPDATE);
		// Sent after the database is closed so any widget reading the alarms sees the saved row.
		getBaseContext().sendBroadcast(intent);
		
	}

	/**
	 * Shows a two-digit number as two images named "blue_timer_0" plus one digit: for 15 the right
	 * image gets "blue_timer_05" and the left "blue_timer_01".
	 */
	private void refreshHourDisplay(int hours) {

		int id1 = res.getIdentifier("blue_timer_0" + ((hours % 10)), "drawable", this.getPackageName());

		Drawable d = res.getDrawable(id1);
		ImageView image = (ImageView) findViewById(R.id.timer_hour2);
		image.setImageDrawable(d);

		// Integer division gives the tens digit, so hours below 10 show a leading "blue_timer_00"
		// image.
		id1 = res.getIdentifier("blue_timer_0" + ((hours / 10)), "drawable", this.getPackageName());
		d = res.getDrawable(id1);
		ImageView image1 = (ImageView) findViewById(R.id.timer_hour1);
		image1.setImageDrawable(d);


	}

	/**
	 * Same two-image scheme as refreshHourDisplay, for minutes 0 to 59; 7 shows as "blue_timer_00"
	 * then "blue_timer_07".
	 */
	private void refreshMinuteDisplay(int minutes) {

		int id1 = res.getIdentifier("blue_timer_0" + ((minutes % 10)), "drawable", this.getPackageName());

		Drawable d = res.getDrawable(id1);
		ImageView image = (ImageView) findViewById(R.id.timer_minute2);
		image.setImageDrawable(d);

		id1 = res.getIdentifier("blue_timer_0" + ((minutes / 10)), "drawable", this.getPackageName());
		d = res.getDrawable(id1);
		ImageView image1 = (ImageView) findViewById(R.id.timer_minute1);
		image1.setImageDrawable(d);

	}

	/*
	 * This will reset and style the day toggle buttons and hook up their labels
	 */
	private void setDaysButton() {

		// getDimension returns pixels as a float and the cast drops the fraction; the same three
		// paddings are shared by all seven toggles.
		final int topPadding = (int) getResources().getDimension(R.dimen.toggleTopPadding);
		final int leftPadding = (int) getResources().getDimension(R.dimen.toggleLeftPadding);
		// Right padding gets two pixels more than the dimension.
		final int rightPadding = (int) getResources().getDimension(R.dimen.toggleRightPadding) + 2;

		final FrogToggleButton toggle = (FrogToggleButton) findViewById(R.id.check_day_0);

		// Every toggle starts unchecked here, before init may apply stored days in edit mode.
		toggle.setChecked(false);
		// The starting left padding is 0; the first check change or label tap switches it to
		// leftPadding.
		toggle.setPadding(0, topPadding, rightPadding, 0);
		toggle.setTextColor(Color.parseColor("#8D8D8D"));
		toggle.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		// Attached after the reset above, so that setChecked(false) does not run this label
		// styling; afterwards each check change makes the Monday label bold and bright when
		// checked, grey and normal otherwise.
		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView mon = (TextView) findViewById(R.id.monday);
				if (isChecked)
				{
					mon.setTextColor(getResources().getColor(R.color.brightText));
					mon.setTypeface(null, Typeface.BOLD);
				} else {
					mon.setTextColor(getResources().getColor(R.color.grey));
					mon.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView mon = (TextView) findViewById(R.id.monday);
		// Tapping the day's label flips its toggle, so the label works as a second touch target
		// for the same day.
		mon.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				// Applies the left padding on a label tap too, since the toggle may not have
				// changed yet.
				toggle.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle.isChecked())
				{
					// Unchecking greys the label here; its typeface is left to the toggle's own
					// check listener.
					toggle.setChecked(false);
					mon.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle.setChecked(true);
					mon.setTextColor(getResources().getColor(R.color.brightText));
					mon.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Tuesday repeats the Monday setup with check_day_1 and the tuesday label; saveAlarm and
		// init read the day toggles by these ids in the same Monday to Sunday order.
		final FrogToggleButton toggle1 = (FrogToggleButton) findViewById(R.id.check_day_1);

		toggle1.setChecked(false);
		toggle1.setPadding(0, topPadding, rightPadding, 0);
		toggle1.setTextColor(Color.parseColor("#8D8D8D"));
		toggle1.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle1.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView tue = (TextView) findViewById(R.id.tuesday);
				if (isChecked)
				{
					tue.setTextColor(getResources().getColor(R.color.brightText));
					tue.setTypeface(null, Typeface.BOLD);
				} else {
					tue.setTextColor(getResources().getColor(R.color.grey));
					tue.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView tue = (TextView) findViewById(R.id.tuesday);
		tue.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle1.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle1.isChecked())
				{
					toggle1.setChecked(false);
					tue.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle1.setChecked(true);
					tue.setTextColor(getResources().getColor(R.color.brightText));
					tue.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Wednesday: check_day_2 with the wednesday label, same reset, padding and two listeners.
		final FrogToggleButton toggle2 = (FrogToggleButton) findViewById(R.id.check_day_2);

		toggle2.setChecked(false);
		toggle2.setPadding(0, topPadding, rightPadding, 0);
		toggle2.setTextColor(Color.parseColor("#8D8D8D"));
		toggle2.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle2.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView wed = (TextView) findViewById(R.id.wednesday);
				if (isChecked)
				{
					wed.setTextColor(getResources().getColor(R.color.brightText));
					wed.setTypeface(null, Typeface.BOLD);
				} else {
					wed.setTextColor(getResources().getColor(R.color.grey));
					wed.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView wed = (TextView) findViewById(R.id.wednesday);
		wed.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle2.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle2.isChecked())
				{
					toggle2.setChecked(false);
					wed.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle2.setChecked(true);
					wed.setTextColor(getResources().getColor(R.color.brightText));
					wed.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Thursday: check_day_3 with the thursday label.
		final FrogToggleButton toggle3 = (FrogToggleButton) findViewById(R.id.check_day_3);

		toggle3.setChecked(false);
		toggle3.setPadding(0, topPadding, rightPadding, 0);
		toggle3.setTextColor(Color.parseColor("#8D8D8D"));
		toggle3.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle3.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView thu = (TextView) findViewById(R.id.thursday);
				if (isChecked)
				{
					thu.setTextColor(getResources().getColor(R.color.brightText));
					thu.setTypeface(null, Typeface.BOLD);
				} else {
					thu.setTextColor(getResources().getColor(R.color.grey));
					thu.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView thu = (TextView) findViewById(R.id.thursday);
		thu.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle3.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle3.isChecked())
				{
					toggle3.setChecked(false);
					thu.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle3.setChecked(true);
					thu.setTextColor(getResources().getColor(R.color.brightText));
					thu.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Friday: check_day_4 with the friday label.
		final FrogToggleButton toggle4 = (FrogToggleButton) findViewById(R.id.check_day_4);

		toggle4.setChecked(false);
		toggle4.setPadding(0, topPadding, rightPadding, 0);
		toggle4.setTextColor(Color.parseColor("#8D8D8D"));
		toggle4.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle4.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView fri = (TextView) findViewById(R.id.friday);
				if (isChecked)
				{
					fri.setTextColor(getResources().getColor(R.color.brightText));
					fri.setTypeface(null, Typeface.BOLD);
				} else {
					fri.setTextColor(getResources().getColor(R.color.grey));
					fri.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView fri = (TextView) findViewById(R.id.friday);
		fri.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle4.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle4.isChecked())
				{
					toggle4.setChecked(false);
					fri.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle4.setChecked(true);
					fri.setTextColor(getResources().getColor(R.color.brightText));
					fri.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Saturday: check_day_5 with the saturday label.
		final FrogToggleButton toggle5 = (FrogToggleButton) findViewById(R.id.check_day_5);

		toggle5.setChecked(false);
		toggle5.setPadding(0, topPadding, rightPadding, 0);
		toggle5.setTextColor(Color.parseColor("#8D8D8D"));
		toggle5.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle5.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView sat = (TextView) findViewById(R.id.saturday);
				if (isChecked)
				{
					sat.setTextColor(getResources().getColor(R.color.brightText));
					sat.setTypeface(null, Typeface.BOLD);
				} else {
					sat.setTextColor(getResources().getColor(R.color.grey));
					sat.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView sat = (TextView) findViewById(R.id.saturday);
		sat.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle5.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle5.isChecked())
				{
					toggle5.setChecked(false);
					sat.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle5.setChecked(true);
					sat.setTextColor(getResources().getColor(R.color.brightText));
					sat.setTypeface(null, Typeface.BOLD);
				}
			}
		});

		// Sunday: check_day_6 with the sunday label; it completes the seven toggles that saveAlarm
		// maps to setMonday through setSunday.
		final FrogToggleButton toggle6 = (FrogToggleButton) findViewById(R.id.check_day_6);

		toggle6.setChecked(false);
		toggle6.setPadding(0, topPadding, rightPadding, 0);
		toggle6.setTextColor(Color.parseColor("#8D8D8D"));
		toggle6.setShadowLayer(1.5f, 1.5f, 1, Color.parseColor("#FAFCF3"));

		toggle6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked)
			{
				toggle6.setPadding(leftPadding, topPadding, rightPadding, 0);
				TextView sun = (TextView) findViewById(R.id.sunday);
				if (isChecked)
				{
					sun.setTextColor(getResources().getColor(R.color.brightText));
					sun.setTypeface(null, Typeface.BOLD);
				} else {
					sun.setTextColor(getResources().getColor(R.color.grey));
					sun.setTypeface(null, Typeface.NORMAL);
				}
			}

		});

		final TextView sun = (TextView) findViewById(R.id.sunday);
		sun.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				toggle6.setPadding(leftPadding, topPadding, rightPadding, 0);
				if (toggle6.isChecked())
				{
					toggle6.setChecked(false);
					sun.setTextColor(getResources().getColor(R.color.grey));
				}
				else
				{
					toggle6.setChecked(true);
					sun.setTextColor(getResources().getColor(R.color.brightText));
					sun.setTypeface(null, Typeface.BOLD);
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back also saves, so leaving by back never discards the choices, and in add mode it
		// creates the alarm. Only the first key-down of a held key does this.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) 
		{

			saveAlarm();
			
			
			if(editMode) {
				// go back to alarm copnfig
				finish();
			} else {
				// open the alarm settings activity
				Intent intent = new Intent();
				intent.putExtra("ID", id);
				intent.setClass(getBaseContext(), AlarmSettingsOverview.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		// Each key event, back included after the save and navigation above, is still passed on to
		// the base class.
		return super.onKeyDown(keyCode, event);
	}
}
