/*
 * Shows a sleep-cycle calculator screen. The user picks a time on hour and minute wheels, with an
 * extra AM/PM wheel in 12-hour mode, and three coloured boxes show the bedtimes or wake-up times
 * that fit whole 90-minute cycles. Every wheel listener writes into one shared Calendar,
 * wheelCalendar, and then redraws through displayCalculatedTime, which reads the isWakeUpTimeSet
 * mode flag and asks SleepCalculatorHelper for the three formatted times. displayCalculatedCycle
 * paints the box colours and cycle counts for the current mode, so both display methods run again
 * whenever the mode changes. The starting time and mode come from the next stored alarm, or from
 * the current time in sleep mode when there is none.
 */
package com.brasato.froggysnooze.sleepcalculator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telmero.media.SoundManager;
import com.telmero.ui.FrogImageButton;
import com.telmero.ui.wheel.OnWheelChangedListener;
import com.telmero.ui.wheel.OnWheelClickedListener;
import com.telmero.ui.wheel.WheelView;
import com.telmero.ui.wheel.adapters.ArrayWheelAdapter;
import com.telmero.ui.wheel.adapters.NumericWheelAdapter;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.utils.AlarmTools;

import java.util.Calendar;
import java.util.Map;

public class SleepCalculator extends BaseActivity {

	private static final String TAG = "SLEEP_CALC";

	/**
	 * These point at either the 24-hour or the 12-hour wheel pair, chosen in init, while the other
	 * pair's block is hidden.
	 */
	private WheelView hours, mins;

	/**
	 * This is the single holder of the selected time: listeners edit its fields in place and pass
	 * it to displayCalculatedTime, and only its hours and minutes ever reach the screen.
	 */
	private Calendar wheelCalendar;

	private boolean is24HourFormat = true;
	private boolean isPm;

	private TextView cycleText1, cycleText2, cycleText3;

	private long time;

