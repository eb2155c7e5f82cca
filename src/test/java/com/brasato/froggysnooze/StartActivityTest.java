package com.brasato.froggysnooze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.froggysnooze.alarm.AlarmOverview;
import com.brasato.froggysnooze.alarm.AlarmService;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.marketing.RateUsActivity;
import com.brasato.froggysnooze.sleepcalculator.SleepCalculator;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;
import com.brasato.froggysnooze.sleeptracking.SleepTrackingSettingsOverview;
import com.brasato.froggysnooze.statistics.StatisticsMenu;
import com.brasato.froggysnooze.utils.AlarmTools;
import com.brasato.froggysnooze.wakeup.CalculationTask;
import com.brasato.froggysnooze.wakeup.ShakePhoneTask;
import com.steema.teechart.TChart;
import com.telmero.tools.FrogPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private static final long MIN = 60000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("froggysnooze_preference", 0);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final DBAdaptor db = new DBAdaptor(app);
	private Sensor sensor;
	private ServiceController<AlarmService> service;

	@Before
	public void device() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("cafe") };
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(sensor);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		db.open();
	}

	@After
	public void testModeOff() {
		Features.setTest(false);
		db.close();
	}

	private long alarm(Calendar at) {
		AlarmSetting a = new AlarmSetting();
		a.setHour(at.get(Calendar.HOUR_OF_DAY));
		a.setMinute(at.get(Calendar.MINUTE));
		a.setEnabled(true);
		int d = at.get(Calendar.DAY_OF_WEEK);
		a.setSunday(d == 1); a.setMonday(d == 2); a.setTuesday(d == 3); a.setWednesday(d == 4);
		a.setThursday(d == 5); a.setFriday(d == 6); a.setSaturday(d == 7);
		return SqlTools.insertAlarmSetting(db, a);
	}

	private static Calendar in(int days, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static StartActivity open(Intent intent) {
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	private void running(boolean on) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, AlarmService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(on ? Collections.singletonList(info) : Collections.<ActivityManager.RunningServiceInfo>emptyList());
	}

	private int entries() {
		return db.getCount("alarm_entry");
	}

	private int digit(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The user starts the night; the system starts the service it asked for. */
	private StartActivity startNight() {
		Features.setTest(true);
		StartActivity main = open(null);
		main.findViewById(R.id.start_stop).performClick();
		idle(2000);
		serve();
		return main;
	}

	private void serve() {
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		running(true);
	}

	/** The night's alarm goes off; StartActivity comes up as the service asks. */
	private StartActivity ring() throws Exception {
		shadowOf(alarms).peekNextScheduledAlarm().operation.send();
		idle(0);
		Intent fired = shadowOf(app).getNextStartedActivity();
		assertTrue(fired.getBooleanExtra("ALARM_FIRED", false));
		return open(fired);
	}

	@Test
	public void mainScreenShowsTheNextAlarmOfTheWeekAndOpensItsScreens() {
		Calendar passed = in(0, -2); // its time today is gone: a week on
		alarm(passed);
		Calendar next = in(3, 0);
		next.set(Calendar.HOUR_OF_DAY, 19);
		next.set(Calendar.MINUTE, 45);
		alarm(next);
		StartActivity main = open(null);

		assertEquals("Next alarm", ((TextView) main.findViewById(R.id.titleAlarm)).getText().toString());
		assertEquals(R.drawable.blue_timer_00, digit(main, R.id.timer_hour1));
		assertEquals(R.drawable.blue_timer_07, digit(main, R.id.timer_hour2));
		assertEquals(R.drawable.blue_timer_04, digit(main, R.id.timer_minute1));
		assertEquals(R.drawable.blue_timer_05, digit(main, R.id.timer_minute2));
		assertEquals("PM", ((TextView) main.findViewById(R.id.am_pm_display)).getText().toString());
		int[] days = { R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };
		for (int d = 1; d <= 7; d++) {
			TextView day = (TextView) main.findViewById(days[d - 1]);
			boolean on = d == next.get(Calendar.DAY_OF_WEEK);
			assertEquals(on ? Color.WHITE : main.getResources().getColor(R.color.grey), day.getCurrentTextColor());
		}

		int[] icons = { R.id.alarmsettings, R.id.sleeptracking, R.id.formsettings, R.id.chartoverview };
		Class<?>[] screens = { AlarmOverview.class, SleepTrackingSettingsOverview.class, SleepCalculator.class, StatisticsMenu.class };
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void refusedPackageCheckStartsNothing() {
		alarm(in(0, 155));
		StartActivity main = open(null);
		main.findViewById(R.id.start_stop).performClick();
		idle(2000);
		assertEquals("Package has been tampered with.  Aborting...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(prefs.contains("alarm_running_state_id"));
		assertEquals(0, entries());
	}

	@Test
	public void startingANightStartsTheServiceRecordsTheEntryAndShowsMovement() {
		long id = alarm(in(0, 155));
		prefs.edit().putBoolean("pref_sleeptracking_flight_mode", true)
				.putBoolean("pref_sleeptracking_disable_all_sound", true).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		StartActivity main = startNight();

		assertEquals(id, prefs.getLong("alarm_running_state_id", 0));
		assertEquals(1, entries());
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		// 2 h 35 min left (34 if a minute turned meanwhile)
		assertEquals(R.drawable.timer_00, digit(main, R.id.sleep_timer_hour1));
		assertEquals(R.drawable.timer_02, digit(main, R.id.sleep_timer_hour2));
		assertEquals(R.drawable.timer_03, digit(main, R.id.sleep_timer_minute1));
		assertEquals(AlarmTools.fetchNextAlarmTime(db), shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		assertEquals(View.VISIBLE, main.findViewById(R.id.baseMovementChart).getVisibility());
		TChart chart = (TChart) ((LinearLayout) main.findViewById(R.id.baseMovementChart)).getChildAt(0);
		for (float x : new float[] { 0, 0.7f, 0, 2.5f }) {
			shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, 9.81f })
							.setTimestamp(System.nanoTime()).build());
			idle(600);
		}
		double[] expected = { 1.0, 1.7, 1.7, 3.5 };
		for (int i = 0; i < 4; i++)
			assertEquals(expected[i], chart.getSeries().getSeries(0).getYValues().getValue(37 + i), 0.001);
	}

	@Test
	public void aNightThatEndedMinutesAgoMayGoOn() {
		alarm(in(0, 155));
		AlarmEntry last = new AlarmEntry();
		last.setStartTimestamp(System.currentTimeMillis() - 480 * MIN);
		last.setEndTimestamp(System.currentTimeMillis() - 5 * MIN);
		SqlTools.insertAlarmEntry(db, last);
		Features.setTest(true);
		open(null).findViewById(R.id.start_stop).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(2000);
		serve();
		assertEquals(1, entries()); // the old entry goes on

		last.setStartTimestamp(System.currentTimeMillis() - 470 * MIN);
		last.setEndTimestamp(System.currentTimeMillis() - 11 * MIN);
		SqlTools.insertAlarmEntry(db, last);
		assertFalse(AlarmTools.canContinueTracking(app));
		last.setStartTimestamp(System.currentTimeMillis() - 460 * MIN);
		last.setEndTimestamp(0); // still running
		SqlTools.insertAlarmEntry(db, last);
		assertFalse(AlarmTools.canContinueTracking(app));
	}
}
