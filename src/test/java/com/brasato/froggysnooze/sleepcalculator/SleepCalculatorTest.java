/*
 * Checks the sleep calculator's three result boxes, which are built from 90-minute cycles plus 15
 * minutes. boxes() reads them into one "time (cycles)" string for comparison. A stored enabled
 * alarm opens the screen in wake-up mode; without one it opens in sleep mode at the current time.
 * The last test calls SleepCalculatorHelper directly, with the ideal sleep time stored in the
 * preference file.
 */
package com.brasato.froggysnooze.sleepcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.telmero.ui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SleepCalculatorTest {

	/** The three boxes, left to right: "time (cycles)". */
	private static String boxes(Activity a) {
		// Each pair is a box's time view and its cycle-count view; the trailing space after the
		// last box is trimmed.
		int[][] ids = { { R.id.cycle1_text, R.id.cycle1_amount }, { R.id.cycle2_text, R.id.cycle2_amount }, { R.id.cycle3_text, R.id.cycle3_amount } };
		StringBuilder sb = new StringBuilder();
		for (int[] box : ids) {
			sb.append(((TextView) a.findViewById(box[0])).getText()).append(" (").append(((TextView) a.findViewById(box[1])).getText()).append(") ");
		}
		return sb.toString().trim();
	}

	@Test
	public void withAnAlarmItShowsBedtimesThenWakeTimesFromTheWheels() {
		AlarmSetting alarm = new AlarmSetting();
		alarm.setHour(7);
		alarm.setEnabled(true);
		alarm.setMonday(1); alarm.setTuesday(1); alarm.setWednesday(1); alarm.setThursday(1);
		alarm.setFriday(1); alarm.setSaturday(1); alarm.setSunday(1);
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		SqlTools.insertAlarmSetting(db, alarm);
		db.close();

		SleepCalculator a = Robolectric.setupActivity(SleepCalculator.class);
		// With an alarm the screen opens in wake-up mode, and the 12-hour wheel shows item 6 for 7
		// o'clock because items count from 1 o'clock.
		assertTrue(((RadioButton) a.findViewById(R.id.wakeup)).isChecked());
		assertEquals(6, ((WheelView) a.findViewById(R.id.hour_12)).getCurrentItem());
		// 9, 7.5 and 6 hours of sleep plus 15 minutes before the alarm at 7:00 AM
		assertEquals("09:45 PM (6 cycles) 11:15 PM (5 cycles) 12:45 AM (4 cycles)", boxes(a));

		a.findViewById(R.id.sleep).performClick();
		// Sleep mode counts forward from the wheels' 7:00 AM: 15 minutes plus 6, 7.5 and 9 hours
		// gives 1:15, 2:45 and 4:15 PM, fewest cycles first.
		assertEquals("01:15 PM (4 cycles) 02:45 PM (5 cycles) 04:15 PM (6 cycles)", boxes(a));
		assertEquals(a.getString(R.string.sleep_calculator_info_2), ((TextView) a.findViewById(R.id.sleep_calculator_info)).getText().toString());

		((WheelView) a.findViewById(R.id.hour_12)).setCurrentItem(11);
		((WheelView) a.findViewById(R.id.mins_12)).setCurrentItem(30);
		((WheelView) a.findViewById(R.id.ampm)).setCurrentItem(1);
		// The wheels now read 12:30 PM (hour item 11, minute item 30, am/pm item 1), and 12:30 +
		// 6:15 = 6:45 PM.
		assertEquals("06:45 PM (4 cycles) 08:15 PM (5 cycles) 09:45 PM (6 cycles)", boxes(a));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void twelveHourTimesKeepTheirSizeOnADenseScreen() {
		SleepCalculator a = Robolectric.setupActivity(SleepCalculator.class);
		float size = a.getResources().getDimension(R.dimen.time_am_size); // 16sp, 32 px here
		// Every 12-hour time view keeps the dimension's pixel size instead of being scaled again.
		for (int id : new int[] { R.id.cycle1_text, R.id.cycle2_text, R.id.cycle3_text })
			assertEquals(size, ((TextView) a.findViewById(id)).getTextSize(), 0.01);
	}

	@Test
	public void withoutAnAlarmItShowsWakeTimesFromNowIn24Hours() {
		// The system 24-hour setting switches the screen to HH:mm text and to the 24-hour wheel.
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.TIME_12_24, "24");
		long before = System.currentTimeMillis();
		SleepCalculator a = Robolectric.setupActivity(SleepCalculator.class);
		long after = System.currentTimeMillis();
		assertTrue(((RadioButton) a.findViewById(R.id.sleep)).isChecked());
		// Without an alarm it starts in sleep mode with the hour wheel on the current hour; a
		// tolerance of one allows for the hour changing meanwhile.
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), ((WheelView) a.findViewById(R.id.hour)).getCurrentItem(), 1);
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		String box1 = ((TextView) a.findViewById(R.id.cycle1_text)).getText().toString();
		// The first box is now plus 375 minutes (4 cycles of 90 plus 15); both ends of the setup
		// window are accepted in case the minute turns over.
		assertTrue(box1, box1.equals(hhmm.format(before + 375 * 60000L)) || box1.equals(hhmm.format(after + 375 * 60000L)));
	}

	@Test
	public void cyclesRoundUpAndNoCycleShowsNa() {
		Context c = RuntimeEnvironment.getApplication();
		c.getSharedPreferences("froggysnooze_preference", 0).edit().putFloat("pref_sleeptracking_ideal_time", 7.5f).commit();
		// 7.5 h / 1.5 gives 5 cycles, and 2.5 / 1.5 ≈ 1.67 rounds up to 2; the missing fourth
		// cycle and a count of 0 both read n/a.
		assertEquals(5, SleepCalculatorHelper.getMaxCycle(c));
		c.getSharedPreferences("froggysnooze_preference", 0).edit().putFloat("pref_sleeptracking_ideal_time", 2.5f).commit();
		assertEquals(2, SleepCalculatorHelper.getMaxCycle(c));
		assertEquals("n/a", SleepCalculatorHelper.getCycleMap(c).get("cycle4"));
		assertEquals("n/a", SleepCalculatorHelper.getCycleDisplay(0, c));
	}
}
