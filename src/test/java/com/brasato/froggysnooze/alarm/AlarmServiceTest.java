/*
 * Tests for the overnight service. Each test writes the running alarm's id and time into the
 * preferences the service reads, starts it through a ServiceController, and feeds the fake
 * accelerometer while idling the main looper; idling for a span also moves the clock the service
 * reads. They then inspect the movement table, the alarm entry, scheduled alarms, the
 * notification, the captured MediaPlayer and the activities started. The setup adds an
 * accelerometer, accepts any media source, captures each new player and opens an alarm entry for
 * the service to close.
 */
package com.brasato.froggysnooze.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.StartActivity;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.telmero.tools.FrogPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	/**
	 * One minute in milliseconds.
	 */
	private static final long MIN = 60000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The preference file the service and the receiver read. The tests write its keys directly.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences("froggysnooze_preference", 0);
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	private ShadowSensorManager sensors;
	private Sensor sensor;
	private DBAdaptor db;
	private MediaPlayer player;

	/** The phone's media store: one sound whose file is there. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider, not the test. Each test sets it before
		 * registering the provider.
		 */
		static String path;
		public boolean onCreate() { return true; }
		/**
		 * Answers every query, whatever the URI or selection, with one row holding path, so a
		 * content URI resolves to that file.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			c.addRow(new Object[] { path });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void device() {
		sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		// Every data source gets empty media info, so the shadow player accepts whatever source
		// the service sets.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// Keeps the most recently created player, which is the one the service made.
		ShadowMediaPlayer.setCreateListener((p, s) -> player = p);
		db = new DBAdaptor(app);
		db.open();
		// Opens an alarm entry starting now, so stopTime has a row to read.
		SqlTools.insertAlarmStartTime(db, Calendar.getInstance(), 8);
	}

	/**
	 * Stores the id and time first because the service reads them on start. An id of 0 with a time
	 * of 0 means no alarm is running.
	 */
	private ServiceController<AlarmService> night(long alarmId, long alarmTime) {
		prefs.edit().putLong("alarm_running_state_id", alarmId).putLong("running_alarm", alarmTime).commit();
		return Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
	}

	/** The night's own alarm; the service's watch beside it repeats. */
	public static ScheduledAlarm nightAlarm(AlarmManager alarms) {
		// The watch repeats every fifteen minutes, so the only entry with interval 0 is the
		// night's alarm. It returns null once that alarm is cancelled.
		for (ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) if (a.interval == 0) return a;
		return null;
	}

	private void feed(float x) {
		// Gravity stays on z and only x varies. The 500 ms idle runs posted work and spaces
		// readings apart in time.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, 0, 9.81f }).setTimestamp(System.nanoTime()).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private String movement() {
		// SPEED values in insertion order, as floats joined by spaces, for example "0.0 1.5".
		Cursor c = db.rawQuery("select SPEED from movement_data order by ID");
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getFloat(0)).append(' ');
		c.close();
		return sb.toString().trim();
	}

	private long stopTime() {
		// The setup inserted the only alarm_entry row, so the first row is the night's.
		Cursor c = db.rawQuery("select STOP_TIMESTAMP from alarm_entry");
		c.moveToFirst();
		long t = c.getLong(0);
		c.close();
		return t;
	}

	@Test
	public void nightRecordsMovementPerWindowAndMindsTheBattery() {
		// Eight hours ahead, so the test never reaches the smart-alarm window.
		long alarmAt = System.currentTimeMillis() + 8 * 60 * MIN;
		ServiceController<AlarmService> night = night(3, alarmAt);

		// The service's notification must carry the ongoing flag.
		assertEquals(android.app.Notification.FLAG_ONGOING_EVENT,
				shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
						.getNotification(98763224).flags & android.app.Notification.FLAG_ONGOING_EVENT);
		assertEquals(alarmAt, nightAlarm(alarms).triggerAtTime);
		assertEquals(AlarmManager.RTC_WAKEUP, nightAlarm(alarms).type);
		assertTrue(prefs.getBoolean("alarm_is_running_BOOL", false));

		feed(0); // the first reading opens the 5-minute window
		feed(0.5f);
		feed(0);
		feed(1.5f);
		// So far only the opening 0.0 row is stored. The 0.5 and 1.5 readings are held in the open
		// window.
		assertEquals("0.0", movement());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		long before = System.currentTimeMillis();
		feed(1.5f); // closes the window: its largest movement is written
		assertEquals("0.0 1.5", movement());
		// Closing a window also stamps the entry's stop time no earlier than the window's end.
		assertTrue(stopTime() >= before);

		// Level 40 of scale 200 is 20 percent, and the sensor listener is removed. Level 80 of
		// scale 100 is 80 percent, and the listener is registered again.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sensors.getListeners().isEmpty());
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sensors.getListeners().size());

		feed(0);
		feed(0.8f);
		night.destroy(); // the unfinished window is kept
		// Destroying writes 0.8, the largest reading of the open window, clears the running flag
		// and removes the listener.
		assertEquals("0.0 1.5 0.8", movement());
		assertFalse(prefs.contains("alarm_is_running_BOOL"));
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void serviceIsWatchedEveryQuarterHourWhileItRuns() {
		ServiceController<AlarmService> night = night(3, System.currentTimeMillis() + 8 * 60 * MIN);
		ScheduledAlarm watch = shadowOf(alarms).peekNextScheduledAlarm();
		// The watch uses the platform's fifteen-minute interval and fires VALIDATE_SERVICE_INTENT,
		// which the manifest routes to AlarmBroadCastReceiver.
		assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, watch.interval);
		Intent sent = shadowOf(watch.operation).getSavedIntent();
		assertEquals(Constants.VALIDATE_SERVICE_INTENT, sent.getAction());
		assertEquals(AlarmBroadCastReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(sent, 0).get(0).activityInfo.name);
		night.destroy();
		// Destroying cancels the watch.
		assertFalse(shadowOf(alarms).getScheduledAlarms().contains(watch));
	}

	@Test
	public void serviceWithoutARunningAlarmStopsCleanly() {
		// With no running alarm the service starts and stops, leaving nothing scheduled.
		night(0, 0).destroy();
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty()); // its watch is cancelled
	}

	@Test
	public void smartAlarmRingsEarlyOnMovementInsideItsWindow() throws Exception {
		// Alarm 3 gets a 30-minute smart window.
		FrogPreferenceManager.putInt(3, "pref_smart_alarm_time", 30);
		night(3, System.currentTimeMillis() + 30 * MIN + 1500);
		Thread.sleep(1600); // now inside the 30 minutes before the alarm
		feed(0);
		// Ten readings alternating 0.15 and 0 set the baseline. The next loop gives two 0.6
		// readings, which leave the alarm scheduled; the third 0.6 below rings it.
		for (int i = 0; i < 10; i++) feed(i % 2 == 0 ? 0.15f : 0); // the baseline
		for (int i = 0; i < 4; i++) feed(i % 2 == 0 ? 0.6f : 0);
		assertNotNull(nightAlarm(alarms));
		feed(0.6f);
		shadowOf(Looper.getMainLooper()).idle();
		// Ringing early cancels the scheduled alarm, moves running_alarm to now or earlier and
		// starts StartActivity with ALARM_FIRED.
		assertNull(nightAlarm(alarms));
		assertTrue(prefs.getLong("running_alarm", 0) <= System.currentTimeMillis());
		Intent ring = shadowOf(app).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), ring.getComponent().getClassName());
		assertTrue(ring.getBooleanExtra("ALARM_FIRED", false));
	}

	@Test
	public void alarmPlaysTheAlarmsSoundAtItsVolumeFadingInAndVibrates() throws Exception {
		// An empty file is enough; the sound only has to exist.
		File song = new File(app.getFilesDir(), "song.mp3");
		song.createNewFile();
		Media.path = song.getPath();
		Robolectric.setupContentProvider(Media.class, "media");
		String sound = "content://media/external/audio/media/5";
		FrogPreferenceManager.putString(4, "pref_alarm_sound_name", sound);
		FrogPreferenceManager.putInt(4, "pref_alarm_volume", 5);
		night(4, System.currentTimeMillis() + 60 * MIN);

		// Sending the night alarm's PendingIntent runs the same path as the alarm firing.
		nightAlarm(alarms).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer shadow = shadowOf(player);
		assertEquals(Uri.parse(sound), shadow.getSourceUri());
		assertTrue(shadow.isReallyPlaying());
		assertEquals(AudioManager.STREAM_ALARM, shadow.getTheAudioStreamType());
		assertEquals(5, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_ALARM));
		// Playback starts silent and fades in, reaching 0.1 after four seconds. The alarm stream
		// itself is set to the stored volume of 5.
		assertEquals(0f, shadow.getLeftVolume(), 0f);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(0.1f, shadow.getLeftVolume(), 0.001f);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("ALARM_FIRED", false));

		// Once the file is gone, the default alarm sound rings instead.
		song.delete(); // gone: the default alarm sound rings instead
		nightAlarm(alarms).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(android.provider.Settings.System.DEFAULT_ALARM_ALERT_URI, shadowOf(player).getSourceUri());
	}

	@Test
	public void receiversRestartTheNightOnlyWhileItsAlarmLiesAhead() {
		// Used to make the ActivityManager report the service as running.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, AlarmService.class);
		prefs.edit().putLong("alarm_running_state_id", 2).putLong("running_alarm", System.currentTimeMillis() + MIN).commit();
		// With the alarm a minute ahead and the service not running, the receiver starts it.
		new AlarmBroadCastReceiver().onReceive(app, new Intent(Constants.VALIDATE_SERVICE_INTENT));
		assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		// While the service is reported running, nothing is started.
		new AlarmBroadCastReceiver().onReceive(app, new Intent(Constants.VALIDATE_SERVICE_INTENT));
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		prefs.edit().putLong("running_alarm", System.currentTimeMillis() - MIN).commit();
		// With the service not running but the alarm a minute past, nothing is started.
		new AlarmBroadCastReceiver().onReceive(app, new Intent(Constants.VALIDATE_SERVICE_INTENT));
		assertNull(shadowOf(app).getNextStartedService());
	}
}
