/*
 * Tests AddAlarm2, the screen that creates or edits one alarm through hour, minute and AM/PM
 * wheels, or a 24-hour hour wheel, plus day toggles. Each test opens the activity, sets wheels or
 * clicks days, saves with the save button or the back key, and reads the stored row back through
 * AlarmOverviewTest's fetch(); insertAlarm() seeds the row being edited.
 */
package com.brasato.froggysnooze.alarm;

import static com.brasato.froggysnooze.alarm.AlarmOverviewTest.fetch;
import static com.brasato.froggysnooze.alarm.AlarmOverviewTest.insertAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.telmero.ui.FrogToggleButton;
import com.telmero.ui.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AddAlarm2Test {

	/**
	 * An id above 0 opens that alarm in edit mode; 0 leaves the intent bare, which makes a new
	 * alarm.
	 */
	private static AddAlarm2 open(long id) {
		Intent intent = new Intent();
		if (id > 0) {
			intent.putExtra("EDIT", true).putExtra("ID", id);
		}
		return Robolectric.buildActivity(AddAlarm2.class, intent).setup().get();
	}

	/**
	 * Sets the wheel's index directly, without any scrolling.
	 */
	private static void wheel(AddAlarm2 activity, int id, int item) {
		((WheelView) activity.findViewById(id)).setCurrentItem(item);
	}

	@Test
	public void newAlarmFromThe12HourWheelsOpensItsSettings() {
		AddAlarm2 activity = open(0);
		// On the 12-hour wheels, index 6 with AM/PM index 1 stores hour 19: the index is the hour
		// minus one, with 12 o'clock at index 11, and PM adds 12.
		wheel(activity, R.id.hour_12, 6);
		wheel(activity, R.id.mins_12, 45);
		wheel(activity, R.id.ampm, 1);
		assertEquals("PM", ((TextView) activity.findViewById(R.id.am_pm_display)).getText().toString());
		// The monday label and check_day_4 both toggle days, giving Monday and Friday, so the
		// check_day boxes count from Monday.
		activity.findViewById(R.id.monday).performClick();
		activity.findViewById(R.id.check_day_4).performClick();
		activity.findViewById(R.id.save).performClick();

		// Saving a new alarm opens its settings screen with the new id and finishes this one.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmSettingsOverview.class.getName(), next.getComponent().getClassName());
		AlarmSetting alarm = fetch(next.getLongExtra("ID", 0));
		assertEquals(19, alarm.getHour());
		assertEquals(45, alarm.getMinute());
		assertTrue(alarm.isEnabled() && alarm.isMonday() && alarm.isFriday());
		assertFalse(alarm.isTuesday() || alarm.isSunday());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backUpdatesTheEditedAlarmWithNoonAndMidnightOnIndex11() {
		// 12:30 shows as index 11 and PM; switching AM/PM to 0 below stores hour 0, so noon and
		// midnight share index 11.
		long id = insertAlarm(12, 30, true);
		AddAlarm2 activity = open(id);
		assertEquals(11, ((WheelView) activity.findViewById(R.id.hour_12)).getCurrentItem());
		assertEquals(1, ((WheelView) activity.findViewById(R.id.ampm)).getCurrentItem());
		assertTrue(((FrogToggleButton) activity.findViewById(R.id.check_day_0)).isChecked());
		activity.findViewById(R.id.save).performClick();
		assertEquals(12, fetch(id).getHour());

		activity = open(id);
		wheel(activity, R.id.ampm, 0);
		activity.findViewById(R.id.sunday).performClick();
		// The back key saves the edit as well, but opens no other screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlarmSetting alarm = fetch(id);
		assertEquals(0, alarm.getHour());
		assertEquals(30, alarm.getMinute());
		// Monday comes from the inserted alarm and Sunday from the click.
		assertTrue(alarm.isMonday() && alarm.isSunday());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void the24HourWheelIndexIsTheHour() {
		// In the 24-hour format the single hour wheel is used and its index is the hour itself: 19
		// shows as 19, and index 23 saves 23.
		ShadowSettings.set24HourTimeFormat(true);
		long id = insertAlarm(19, 5, true);
		AddAlarm2 activity = open(id);
		assertEquals(19, ((WheelView) activity.findViewById(R.id.hour)).getCurrentItem());
		wheel(activity, R.id.hour, 23);
		activity.findViewById(R.id.save).performClick();
		assertEquals(23, fetch(id).getHour());
		assertEquals(5, fetch(id).getMinute());
	}
}