	/**
	 * When true, the screen computes bedtimes counting back from the wheel time; when false, it
	 * computes wake-up times counting forward from it. displayCalculatedTime reads this field
	 * directly rather than taking it as an argument.
	 */
	private boolean isWakeUpTimeSet;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.sleep_calculator);

		// This must be set before init, which builds either the 12-hour or the 24-hour wheels from
		// it.
		is24HourFormat = DateFormat.is24HourFormat(this);

		initActionBar();

		init();
	}

	private void init() {

		cycleText1 = (TextView) findViewById(R.id.cycle1_text);
		cycleText2 = (TextView) findViewById(R.id.cycle2_text);
		cycleText3 = (TextView) findViewById(R.id.cycle3_text);

		SharedPreferences settings = getSharedPreferences(
				"froggysnooze_preference", Context.MODE_PRIVATE);
		// This uses the same key and default of 8 hours that SleepCalculatorHelper.getMaxCycle
		// reads, so the hours shown here agree with the cycle counts in the boxes; String.valueOf
		// on the float prints 8 as 8.0.
		float prefIdealTime = settings.getFloat(
				"pref_sleeptracking_ideal_time", 8f);

		String msg = getString(R.string.ideal_sleep_time_hours);
		String formatted = String.format(msg, String.valueOf(prefIdealTime));

		TextView idealSleepTimeText = (TextView) findViewById(R.id.ideal_sleep_time);
		idealSleepTimeText.setText(formatted);

		// creates a calendar object to store the time from the wheel onChanged
		// listener
		wheelCalendar = Calendar.getInstance();

		// get the next alarm time and insert into a calendar object
		DBAdaptor db = new DBAdaptor(this);
		db.open();
		// The database is opened only for this one query and is closed straight after it.
		AlarmSetting nextAlarm = SqlTools.fetchNextAlarm(db);
		db.close();

		// With no upcoming alarm, the calendar keeps the current time and the screen starts in
		// sleep mode, counting forward from now.
		isWakeUpTimeSet = nextAlarm.hasAlarm();

		if (isWakeUpTimeSet) {
			time = AlarmTools.fetchNextAlarmTime(nextAlarm);
			wheelCalendar.setTimeInMillis(time);
			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
		}

		// update the text fields to display the correct cycles calculated based
		// on wake up time or sleep
		displayCalculatedCycle(isWakeUpTimeSet);

		// This runs before the wheels exist because it needs only cycleText1 to cycleText3 and
		// wheelCalendar, both set above.
		displayCalculatedTime(wheelCalendar);

		// set up the wheel to accept new time value and displays them in the
		// textfields
		WheelView ampm = (WheelView) findViewById(R.id.ampm);
		// The AM/PM wheel is built in both formats; item 0 is AM and item 1 is PM, matching its
		// listener below.
		ArrayWheelAdapter<String> ampAdapter = new ArrayWheelAdapter<String>(
				this, new String[] { "AM", "PM" });
		ampAdapter.setItemResource(R.layout.wheel_sleep_text);
		ampAdapter.setItemTextResource(R.id.text);
		ampm.setViewAdapter(ampAdapter);

		if (is24HourFormat) {
			hours = (WheelView) findViewById(R.id.hour);
			// In 24-hour mode the item index equals the hour, 0 to 23.
			hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));

			mins = (WheelView) findViewById(R.id.mins);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));

			// hide the ampm selector which appears with the 12 hour format
			View hiddenAMPMAdaptor = findViewById(R.id.numberblock_12hour);
			hiddenAMPMAdaptor.setVisibility(View.GONE);

		} else {
			hours = (WheelView) findViewById(R.id.hour_12);
			// The 12-hour wheel shows 1 to 12, so the item index is the hour minus one; for
			// example, item 11 shows 12.
			hours.setViewAdapter(new NumericWheelAdapter(this, 1, 12));

			mins = (WheelView) findViewById(R.id.mins_12);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));

			// show the 12 hour wheels and hide the normal 24 hour wheels
			View hiddenAMPMAdaptor = findViewById(R.id.numberblock_12hour);
			hiddenAMPMAdaptor.setVisibility(View.VISIBLE);
			View hiddenAdaptor = findViewById(R.id.numberblock);
			hiddenAdaptor.setVisibility(View.GONE);
		}

		// Cyclic wheels wrap around, for example minute 59 to 0. Because the listeners use
		// Calendar.set rather than add, a wrap does not change the hour.
		hours.setCyclic(true);
		mins.setCyclic(true);

		// get current time time and set the wheel to this value

		// get hour based on what format setting was selected
		int wheelCurHour = wheelCalendar.get(Calendar.HOUR_OF_DAY);
		if (!is24HourFormat) {
			// Calendar.HOUR runs 0 to 11, so 0 (midnight or noon) is shown as 12. For example,
			// 00:30 lands on item 11 with AM, and 13:05 lands on item 0 with PM.
			wheelCurHour = wheelCalendar.get(Calendar.HOUR);
			// correct hour if its 12am
			if (wheelCurHour == 0)
				wheelCurHour = 12; // change from 0 to 12 to indicate half point
			// determine from the hour of day whether it is pm

			if (wheelCalendar.get(Calendar.HOUR_OF_DAY) >= 12) {
				ampm.setCurrentItem(1);
				isPm = true;
			}

			Log.d("CALC", "Current Hour " + wheelCurHour);
			hours.setCurrentItem(wheelCurHour - 1);
		} else { // 24 hour mode
			hours.setCurrentItem(wheelCurHour);
		}

		int wheelCurMinute = wheelCalendar.get(Calendar.MINUTE);
		// The wheels are positioned before any changing listener is attached, so this initial
		// setup does not run the handlers below or play their sound.
		mins.setCurrentItem(wheelCurMinute);

		// setup the listener to listen for clicks and moves of the wheel
		// this handles clicks on the side of the wheel
		OnWheelClickedListener sideClick = new OnWheelClickedListener() {
			// Tapping a visible item that is not centred moves the wheel to it.
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex, true);
			}
		};

		hours.addClickingListener(sideClick);
		mins.addClickingListener(sideClick);

		// handles a change when the wheel spins
		hours.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// This is the inverse of the positioning above: item n is hour n+1, and item 11
				// maps to Calendar.HOUR 0, which is 12 o'clock. Setting HOUR keeps the calendar's
				// current AM/PM half, which only the ampm wheel changes.
				if (!is24HourFormat) { // if 12 hour format selected
					// wheel item 12 is hour 0 of Calendar.HOUR
					wheelCalendar.set(Calendar.HOUR, (newValue + 1) % 12);
				} else
					wheelCalendar.set(Calendar.HOUR_OF_DAY, newValue);
				// the current sleepCalc object should store the correct minute,
				// as the user can change it independently
				wheelCalendar.set(Calendar.MINUTE, mins.getCurrentItem());
				wheelCalendar.set(Calendar.MILLISECOND, 0);

				displayCalculatedTime(wheelCalendar);

				// Every wheel change plays the shared wheel sound through the SoundManager
				// singleton after the redraw.
				SoundManager sound = SoundManager.getInstance();
				sound.playSound("wheel");
			}
		});

		// handles a change when the wheel spins
		mins.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				wheelCalendar.set(Calendar.MINUTE, newValue);
				// the millis are set to 0 as the calendar remembers the millis
				// from the alarm setting by default
				wheelCalendar.set(Calendar.MILLISECOND, 0);

				displayCalculatedTime(wheelCalendar);

				SoundManager sound = SoundManager.getInstance();
				sound.playSound("wheel");
			}
		});

		ampm.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue == 1) {
					isPm = true;
				} else {
					isPm = false;
				}
				// Setting AM_PM keeps Calendar.HOUR and shifts HOUR_OF_DAY by twelve; for example,
				// 03:00 becomes 15:00.
				wheelCalendar.set(Calendar.AM_PM, (newValue != 0) ? Calendar.PM : Calendar.AM);

				displayCalculatedTime(wheelCalendar);

				SoundManager sound = SoundManager.getInstance();
				sound.playSound("wheel");
			}
		});

		// viewing the help screen
		FrogImageButton help = (FrogImageButton) findViewById(R.id.info);
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No extras are added, so SleepCalculatorInfo takes its delayed pop-in path.
				final Intent help = new Intent(getBaseContext(),
						SleepCalculatorInfo.class);
				startActivity(help);
			}
		});

		RadioButton radio_wakeup = (RadioButton) findViewById(R.id.wakeup);
		RadioButton radio_sleep = (RadioButton) findViewById(R.id.sleep);

		// The radio buttons start in the mode chosen by the alarm lookup above.
		radio_wakeup.setChecked(isWakeUpTimeSet);

		radio_wakeup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag must change before the redraw, because displayCalculatedTime reads the
				// field. The box counts and the times are redrawn together because the mode swaps
				// which end of the row holds the most cycles.
				isWakeUpTimeSet = true;
				displayCalculatedCycle(isWakeUpTimeSet);
				displayCalculatedTime(wheelCalendar);
				TextView info = (TextView) findViewById(R.id.sleep_calculator_info);
				info.setText(getString(R.string.sleep_calculator_info));
			}

		});

		radio_sleep.setChecked(!isWakeUpTimeSet);

		radio_sleep.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isWakeUpTimeSet = false;
				displayCalculatedCycle(isWakeUpTimeSet);
				displayCalculatedTime(wheelCalendar);
				TextView info = (TextView) findViewById(R.id.sleep_calculator_info);
				info.setText(getString(R.string.sleep_calculator_info_2));
			}

		});

	}

	/*
	 * display the amount of cycles in relation to the time in each colour box
	 */
	private void displayCalculatedCycle(boolean alarmMode) {

		// Cycles are 90 minutes long, so maxCycle is ceil(ideal hours * 60 / 90). For example, 8
		// hours gives ceil(5.33) = 6, so the boxes show 6, 5 and 4 cycles. A count of zero or less
		// reads n/a; for example, 2 hours gives 2, and its 0-cycle box shows n/a.
		int maxCycle = SleepCalculatorHelper.getMaxCycle(getBaseContext());

		TextView cycleAmount1 = (TextView) findViewById(R.id.cycle1_amount);
		TextView cycleAmount2 = (TextView) findViewById(R.id.cycle2_amount);
		TextView cycleAmount3 = (TextView) findViewById(R.id.cycle3_amount);

		cycleAmount3.setTextColor(getResources().getColor(R.color.darkGrey));

		// Wake-up mode puts the most cycles in box 1, which is green with dark text and a white
		// shadow, and the fewest in box 3, which is red with white text. Sleep mode mirrors this,
		// and box 2 always shows maxCycle - 1.
		if (alarmMode) {
			LinearLayout box1 = (LinearLayout) findViewById(R.id.box_1);
			box1.setBackgroundColor(getResources().getColor(R.color.green));
			cycleAmount1.setTextColor(getResources().getColor(R.color.darkGrey));
			cycleAmount1.setShadowLayer(1f, 1f, 1f, getResources().getColor(
					R.color.white));
			((TextView) findViewById(R.id.cycle1_text)).setTextColor(getResources()
					.getColor(R.color.darkGrey));
			((TextView) findViewById(R.id.cycle1_text)).setShadowLayer(1f, 1f, 1f,
					getResources().getColor(R.color.white));

			LinearLayout box3 = (LinearLayout) findViewById(R.id.box_3);
			box3.setBackgroundColor(getResources().getColor(R.color.red));
			cycleAmount3.setTextColor(getResources().getColor(R.color.white));
			cycleAmount3.setShadowLayer(1f, 1f, 1f, getResources().getColor(
					R.color.darkGrey));
			((TextView) findViewById(R.id.cycle3_text)).setTextColor(getResources()
					.getColor(R.color.white));
			((TextView) findViewById(R.id.cycle3_text)).setShadowLayer(1f, 1f, 1f,
					getResources().getColor(R.color.darkGrey));

			cycleAmount1.setText(SleepCalculatorHelper.getCycleDisplay(maxCycle,
					getBaseContext()));
			cycleAmount2.setText(SleepCalculatorHelper.getCycleDisplay(
					(maxCycle - 1), getBaseContext()));
			cycleAmount3.setText(SleepCalculatorHelper.getCycleDisplay(
					(maxCycle - 2), getBaseContext()));

			ImageView icon = (ImageView) findViewById(R.id.icon);
			// The icon shows the sleeping image while bedtimes are computed and the alarm image
			// while wake-up times are computed.
			icon.setImageDrawable(getResources().getDrawable(R.drawable.sleeping));

		} else {
			LinearLayout box1 = (LinearLayout) findViewById(R.id.box_1);
			box1.setBackgroundColor(getResources().getColor(R.color.red));
			cycleAmount1.setTextColor(getResources().getColor(R.color.white));
			cycleAmount1.setShadowLayer(1f, 1f, 1f, getResources().getColor(
					R.color.darkGrey));
			((TextView) findViewById(R.id.cycle1_text)).setTextColor(getResources()
					.getColor(R.color.white));
			((TextView) findViewById(R.id.cycle1_text)).setShadowLayer(1f, 1f, 1f,
					getResources().getColor(R.color.darkGrey));

			LinearLayout box3 = (LinearLayout) findViewById(R.id.box_3);
			box3.setBackgroundColor(getResources().getColor(R.color.green));
			cycleAmount3.setTextColor(getResources().getColor(R.color.darkGrey));
			cycleAmount3.setShadowLayer(1f, 1f, 1f, getResources().getColor(
					R.color.white));
			((TextView) findViewById(R.id.cycle3_text)).setTextColor(getResources()
					.getColor(R.color.darkGrey));
			((TextView) findViewById(R.id.cycle3_text)).setShadowLayer(1f, 1f, 1f,
					getResources().getColor(R.color.white));

			ImageView icon = (ImageView) findViewById(R.id.icon);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.alarm));
			cycleAmount3.setText(SleepCalculatorHelper.getCycleDisplay(maxCycle,
					getBaseContext()));
			cycleAmount2.setText(SleepCalculatorHelper.getCycleDisplay(
					(maxCycle - 1), getBaseContext()));
			cycleAmount1.setText(SleepCalculatorHelper.getCycleDisplay(
					(maxCycle - 2), getBaseContext()));

		}

	}

	/*
	 * AM Text Size is larger for 12 hour format. just to make it looks a bit
	 * nicer. doesn't affect the calculations
	 */
	private void displayCalculatedTime(Calendar time) {
		// The map keys do not name cycle counts. In wake-up mode, cycle4, cycle5 and cycle6 hold
		// maxCycle, maxCycle-1 and maxCycle-2; in sleep mode they hold maxCycle-2, maxCycle-1 and
		// maxCycle. So cycle4 always matches the count that box 1 shows. Each time is the wheel
		// time minus (wake-up) or plus (sleep) cycles * 90 + 15 minutes; for example, 07:00 with 6
		// cycles in wake-up mode gives 07:00 - 555 minutes = 21:45.
		Map<String, String> map = SleepCalculatorHelper.getCycleMap(
				getBaseContext(), time, isWakeUpTimeSet);
		String currentCycle = map.get("cycle6");
		String currentCycleMinus1 = map.get("cycle5");
		String currentCycleMinus2 = map.get("cycle4");

		if (!is24HourFormat) {
			// getDimension returns pixels, hence COMPLEX_UNIT_PX; in 24-hour mode the layout's own
			// size is left in place.
			cycleText1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.time_am_size));
			cycleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.time_am_size));
			cycleText3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
					R.dimen.time_am_size));
		}

		cycleText1.setText(currentCycleMinus2);
		cycleText2.setText(currentCycleMinus1);
		cycleText3.setText(currentCycle);
	}

}
