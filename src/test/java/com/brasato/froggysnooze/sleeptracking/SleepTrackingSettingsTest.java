/*
 * Exercises the sleep-tracking settings: the ideal-time slider, the switches that each write one
 * preference, the movement-sensor page with its live chart and interval slider, and pages that
 * only need to open. All tests read and write the "froggysnooze_preference" file through prefs(),
 * seeding it before an activity is built when a screen must start from a stored value. The
 * accelerometer test registers a shadow sensor before setup so the screen finds one, then feeds it
 * events by hand and idles the main looper between them.
 */
package com.brasato.froggysnooze.sleeptracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.alarm.AlarmSounds;
import com.brasato.froggysnooze.wakeup.WakeUpSettings;
import com.steema.teechart.TChart;
import com.steema.teechart.styles.ValueList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SleepTrackingSettingsTest {

	/**
	 * This is the same preference file the screens use, opened on the application context so a
	 * test can read what an activity wrote.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
	}

	@Test
	public void trackingSettingsAreStoredAsTheyChange() {
		prefs().edit().putFloat("pref_sleeptracking_ideal_time", 7.5f).commit();
		SleepTrackingSettingsOverview activity = Robolectric.buildActivity(SleepTrackingSettingsOverview.class).setup().get();
		SeekBar ideal = (SeekBar) activity.findViewById(R.id.default_time_seek);
		TextView hours = (TextView) activity.findViewById(R.id.ideal_time_number);
		// The slider counts half hours: 7.5 hours stored gives progress 15.
		assertEquals(15, ideal.getProgress());
		assertEquals("7.5", hours.getText().toString());

		// half-hour steps, at most three hours per move
		SeekBar.OnSeekBarChangeListener listener = shadowOf(ideal).getOnSeekBarChangeListener();
		ideal.setProgress(22);
		// The listener is called by hand with fromUser true, since setProgress alone reports a
		// change that did not come from the user; 22 is 7 steps, or 3.5 hours, from 15, so the
		// move is refused and the progress goes back to 15.
		listener.onProgressChanged(ideal, 22, true);
		assertEquals(15, ideal.getProgress());
		ideal.setProgress(17);
		listener.onProgressChanged(ideal, 17, true);
		// 17 is two steps from 15, within the limit, and 17 × 0.5 gives the 8.5 shown.
		assertEquals("8.5", hours.getText().toString());
		// Letting go of the slider stores the value and broadcasts the widget update checked
		// below.
		listener.onStopTrackingTouch(ideal);
		assertEquals(8.5f, prefs().getFloat("pref_sleeptracking_ideal_time", 0), 0);
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the newest broadcast is checked, so intents sent earlier do not matter.
		assertEquals(Constants.APPWIDGET_UPDATE, sent.get(sent.size() - 1).getAction());

		activity.findViewById(R.id.move_sensor_button2).performClick();
		activity.findViewById(R.id.smart_battery_button).performClick();
		activity.findViewById(R.id.flight_mode_button).performClick();
		// Each default is the opposite of the expected value, so a key left unwritten fails the
		// check.
		assertFalse(prefs().getBoolean("pref_enable_accelerometer_tracking", true));
		assertTrue(prefs().getBoolean("pref_smart_battery", false));
		assertTrue(prefs().getBoolean("pref_sleeptracking_flight_mode", false));
		// all sounds off takes the message sounds with it
		activity.findViewById(R.id.all_sounds_button).performClick();
		assertTrue(prefs().getBoolean("pref_sleeptracking_disable_all_sound", false));
		assertTrue(prefs().getBoolean("pref_sleeptracking_disable_msg_vol", false));

		// A down and an up at the same point make a tap on the row, which must start the
		// movement-sensor page.
		activity.findViewById(R.id.move_sensor).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		activity.findViewById(R.id.move_sensor).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(MovementSensorSettings.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void movementChartFollowsTheAccelerometerAndTheIntervalIsStored() {
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before setup so the screen finds an accelerometer to listen to.
		sensors.addSensor(sensor);
		ActivityController<MovementSensorSettings> controller = Robolectric.buildActivity(MovementSensorSettings.class).setup();
		TChart chart = (TChart) ((ViewGroup) controller.get().findViewById(R.id.baseMovementChart)).getChildAt(0);
		ValueList area = chart.getSeries().getSeries(0).getYValues();
		assertEquals(10.0, area.getValue(40), 0);

		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {0, 0, 9.81f}).setTimestamp(1).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Sensor timestamps are in nanoseconds, so this event comes one second after the first,
		// matching the second the looper was idled in between.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] {3, 0, 9.81f}).setTimestamp(1000000000L).build());
		double highest = 0;
		for (int i = 0; i < area.getCount(); i++) {
			highest = Math.max(highest, area.getValue(i));
		}
		assertEquals(4.0, highest, 0.001);
		assertEquals(2.2, chart.getSeries().getSeries(1).getYValues().getValue(0), 0);

		SeekBar speed = (SeekBar) controller.get().findViewById(R.id.seekbar_speed);
		speed.setProgress(25);
		shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
		// The stored interval is ten times the progress: 25 becomes 250.
		assertEquals(250, prefs().getInt("pref_accelerometer_update_interval", 0));
		controller.pause();
		// Pausing the screen must unregister every sensor listener.
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void settingsPagesWithoutControlsOpen() {
		// These pages have no controls to drive, so each is only built and checked for its action
		// bar.
		for (Class<? extends Activity> page : new Class[] {MicSensorSettings.class, WakeUpSettings.class, AlarmSounds.class}) {
			assertNotNull(Robolectric.buildActivity(page).setup().get().findViewById(R.id.actionbar));
		}
	}
}
