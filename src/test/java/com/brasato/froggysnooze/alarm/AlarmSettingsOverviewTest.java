/*
 * Tests for the per-alarm settings screen, opened with an alarm's ID extra. Time and enabled state
 * come from the database row; everything else comes from FrogPreferenceManager values keyed by
 * that id. The test works each control and checks the store it writes to, taps each row and checks
 * the intent it starts, then changes stored values and checks that pause and resume show them.
 */
package com.brasato.froggysnooze.alarm;

import static com.brasato.froggysnooze.alarm.AlarmOverviewTest.fetch;
import static com.brasato.froggysnooze.alarm.AlarmOverviewTest.insertAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasato.froggysnooze.R;
import com.telmero.tools.FrogPreferenceManager;
import com.telmero.ui.FrogToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsOverviewTest {

	private static String text(AlarmSettingsOverview activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a touch down and then up at (5, 5), because the rows respond to touch events. Returns
	 * the next started intent, or null if none was started.
	 */
	private static Intent tap(AlarmSettingsOverview activity, int row) {
		activity.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.findViewById(row).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		return shadowOf(activity).getNextStartedActivity();
	}

	private static SeekBar.OnSeekBarChangeListener listener(SeekBar bar) {
		// The shadow returns the registered listener, so tests can call it as a drag would.
		return shadowOf(bar).getOnSeekBarChangeListener();
	}

	@Test
	public void storesTheAlarmsSettingsAndOpensItsScreens() {
		long id = insertAlarm(7, 30, true);
		FrogPreferenceManager.putInt(id, "pref_smart_alarm_time", 20);
		ActivityController<AlarmSettingsOverview> controller = Robolectric.buildActivity(AlarmSettingsOverview.class,
				new Intent().putExtra("ID", id)).setup();
		AlarmSettingsOverview activity = controller.get();
		// Opening the screen enables the alarm, even though it was inserted disabled.
		assertTrue(fetch(id).isEnabled());
		// The 12-hour time, two spaces, then the short names of the set days; here only Monday is
		// set.
		assertEquals("07:30 AM  Mo", text(activity, R.id.alarm_time_desc));
		assertEquals(activity.getString(R.string.alarm_smart_desc2, 20), text(activity, R.id.alarm_smart_desc));
		assertEquals(activity.getString(R.string.wake_task_desc), text(activity, R.id.wake_task_desc));

		FrogToggleButton enable = (FrogToggleButton) activity.findViewById(R.id.alarm_enable_button);
		assertTrue(enable.isChecked());
		enable.performClick();
		assertFalse(fetch(id).isEnabled());
		activity.findViewById(R.id.vibration_button).performClick();
		assertFalse(FrogPreferenceManager.getBoolean(id, "pref_alarm_vibraton", true));
		activity.findViewById(R.id.alarm_silent_loud_button).performClick();
		assertFalse(FrogPreferenceManager.getBoolean(id, "pref_alarm_silent_loud", true));

		SeekBar snooze = (SeekBar) activity.findViewById(R.id.default_time_seek);
		// Snooze defaults to 10.
		assertEquals(10, snooze.getProgress());
		listener(snooze).onProgressChanged(snooze, 17, true);
		// During a drag the label stays at 10 for 17 but shows 15 for 15.
		assertEquals("10", text(activity, R.id.alarm_snooze_number));
		listener(snooze).onProgressChanged(snooze, 15, true);
		assertEquals("15", text(activity, R.id.alarm_snooze_number));
		// The stored value is written only when the drag stops. The bar's progress is set first
		// because that is what gets stored.
		snooze.setProgress(15);
		listener(snooze).onStopTrackingTouch(snooze);
		assertEquals(15, FrogPreferenceManager.getInt(id, "pref_alarm_snoozey_time", 0));

		// the volume is heard on the alarm stream while here and put back on leaving
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		int before = audio.getStreamVolume(AudioManager.STREAM_ALARM);
		SeekBar volume = (SeekBar) activity.findViewById(R.id.volume_seek);
		// Adding 1 assumes the alarm stream's maximum is above its current volume.
		volume.setProgress(before + 1);
		listener(volume).onStopTrackingTouch(volume);
		assertEquals(before + 1, FrogPreferenceManager.getInt(id, "pref_alarm_volume", 0));
		assertEquals(before + 1, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// Pausing puts the alarm stream back to its volume from before the change.
		controller.pause();
		assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// Resumed again so the row taps below reach a live activity.
		controller.resume();

		Intent time = tap(activity, R.id.alarm_time);
		assertEquals(AddAlarm2.class.getName(), time.getComponent().getClassName());
		// The time row opens the time screen in edit mode for this alarm.
		assertTrue(time.getBooleanExtra("EDIT", false));
		assertEquals(id, time.getLongExtra("ID", 0));
		assertEquals(AlarmMediaSettings.class.getName(), tap(activity, R.id.alarm_sound).getComponent().getClassName());
		assertEquals(SmartAlarmSettings.class.getName(), tap(activity, R.id.alarm_smart).getComponent().getClassName());
		Intent task = tap(activity, R.id.wake_task);
		assertEquals(WakeUpActivities.class.getName(), task.getComponent().getClassName());
		assertEquals(id, task.getLongExtra("ID", 0));

		// coming back shows what the other screens stored
		FrogPreferenceManager.putInt(id, "pref_wake_up_activity", 2);
		FrogPreferenceManager.putString(id, "pref_alarm_sound_title", "Rooster");
		controller.pause().resume();
		assertEquals(activity.getString(R.string.wake_math_selected), text(activity, R.id.wake_task_desc));
		assertEquals("Rooster", text(activity, R.id.alarm_sound_desc));
	}
}
