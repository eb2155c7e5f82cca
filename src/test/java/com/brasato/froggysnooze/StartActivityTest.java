/*
 * Drives StartActivity end to end under Robolectric. Alarms are inserted straight into the
 * database and the start button begins a night; the helpers then act for the system by starting
 * the requested AlarmService, firing its scheduled alarm and feeding accelerometer readings. Each
 * test checks what the user and the system see afterwards: digit drawables, preferences, database
 * rows, started or stopped services and activities, audio volumes, airplane mode and toasts. All
 * tests share one DBAdaptor, opened in device() and closed in testModeOff(). startNight() must run
 * before ring(), which fires the alarm the night scheduled and relies on serve() having built the
 * service.
 */
package com.brasato.froggysnooze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasato.froggysnooze.alarm.AlarmOverview;
import com.brasato.froggysnooze.alarm.AlarmService;
import com.brasato.froggysnooze.alarm.AlarmServiceTest;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	/**
	 * Milliseconds in a minute; the timestamps below are built as multiples of it, so 480 * MIN is
	 * eight hours.
	 */
	private static final long MIN = 60000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests seed and check keys such as alarm_running_state_id and running_alarm in this file,
	 * so it has to be the one the app writes its running-night state to.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("froggysnooze_preference", 0);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private final DBAdaptor db = new DBAdaptor(app);
	/**
	 * Accelerometer added by StartApp.playDevice(); getDefaultSensor finds it only after device()
	 * has run that.
	 */
	private Sensor sensor;
	/**
	 * Set by serve(), so a test can destroy the service the way the system would.
	 */
	private ServiceController<AlarmService> service;
	/**
	 * Latest MediaPlayer the app created, kept by the create listener set in device(); the ringing
	 * test checks that it plays and then stops.
	 */
	private MediaPlayer player;

	@Before
	public void device() {
		// Must come before getDefaultSensor below, because the accelerometer exists only once
		// playDevice has added it; it also signs the package and mounts external storage.
		StartApp.playDevice();
		sensor = ((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Every data source reports a default media info, so the alarm sound can be prepared and
		// played without a real file.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
		db.open();
	}

	@After
	public void testModeOff() {
		// Features test mode is set through a static call and outlives the test, so it is turned
		// off after each one; otherwise refusedPackageCheckStartsNothing would depend on which
		// test ran before it.
		Features.setTest(false);
		db.close();
	}

	/**
	 * Inserts an enabled alarm at the calendar's hour and minute that repeats only on that
	 * calendar's weekday, and returns its database id.
	 */
	private long alarm(Calendar at) {
		AlarmSetting a = new AlarmSetting();
		a.setHour(at.get(Calendar.HOUR_OF_DAY));
		a.setMinute(at.get(Calendar.MINUTE));
		a.setEnabled(true);
		int d = at.get(Calendar.DAY_OF_WEEK);
		// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so exactly one flag is
		// set; for a Thursday d is 5 and only setThursday gets true.
		a.setSunday(d == 1); a.setMonday(d == 2); a.setTuesday(d == 3); a.setWednesday(d == 4);
		a.setThursday(d == 5); a.setFriday(d == 6); a.setSaturday(d == 7);
		return SqlTools.insertAlarmSetting(db, a);
	}

	/**
	 * Now, shifted by whole days and then by minutes. The minutes may carry into the next day:
	 * in(0, 155) at 23:00 lands on 01:35 tomorrow, and alarm() then marks tomorrow's weekday.
	 */
	private static Calendar in(int days, int minutes) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, days);
		c.add(Calendar.MINUTE, minutes);
		return c;
	}

	/**
	 * Advances the main looper's clock by millis and runs every task that falls due on the way;
	 * idle(0) runs only what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static StartActivity open(Intent intent) {
		return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
	}

	/**
	 * Sends one accelerometer reading (x, 0, z) with the given nanosecond timestamp to every
	 * registered listener; y is always zero.
	 */
	private void feed(float x, float z, long nanos) {
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] { x, 0, z }).setTimestamp(nanos).build());
	}

	private int entries() {
		return db.getCount("alarm_entry");
	}

	/**
	 * Resource id the ImageView's drawable was created from, which tells which timer digit image
	 * is shown.
	 */
	private int digit(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The user starts the night; the system starts the service it asked for. */
	private StartActivity startNight() {
		// Test mode has to be on before the click; with it off the start is refused, as
		// refusedPackageCheckStartsNothing shows.
		Features.setTest(true);
		StartActivity main = open(null);
		main.findViewById(R.id.start_stop).performClick();
		// Two seconds of looper time let the work posted by the click run, including the request
		// to start the service.
		idle(2000);
		serve();
		return main;
	}

	private void serve() {
		// Takes the service intent the app asked for; the assert fails the test if the app asked
		// for a different service or for none.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
		// Builds the real AlarmService from that intent and runs onCreate, then onStartCommand
		// with flags 0 and start id 1.
		service = Robolectric.buildService(AlarmService.class, started).create().startCommand(0, 1);
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = started.getComponent();
		// Reports the service as running, so code that asks ActivityManager for running services
		// finds it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	/** The clock reaches the night's alarm and it goes off; StartActivity comes up as the service asks. */
	private StartActivity ring() throws Exception {
		// running_alarm gets the current time, which makes the alarm count as reached now.
		prefs.edit().putLong("running_alarm", System.currentTimeMillis()).commit();
		// Sends the PendingIntent of the alarm the night scheduled, as AlarmManager would at its
		// trigger time.
		AlarmServiceTest.nightAlarm(alarms).operation.send();
		// Runs what the fired intent posted, so the activity start it requests is recorded before
		// it is read below.
		idle(0);
		Intent fired = shadowOf(app).getNextStartedActivity();
		// The started activity must carry ALARM_FIRED set to true; opening StartActivity with that
		// intent gives the ringing screen the tests check.
		assertTrue(fired.getBooleanExtra("ALARM_FIRED", false));
		return open(fired);
	}

	@Test
	public void mainScreenShowsTheNextAlarmOfTheWeekAndOpensItsScreens() {
		Calendar passed = in(0, -2); // its time today is gone: a week on
		alarm(passed);
		// Three days ahead at 19:45, which makes it the nearest occurrence and the one the screen
		// shows.
		Calendar next = in(3, 0);
		next.set(Calendar.HOUR_OF_DAY, 19);
		next.set(Calendar.MINUTE, 45);
		alarm(next);
		StartActivity main = open(null);

		assertEquals("Next alarm", ((TextView) main.findViewById(R.id.titleAlarm)).getText().toString());
		// 19:45 on the 12-hour display is 07:45 PM, so the digits are 0, 7, 4 and 5.
		assertEquals(R.drawable.blue_timer_00, digit(main, R.id.timer_hour1));
		assertEquals(R.drawable.blue_timer_07, digit(main, R.id.timer_hour2));
		assertEquals(R.drawable.blue_timer_04, digit(main, R.id.timer_minute1));
		assertEquals(R.drawable.blue_timer_05, digit(main, R.id.timer_minute2));
		assertEquals("PM", ((TextView) main.findViewById(R.id.am_pm_display)).getText().toString());
		int[] days = { R.id.sunday, R.id.monday, R.id.tuesday, R.id.wednesday, R.id.thursday, R.id.friday, R.id.saturday };
		// Only the weekday of the next alarm is white; the other six stay grey.
		for (int d = 1; d <= 7; d++) {
			TextView day = (TextView) main.findViewById(days[d - 1]);
			boolean on = d == next.get(Calendar.DAY_OF_WEEK);
			assertEquals(on ? Color.WHITE : main.getResources().getColor(R.color.grey), day.getCurrentTextColor());
		}

		int[] icons = { R.id.alarmsettings, R.id.sleeptracking, R.id.formsettings, R.id.chartoverview };
		Class<?>[] screens = { AlarmOverview.class, SleepTrackingSettingsOverview.class, SleepCalculator.class, StatisticsMenu.class };
		// Each icon starts its own screen; getNextStartedActivity consumes the recorded intent, so
		// each pass of the loop sees only its own click's start.
		for (int i = 0; i < icons.length; i++) {
			main.findViewById(icons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void refusedPackageCheckStartsNothing() {
		alarm(in(0, 155));
		StartActivity main = open(null);
		// Unlike startNight(), Features test mode stays off here, and the click ends in the toast
		// instead of a night.
		main.findViewById(R.id.start_stop).performClick();
		idle(2000);
		assertEquals("Package has been tampered with.  Aborting...", ShadowToast.getTextOfLatestToast());
		// Nothing was set up: no service start, no running-state id and no alarm_entry row.
		assertNull(shadowOf(app).getNextStartedService());
		assertFalse(prefs.contains("alarm_running_state_id"));
		assertEquals(0, entries());
	}

	@Test
	public void startingANightStartsTheServiceRecordsTheEntryAndShowsMovement() {
		long id = alarm(in(0, 155));
		// Both sleep-tracking options are on, so starting the night switches airplane mode on and
		// turns the ring volume set below from 5 down to 0.
		prefs.edit().putBoolean("pref_sleeptracking_flight_mode", true)
				.putBoolean("pref_sleeptracking_disable_all_sound", true).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		StartActivity main = startNight();

		// The running-state id is the started alarm's database id, and the night writes exactly
		// one alarm_entry row.
		assertEquals(id, prefs.getLong("alarm_running_state_id", 0));
		assertEquals(1, entries());
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		// 2 h 35 min left (34 if a minute turned meanwhile)
		assertEquals(R.drawable.timer_00, digit(main, R.id.sleep_timer_hour1));
		assertEquals(R.drawable.timer_02, digit(main, R.id.sleep_timer_hour2));
		assertEquals(R.drawable.timer_03, digit(main, R.id.sleep_timer_minute1));
		// The scheduled alarm fires at the time AlarmTools computes for the next alarm.
		assertEquals(AlarmTools.fetchNextAlarmTime(db), AlarmServiceTest.nightAlarm(alarms).triggerAtTime);

		assertEquals(View.VISIBLE, main.findViewById(R.id.baseMovementChart).getVisibility());
		TChart chart = (TChart) ((LinearLayout) main.findViewById(R.id.baseMovementChart)).getChildAt(0);
		// Four readings 600 ms of looper time apart, with x changing and z held near gravity; the
		// chart's first series must then hold the expected values at indexes 37 to 40.
		for (float x : new float[] { 0, 0.7f, 0, 2.5f }) {
			feed(x, 9.81f, System.nanoTime());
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
		// An eight-hour night that ended five minutes ago, so the start click asks whether to go
		// on with it.
		last.setStartTimestamp(System.currentTimeMillis() - 480 * MIN);
		last.setEndTimestamp(System.currentTimeMillis() - 5 * MIN);
		SqlTools.insertAlarmEntry(db, last);
		Features.setTest(true);
		open(null).findViewById(R.id.start_stop).performClick();
		// The positive button continues that night instead of starting a new one, so the row count
		// stays at one.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(2000);
		serve();
		assertEquals(1, entries()); // the old entry goes on

		// The same entry object is inserted again as later rows: one that ended eleven minutes
		// ago, then one with end 0, which is still running; continuing is refused in both cases.
		last.setStartTimestamp(System.currentTimeMillis() - 470 * MIN);
		last.setEndTimestamp(System.currentTimeMillis() - 11 * MIN);
		SqlTools.insertAlarmEntry(db, last);
		assertFalse(AlarmTools.canContinueTracking(app));
		last.setStartTimestamp(System.currentTimeMillis() - 460 * MIN);
		last.setEndTimestamp(0); // still running
		SqlTools.insertAlarmEntry(db, last);
		assertFalse(AlarmTools.canContinueTracking(app));
	}

	@Test
	public void ringingShowsSnoozeAndSnoozeRearmsTheAlarm() throws Exception {
		long id = alarm(in(0, 155));
		// A ten-minute snooze is stored under this alarm's id and becomes the delay for the rearm
		// checked below.
		FrogPreferenceManager.putInt(id, "pref_alarm_snoozey_time", 10);
		startNight();
		StartActivity ringing = ring();
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// While ringing, the vibrator runs, the player created by the app plays and the snooze
		// button is shown.
		assertTrue(shadowOf(vibrator).isVibrating());
		assertTrue(shadowOf(player).isReallyPlaying());
		assertEquals(View.VISIBLE, ringing.findViewById(R.id.button_snooze).getVisibility());

		ringing.findViewById(R.id.button_snooze).performClick();
		idle(0);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(shadowOf(player).isReallyPlaying());
		long rearmed = AlarmServiceTest.nightAlarm(alarms).triggerAtTime;
		// The rearmed trigger is now plus ten minutes, allowing five seconds for the test's own
		// run time.
		assertEquals(System.currentTimeMillis() + 10 * MIN, rearmed, 5000);
		// The sleep timer then reads 0 hours and 1x minutes, the ten-minute snooze, and the snooze
		// button is hidden again.
		assertEquals(R.drawable.timer_00, digit(ringing, R.id.sleep_timer_hour2));
		assertEquals(R.drawable.timer_01, digit(ringing, R.id.sleep_timer_minute1));
		assertEquals(View.INVISIBLE, ringing.findViewById(R.id.button_snooze).getVisibility());
	}

	@Test
	public void shakeTaskEndsTheNight() throws Exception {
		long id = alarm(in(0, 155));
		// Wake-up activity 1 makes the ringing screen start ShakePhoneTask for a result; 2 gives
		// CalculationTask in the next test.
		FrogPreferenceManager.putInt(id, "pref_wake_up_activity", 1);
		startNight();
		StartActivity ringing = ring();
		ShadowActivity.IntentForResult task = shadowOf(ringing).getNextStartedActivityForResult();
		assertEquals(ShakePhoneTask.class.getName(), task.intent.getComponent().getClassName());
		ShakePhoneTask shake = Robolectric.buildActivity(ShakePhoneTask.class, task.intent).setup().get();
		// Five strong readings along z, 0.6 s apart in sensor time; the task stays open through
		// the first four and is finishing after the fifth.
		for (int i = 1; i <= 5; i++) {
			assertFalse(shake.isFinishing());
			feed(0, 30, i * 600000000L);
		}
		assertTrue(shake.isFinishing());
		// Hands the task's result back to the ringing screen, as the platform does once the task
		// finishes.
		shadowOf(ringing).receiveResult(task.intent, shadowOf(shake).getResultCode(), shadowOf(shake).getResultIntent());
		idle(2000);
		// The night is over: the running-state id is gone, AlarmService was stopped and no alarm
		// is scheduled.
		assertFalse(prefs.contains("alarm_running_state_id"));
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(AlarmServiceTest.nightAlarm(alarms));
	}

	@Test
	public void calculationTaskWantsTheRightSum() throws Exception {
		long id = alarm(in(0, 155));
		FrogPreferenceManager.putInt(id, "pref_wake_up_activity", 2);
		startNight();
		StartActivity ringing = ring();
		ShadowActivity.IntentForResult task = shadowOf(ringing).getNextStartedActivityForResult();
		assertEquals(CalculationTask.class.getName(), task.intent.getComponent().getClassName());
		CalculationTask calc = Robolectric.buildActivity(CalculationTask.class, task.intent).setup().get();
		// Splitting on runs of non-digits puts the two operands first, so a question such as 12 +
		// 7 yields 12 and 7, and right is 19.
		String[] sum = ((TextView) calc.findViewById(R.id.desc)).getText().toString().split("[^0-9]+");
		int right = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
		int[] answers = { R.id.answer0, R.id.answer1, R.id.answer2, R.id.answer3 };
		// Clicks only the first answer that differs from the sum and expects the wrong-answer
		// toast while the task stays open.
		for (int a : answers) {
			if (!((TextView) calc.findViewById(a)).getText().toString().equals("" + right)) {
				calc.findViewById(a).performClick();
				assertEquals(calc.getString(R.string.math_wrong), ShadowToast.getTextOfLatestToast());
				assertFalse(calc.isFinishing());
				break;
			}
		}
		// The sum is read again, so the right answer is looked up for the question shown now.
		sum = ((TextView) calc.findViewById(R.id.desc)).getText().toString().split("[^0-9]+");
		right = Integer.parseInt(sum[0]) + Integer.parseInt(sum[1]);
		for (int a : answers)
			if (((TextView) calc.findViewById(a)).getText().toString().equals("" + right))
				calc.findViewById(a).performClick();
		assertTrue(calc.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(calc).getResultCode());
		// SNOOZE is read with true as the default, so the assert passes only if false was put into
		// the result.
		assertFalse(shadowOf(calc).getResultIntent().getBooleanExtra("SNOOZE", true));
	}

	@Test
	public void longPressStopsTheNightAndOpensTheEntryForm() {
		alarm(in(0, 155));
		prefs.edit().putBoolean("pref_sleeptracking_flight_mode", true)
				.putBoolean("pref_sleeptracking_disable_all_sound", true).commit();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The alarm volume is 3 before the night and is raised to 7 after the start; only
		// destroying the service brings the 3 back.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		StartActivity main = startNight();
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 7, 0); // as a ringing alarm leaves it
		// Four seconds of the night pass before the long press ends it.
		idle(4000);
		main.findViewById(R.id.start_stop).performLongClick();
		idle(2000);
		assertFalse(prefs.contains("alarm_running_state_id"));
		assertFalse(prefs.contains("running_alarm"));
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(AlarmServiceTest.nightAlarm(alarms));
		// Airplane mode is off again, and the ring volume is back at the 5 it had before the
		// night.
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		// Column 1 is STOP_TIMESTAMP and must lie within the last minute, which shows the stop was
		// just written; column 0 is the id the entry form has to receive.
		Cursor c = db.rawQuery("select ID, STOP_TIMESTAMP from alarm_entry");
		c.moveToFirst();
		assertTrue(c.getLong(1) > System.currentTimeMillis() - MIN);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(AddSleepEntry.class.getName(), form.getComponent().getClassName());
		assertEquals(c.getLong(0), form.getLongExtra("ID", 0));
		c.close();

		service.destroy(); // the system stops it
		// Once the service is destroyed, the alarm stream is back at 3 and the notification with
		// this id is gone.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(98763224));
	}

	@Test
	public void backTwiceBacksUpAsksForARatingAndLeaves() {
		prefs.edit().putBoolean("pref_enable_auto_backup", true)
				.putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 60 * MIN).commit();
		StartActivity main = open(null);
		// The first back press only shows the exit toast; the second one leaves.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The backup lands as sleepDiary/sleep.db on the external storage that playDevice mounted.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "sleepDiary/sleep.db").exists());
		assertEquals(RateUsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());

		// Once prefs_rated_app is set, leaving starts no rating screen and still finishes.
		prefs.edit().putBoolean("prefs_rated_app", true).commit();
		main = open(null);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bootRestartsTheNightOnlyWhileItsAlarmLiesAhead() {
		// With running_alarm one minute ahead, boot starts AlarmService; set one minute behind,
		// boot starts nothing and stops the service instead.
		prefs.edit().putLong("alarm_running_state_id", 2).putLong("running_alarm", System.currentTimeMillis() + MIN).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		prefs.edit().putLong("running_alarm", System.currentTimeMillis() - MIN).commit();
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
