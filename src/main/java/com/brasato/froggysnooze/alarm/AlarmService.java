/*
 * Runs a sticky background service for the length of an alarm or sleep session. On creation it
 * reads the running-state id from shared preferences, opens the database, starts accelerometer
 * tracking, arms the wake-up broadcast with AlarmManager and shows an ongoing notification. One
 * broadcast receiver then drives everything else: battery changes toggle motion tracking,
 * screen-off re-registers the sensor, snooze silences and re-arms, and the update-schedule
 * broadcast plays the sound with optional fade-in, vibrates and opens the start activity. The
 * inner accelerometer listener writes peak speeds to movement_data and can fire a smart alarm
 * early by sending that same broadcast. The running_alarm and alarm_running_state_id preferences
 * are the state these paths share, and onDestroy undoes registration, schedules, playback and
 * volume.
 */
package com.brasato.froggysnooze.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.telmero.sensors.AccelerometerListener;
import com.telmero.sensors.AccelerometerManager;
import com.telmero.tools.FrogPreferenceManager;
import com.telmero.tools.SecureService;
import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.StartActivity;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.utils.AlarmTools;
import com.brasato.froggysnooze.utils.SmartAlarm;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

/**
 * Background service for handling alarms.  This service is responsible for
 * vibrate, sound and motion detection.
 */
public class AlarmService extends SecureService {

    /**
     * TAG is also the suffix of the wake-lock tag, after the package name.
     */
    private static final String TAG = "ALARM_SERVICE";
    /**
     * Delay in milliseconds between fade-in steps of the runnable.
     */
    private static final int INTERVAL = 2000; //2 seconds
    /**
     * 300000 ms is five minutes, the minimum gap between long-interval writes of the peak speed in
     * onSpeed.
     */
    private static final long LONG_COUNT_DOWN_INTERVAL = 300000L;
    /**
     * Per-step rise of fadeVolume. With INTERVAL, a fade target of 0.4 takes about 8 steps,
     * roughly 16 seconds.
     */
    private static final float speed = .05f;
    /**
     * Read from alarm_running_state_id in onCreate and -1 when nothing is stored. A value of 0
     * skips all session setup, and the value also scopes the per-alarm FrogPreferenceManager
     * lookups.
     */
    private long alarmId;
    private DBAdaptor dbAdaptor;
    /**
     * Last computed battery percentage. It stays 100 until an ACTION_BATTERY_CHANGED broadcast
     * carries a valid level and scale.
     */
    private int batteryLevel = 100;
    /**
     * Both listener and manager are created in startServices only when tracking is enabled, so
     * either may stay null.
     */
    private AccelerometerListen listener;
    private AccelerometerManager manager;
    private PowerManager powerManager;
    /**
     * Created in onCreate but acquired only by the screen-off path. It is released on the
     * update-schedule broadcast and in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    private Vibrator vibrator;
    private MediaPlayer mMediaPlayer;
    /**
     * Passed to setStreamVolume when the alarm sounds, so changing the volume gives no sound or
     * vibration feedback.
     */
    private final int flagsNoUI = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
    /**
     * Current player volume during fade-in. Setting it above the fade target, as stopAll and
     * snooze do, makes the runnable stop reposting itself on its next run.
     */
    private float fadeVolume = 0.0f;
    /**
     * First holds the per-alarm volume step. When fading, it is divided by the stream maximum to
     * give a 0..1 player target.
     */
    private float streamVolume;
    private SmartAlarm smartAlarm;
    private float lastX; // holds last movement and is reset after X interval.
    /**
     * Cleared to 0 after each five-minute write, and flushed to the database by stopAll.
     */
    private float longLastX; // hold last large movement data for long interval
    /**
     * elapsedRealtime deadline for the next long-interval write. The initial 1 is already past, so
     * the first speed callback writes at once.
     */
    private long mLongStopTimeInFuture = 1;

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before anything else. It may call stopSelf, but onCreate still carries on.
        initialAppSetup();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; creating it here
        // does not acquire it.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + "." + TAG);
        // Initialised here and again right before the alarm sounds, ahead of the per-alarm
        // preference lookups keyed by alarmId.
        FrogPreferenceManager.init(getBaseContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);

        SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        alarmId = preferences.getLong("alarm_running_state_id", -1L);
        // Runs whatever alarmId holds, so the fifteen-minute validation broadcast is armed even
        // when setup below is skipped.
        initSchedule();

        // Only a non-zero running-state id starts a session; -1, the value for a missing key,
        // still passes this check.
        if (alarmId != 0) {
            AudioManager mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
            // Saves the user's current alarm stream volume, because the alarm path overwrites it;
            // onDestroy restores it from this key.
            int volumeState = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putInt("pref_default_alarm_volume", volumeState);
            edit.commit();

            // One receiver handles five actions. ACTION_BATTERY_CHANGED is sticky, so a battery
            // reading arrives as soon as the receiver is registered.
            IntentFilter batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryLevelFilter.addAction(Constants.UPDATE_SCHEDULE_INTENT);
            batteryLevelFilter.addAction(Constants.SNOOZE_ALARM_INTENT);
            batteryLevelFilter.addAction(Intent.ACTION_SCREEN_OFF);
            batteryLevelFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(batteryLevelReceiver, batteryLevelFilter);

            // startServices must come first: it opens dbAdaptor, which setAlarm needs to look up
            // the next alarm when running_alarm is unset.
            startServices();
            setAlarm();
            // Built after setAlarm, so running_alarm has already been filled in.
            smartAlarm = new SmartAlarm(alarmId, preferences.getLong("running_alarm", 0));

            // A non-negative id shows the alarm time in the notification; -1 shows only the
            // running text. The one-minute-ahead default applies only if running_alarm is still
            // missing.
            if (alarmId >= 0L) {
                Calendar c = Calendar.getInstance();
                c.add(Calendar.MINUTE, 1);
                long time = preferences.getLong("running_alarm", c.getTimeInMillis());
                c = Calendar.getInstance();
                c.setTimeInMillis(time);
                DateFormat df = android.text.format.DateFormat.getTimeFormat(this);
                setNotification(getResources().getString(R.string.sleep_diary_running) + " "
                        + getResources().getString(R.string.alarm) + " " + df.format(c.getTime()));
            } else {
                setNotification(getResources().getString(R.string.sleep_diary_running));
            }

            edit = preferences.edit();
            // Marks the session as running for other readers of this preference; onDestroy removes
            // the key.
            edit.putBoolean("alarm_is_running_BOOL", true);
            edit.commit();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy() for service has ended");
        // onCreate registers the receiver only for a running-state id other than 0.
        if (alarmId != 0) {
            unregisterReceiver(batteryLevelReceiver);
        }

        SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears the running marker set in onCreate.
        editor.remove("alarm_is_running_BOOL");
        editor.commit();

        if (wakeLock.isHeld()) {
            wakeLock.release();
        }

        // The validation schedule is cancelled before stopAll silences playback, stops the sensor
        // and flushes the last peak.
        stopSchedule();
        stopAll();

        AudioManager mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Restores the volume saved in onCreate, or 8 if onCreate never saved one.
        mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, preferences.getInt("pref_default_alarm_volume", 8), AudioManager.FLAG_ALLOW_RINGER_MODES); // reset alarm volume to last

        if (dbAdaptor != null) {
            // Records the session stop time while the adaptor is still open, before it is closed
            // below.
            SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
        }

        if (dbAdaptor != null && dbAdaptor.isOpen()) {
            dbAdaptor.close();
        }

        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Stores the stop time now, so the session keeps an end time if the process is killed.
        if (dbAdaptor != null) {
            SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
        }
        super.onLowMemory();
    }

    /**
     * Stops the sensor first, so the peak written below is the last movement value of the session.
     */
    private void stopAll() {
        if (manager != null && manager.isListening()) {
            manager.stopListening();
        }
        Log.d(TAG, "writing last value as =" + longLastX);
        // Writes the pending peak only if some movement arrived since the last long-interval
        // write.
        if (longLastX > 0.0f) {
            dbAdaptor.rawInsert("INSERT INTO movement_data(SPEED, TIMESTAMP_MILLI) VALUES(" + longLastX + ","
                    + Calendar.getInstance().getTimeInMillis() + ");");
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
        // 100 is above any 0..1 fade target, so a pending fade step will not set the volume again.
        fadeVolume = 100.0f;
        cancelNotification();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);
        Log.d(TAG, "onStart() for service has begun");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int rc = super.onStartCommand(intent, flags, startId);
        // We want this service to continue running until it is explicitly
        // stopped, so return sticky.
        Log.d(TAG, "super.onStartCommand return code was " + rc);
        // START_STICKY lets the system recreate the service after a kill. onCreate then rebuilds
        // its state from shared preferences.
        return START_STICKY;
    }

    /**
     * Attempts to find and set the alarm based on the running alarm state.  If it cannot find an
     * alarm state then it find the absolute next alarm.
     */
    private void setAlarm() {
        SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
        // Reuses the stored alarm time. Anything below 1 counts as missing: the next alarm is
        // fetched through the open dbAdaptor and stored, so snooze and the notification read the
        // same value.
        long alarmTime = preferences.getLong("running_alarm", 0L);
        // if alarm was not stored, look it up
        if (alarmTime < 1) {
            alarmTime = AlarmTools.fetchNextAlarmTime(dbAdaptor);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putLong("running_alarm", alarmTime);
            edit.commit();
        }
        Intent intent = new Intent(Constants.UPDATE_SCHEDULE_INTENT);
        // Uses the same action and request code as snooze and stopAlarmSchedule, so those paths
        // can replace or cancel this one-shot wake-up.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constants.UPDATE_SCHEDULE_REQUEST_CODE, intent, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device at the wall-clock alarm time and delivers
        // UPDATE_SCHEDULE_INTENT to batteryLevelReceiver.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
    }

    /**
     * Loads and initializes the motion detector services.
     */
    private void startServices() {
        SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
        // This adaptor stays open for the whole session and is closed in onDestroy.
        dbAdaptor = new DBAdaptor(getBaseContext());
        dbAdaptor.open();

        // Tracking is on by default. Delay, filter, interval and sensitivity come from
        // preferences, with 1, 0, 0 and 0.1 as defaults.
        if (preferences.getBoolean("pref_enable_accelerometer_tracking", true)) {
            int sensorDelay = preferences.getInt("pref_accelerometer_delay", 1);
            int filter = preferences.getInt("pref_accelerometer_filter", 0);
            int updateInterval = preferences.getInt("pref_accelerometer_update_interval", 0);
            float sensitivity = preferences.getFloat("pref_accelerometer_sensitivity", 0.1f);
            manager = new AccelerometerManager(this, sensorDelay, filter, updateInterval, sensitivity);
            listener = new AccelerometerListen();
            // On hardware without support the manager is kept but never listens; the receiver
            // checks isSupported before restarting it.
            if (manager.isSupported()) {
                // start listening to the accelerometer sensor
                manager.startListening(listener);
            }
            // store first entry point
            dbAdaptor.rawInsert("INSERT INTO movement_data(SPEED, TIMESTAMP_MILLI) VALUES(0,"
                    + Calendar.getInstance().getTimeInMillis() + ");");
        }
    }

    /**
     * Posts under the fixed NOTIFICATION_ID, so a repeat call replaces the notification and
     * cancelNotification removes it. Tapping it opens BootStrap with the notification extra set.
     */
    private void setNotification(CharSequence text) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) getBaseContext().getSystemService(ns);

        int icon = R.drawable.ic_status_logo;
        int intentId = 5265914;

        Intent notificationIntent = new Intent(getBaseContext(), BootStrap.class);
        notificationIntent.putExtra("notification", true);
        PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), intentId, notificationIntent, 0);

        Notification notification = new Notification(icon, text, System.currentTimeMillis());
        // The ongoing flag stops the user from swiping the notification away while the session
        // runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        String appName = getResources().getString(R.string.app_name);
        // In lite mode the title uses the lite app name.
        if (Features.isLite()) {
            appName = getResources().getString(R.string.app_lite_name);
        }

        notification.setLatestEventInfo(getBaseContext(), appName, text, contentIntent);
        notificationManager.notify(Constants.NOTIFICATION_ID, notification);
    }

    private void cancelNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        notificationManager.cancel(Constants.NOTIFICATION_ID);
    }

    /**
     * Cancels the pending wake-up broadcast by rebuilding a PendingIntent with the same action and
     * request code as setAlarm.
     */
    private void stopAlarmSchedule() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Constants.UPDATE_SCHEDULE_INTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constants.UPDATE_SCHEDULE_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);

        // in case service validation was scheduled ... cancel it.
        intent = new Intent(Constants.VALIDATE_SERVICE_INTENT);
        pendingIntent = PendingIntent.getBroadcast(this, Constants.VALIDATE_SERVICE_INTENT_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }


    /**
     * Arms a broadcast that repeats every fifteen minutes, first firing fifteen minutes from now;
     * stopSchedule cancels it using the same request code.
     */
    private void initSchedule() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Constants.VALIDATE_SERVICE_INTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constants.VALIDATE_SCHEDULE_REQUEST_CODE,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long interval = AlarmManager.INTERVAL_FIFTEEN_MINUTES;
        manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, interval, pendingIntent);
    }

    private void stopSchedule() {
        AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(Constants.VALIDATE_SERVICE_INTENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, Constants.VALIDATE_SCHEDULE_REQUEST_CODE, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(pendingIntent);
    }

    /**
     * Dispatches on the action. The actions are distinct, so each broadcast runs exactly one
     * branch.
     */
    BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "action=" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                // now that the screen is off apply the wake lock hack
                SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
                // Only when the user enables it: the old lock is released and a new one is
                // acquired with no timeout. It is held until the alarm fires or the service is
                // destroyed.
                if (preferences.getBoolean("pref_wake_lock_hack", false)) {
                    Log.d(TAG, "WAKE LOCK HACKED ENABLED");
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + "." + TAG);
                    wakeLock.acquire();
                }
                Log.d(TAG, "shake mediator screen off trying re-registration");
                // Restarts listening after the screen turns off, if the device supports the
                // sensor.
                if (manager != null && manager.isSupported()) {
                    manager.stopListening();
                    manager.startListening(listener);
                }
            }
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                // The level is scaled to a percentage with integer math, for example level 45 of
                // scale 200 gives 22. Missing or zero values keep the previous reading.
                int rawlevel = intent.getIntExtra("level", -1);
                int scale = intent.getIntExtra("scale", -1);
                if (rawlevel >= 0 && scale > 0) {
                    batteryLevel = rawlevel * 100 / scale;
                }

                // Below 30 percent motion tracking stops, and at 30 or above it resumes; both
                // branches use the same threshold.
                if (batteryLevel < 30) {
                    if (manager != null && manager.isSupported() && manager.isListening()) {
                        manager.stopListening();
                    }
                } else {
                    if (manager != null && !manager.isListening() && manager.isSupported()) {
                        manager.startListening(listener);
                    }
                }
                // Below 5 percent the stop time is written now, so the session keeps an end time
                // if the phone dies.
                if (batteryLevel < 5) {
                    Log.d(TAG, "Low Power Saving...");
                    SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
                }
                Log.d(TAG, "Battery Level Remaining: " + batteryLevel + "%");
            }
            if (intent.getAction().equals(Constants.SNOOZE_ALARM_INTENT)) {
                // stop vibrator
                if (vibrator != null) {
                    vibrator.cancel();
                }
                // stop music
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                    // 1000 is above any fade target, so the fade runnable stops on its next run.
                    fadeVolume = 1000.0f;
                }
                if (smartAlarm != null) {
                    // Disabling the smart alarm stops motion from firing the alarm again early
                    // during the snooze.
                    smartAlarm.disable();
                }
                // set alarm time based on snooze
                SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
                long alarmTime = preferences.getLong("running_alarm", 0L);
                // Re-arms the one-shot wake-up for whatever running_alarm now holds.
                // stopAlarmSchedule first cancels the pending wake-up and the validation
                // broadcast.
                if (alarmTime > 0L) {
                    Log.d(TAG, "snooze time set for alarm=" + alarmTime);
                    stopAlarmSchedule();
                    Intent updateIntent = new Intent(Constants.UPDATE_SCHEDULE_INTENT);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(AlarmService.this, Constants.UPDATE_SCHEDULE_REQUEST_CODE,
                            updateIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
                } else {
                    // no alarm time stored and no alarm running state: stop the service
                    long alarmId = preferences.getLong("alarm_running_state_id", 0);
                    if (alarmId == 0) {
                        stopSelf();
                        Log.e(TAG, "Self Stopping service on SNOOZE_ALARM_INTENT");
                    }
                }
            }
            if (intent.getAction().equals(Constants.UPDATE_SCHEDULE_INTENT)) {
                // The alarm time has been reached, or the smart alarm sent this broadcast early.
                // The stop time is recorded and the screen-off wake lock is released.
                SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
                long runningStateId = preferences.getLong("alarm_running_state_id", 0);
                // if the running state id is 0 then the running state was not saved. therefore stop service (something gone wrong)
                if (runningStateId == 0) {
                    stopSelf();
                    Log.e(TAG, "Self Stopping service on UPDATE_SCHEDULE_INTENT");
                }
                // Re-initialised before the per-alarm lookups that follow.
                FrogPreferenceManager.init(getBaseContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);
                Log.d(TAG, "Alarm has been called " + Calendar.getInstance().getTime().toString());
                // Default URI fallback chain: the alarm sound, then the notification sound, then
                // the ringtone.
                Uri alarmRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                if (alarmRingtoneUri == null) {
                    alarmRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    if (alarmRingtoneUri == null) {
                        alarmRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    }
                }
                Log.d(TAG, "default ringtone = " + alarmRingtoneUri.toString());
                // Per-alarm sound, defaulting to the system default chosen above.
                String theSound = FrogPreferenceManager.getString(alarmId, "pref_alarm_sound_name", alarmRingtoneUri.toString());
                Log.d(TAG, "theSound=" + theSound);

                // For a custom sound, the DATA column is read from MediaStore to check that the
                // file exists. A null cursor, no row, a missing file or any exception falls back
                // to the default.
                if (!theSound.equals(alarmRingtoneUri.toString())) {
                    try {
                        String[] projection = {MediaStore.Audio.Media.DATA};
                        CursorLoader cursorLoader = new CursorLoader(context, Uri.parse(theSound), projection, null, null, null);
                        Cursor cur = cursorLoader.loadInBackground();
                        if (cur != null) {
                            cur.moveToFirst();
                            if (!cur.isAfterLast()) {
                                String filePath = cur.getString(0);
                                if (!new File(filePath).exists()) {
                                    // file doesn't exist, use default
                                    theSound = alarmRingtoneUri.toString();
                                }
                            } else {
                                // no sound file.. use backup
                                theSound = alarmRingtoneUri.toString();
                            }
                            cur.close();
                        } else {
                            // no sound file .. use backup
                            theSound = alarmRingtoneUri.toString();
                        }
                    } catch (Exception e) {
                        // lookup failed, use default
                        theSound = alarmRingtoneUri.toString();
                    }
                }
                // Stops and releases any earlier player before a new one is built.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                }
                // Fade in?
                boolean fadeIn = FrogPreferenceManager.getBoolean(alarmId, "pref_alarm_silent_loud", true);
                AudioManager mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
                // The alarm stream is set to the per-alarm volume step, default 6; onDestroy
                // restores the saved user volume.
                int maxVolume = FrogPreferenceManager.getInt(alarmId, "pref_alarm_volume", 6);
                streamVolume = maxVolume;
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, maxVolume, flagsNoUI);
                Log.d(TAG, "streamVolume=" + streamVolume + " fadeIn=" + fadeIn);

                Uri alarmRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                Log.d(TAG, "alarmRingtoneUri" + alarmRingtone.toString());

                // Stays true unless prepare succeeds, which selects the fallback below.
                boolean alarmError = true;
                try {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mMediaPlayer.setLooping(true);
                    mMediaPlayer.setDataSource(getBaseContext(), Uri.parse(theSound));
                    // When fading, playback starts at volume 0. Otherwise the per-alarm step in
                    // streamVolume is passed as it is.
                    if (fadeIn) {
                        mMediaPlayer.setVolume(0.0f, 0.0f);
                    } else {
                        mMediaPlayer.setVolume(streamVolume, streamVolume);
                    }
                    mMediaPlayer.prepare();
                    alarmError = false;
                } catch (Exception e) {
                    Log.e(TAG, "Unable to find the give sound file and play it: " + theSound, e);
                }

                if (!alarmError) {
                    mMediaPlayer.start();
                } else {
                    // the chosen sound could not be prepared, fall back to the default ringtone
                    try {
                        // Rebuilds the player with the default URI and the same settings. If this
                        // also fails, it is only logged and no sound plays.
                        mMediaPlayer.release();
                        mMediaPlayer = new MediaPlayer();
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                        mMediaPlayer.setLooping(true);
                        mMediaPlayer.setDataSource(getBaseContext(), Uri.parse(alarmRingtoneUri.toString()));
                        if (fadeIn) {
                            mMediaPlayer.setVolume(0.0f, 0.0f);
                        } else {
                            mMediaPlayer.setVolume(streamVolume, streamVolume);
                        }
                        mMediaPlayer.prepare();
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        Log.e(TAG, "Unable to find the default sound file and play it: " + alarmRingtoneUri, e);
                    }
                }

                // Turns the step into a player fraction. With step 6 and a stream maximum of 7 the
                // target is about 0.857, which takes about 18 steps of 0.05, roughly 36 seconds.
                if (fadeIn) {
                    fadeVolume = 0.0f;
                    streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
                    mHandler.post(runnable);
                }
                boolean vibration = FrogPreferenceManager.getBoolean(alarmId, "pref_alarm_vibraton", true);
                if (vibration) {
                    // Repeat index 0 loops the pattern until vibrator.cancel, called on snooze and
                    // in stopAll.
                    vibrator.vibrate(Constants.VIBRATE_PATTERN, 0);
                }
                Log.d(TAG, "***START APP");
                // Brings the start activity forward with extras saying the alarm fired and the
                // splash is skipped. NEW_TASK is required to start an activity from a service
                // context.
                Intent startApplication = new Intent(getApplicationContext(), StartActivity.class);
                startApplication.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startApplication.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startApplication.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startApplication.putExtra("SHOW_SPLASH", false);
                startApplication.putExtra("ALARM_FIRED", true);
                startActivity(startApplication);
            }
        }
    };

    /**
     * Bound to the thread that builds the service, so fade steps run on that thread too.
     */
    private final Handler mHandler = new Handler();
    /**
     * Each run sets the player to fadeVolume, adds speed and reposts after INTERVAL. Once
     * fadeVolume reaches streamVolume it stops reposting.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (fadeVolume < streamVolume) {
                Log.d(TAG, "streamVolume thread is called fadeVolume=" + fadeVolume + " streamVolume=" + streamVolume);
                mMediaPlayer.setVolume(fadeVolume, fadeVolume);
                fadeVolume = fadeVolume + speed;
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    /**
     * Sets up the app: lite mode and market flags, and the database tables.
     */
    private void initialAppSetup() {
        Log.d(TAG, "initial app setup called()");
        SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
        // The stored lite flag is read first and then overridden by the package name.
        Features.setLite(preferences.getBoolean("is_lite_mode", false));

        // A package name containing "lite" forces lite mode; one with neither "lite" nor "pro"
        // stops the service.
        if (getPackageName().contains("lite")) {
            Features.setLite(true);
        } else if (!getPackageName().contains("pro")) {
            // neither lite nor pro package
            stopSelf();
        }

        // The market resource must be one of two accepted values; any other stops the service.
        String market = getString(R.string.market);
        if (market.equals("google")) {
            Features.setMarket("google");
        } else if (market.equals("androidpit")) {
            Features.setMarket("androidpit");
        } else {
            stopSelf();
        }

        // database initial setup
        DBAdaptor db = new DBAdaptor(getBaseContext());
        // A separate adaptor creates the tables before startServices opens the session adaptor.
        db.open();
        db.createTables();
        db.close();

    }

    /**
     * Only onSpeed does any work. It runs a 400 ms window that feeds the smart alarm and a
     * five-minute window that stores peaks.
     */
    private class AccelerometerListen implements AccelerometerListener {
        /**
         * elapsedRealtime deadline of the short window. The initial 1 lets the first positive
         * speed through.
         */
        private long mStopTimeInFuture = 1;
        private static final long COUNT_DOWN_INTERVAL = 400;

        @Override
        public void onAccelerationChanged(float x, float y, float z) {
        }

        @Override
        public void onShake(float force) {
        }

        @Override
        public void calibrate() {
        }

        @Override
        public void onSpeed(float speed) {
            // Only positive speeds update the running peaks and the short window.
            if (speed > 0) {
                if (speed > lastX) {
                    lastX = speed;
                }
                if (speed > longLastX) {
                    longLastX = speed;
                }
                final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                // Handles at most one sample per 400 ms window; samples that arrive earlier only
                // update the peaks.
                if (millisLeft <= 0) {
                    // The smart alarm takes samples only while it is enabled and inside its
                    // early-alarm period.
                    if (smartAlarm != null && smartAlarm.isSmartAlarm() && smartAlarm.isEarlyAlarmPeriod()) {
                        smartAlarm.increment(speed);
                        // More than 900 ms past the deadline means over 1.3 s since the last
                        // handled sample. For example, handled at 10000 and next at 11400 gives
                        // -1000, so calibration is switched off.
                        if (millisLeft < -900l)
                        {
                            Log.d(TAG, "+++ Disable Calibration " + millisLeft);
                            smartAlarm.disableCalibration();
                        }
                        // When firing, running_alarm is set to now, the scheduled wake-up is
                        // cancelled and the update broadcast is sent at once, so the receiver
                        // sounds the alarm.
                        if (smartAlarm.canFireAlarm()) {
                            Log.d(TAG, "Smart Alarm FIRE FIRE FIRE ");
                            smartAlarm.disable();
                            SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);

                            SharedPreferences.Editor edit = preferences.edit();
                            edit.putLong("running_alarm", Calendar.getInstance().getTimeInMillis());
                            edit.commit();

                            stopAlarmSchedule();
                            Intent updateIntent = new Intent(Constants.UPDATE_SCHEDULE_INTENT);
                            getBaseContext().sendBroadcast(updateIntent);
                        }
                    }
                    // Opens the next 400 ms window and recalibrates the sensor.
                    mStopTimeInFuture = SystemClock.elapsedRealtime() + COUNT_DOWN_INTERVAL;
                    manager.calibrate();
                }
            }

            if (dbAdaptor.isOpen()) {
                long stopTimeInFuture = 1L;
                long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                Log.v(TAG, "millisLeft=" + millisLeft + " mStopTimeInFuture=" + stopTimeInFuture + " realtime=" + SystemClock.elapsedRealtime());
                // Every five minutes the peak is stored with its wall-clock time, the stop time is
                // refreshed, and then the peak resets.
                if (mLongStopTimeInFuture - SystemClock.elapsedRealtime() <= 0) {
                    if (longLastX > 0.0f) {
                        Log.d(TAG, "long storage writing data to DB x:" + longLastX);
                        dbAdaptor.rawInsert("INSERT INTO movement_data(SPEED, TIMESTAMP_MILLI) VALUES(" + longLastX + ","
                                + System.currentTimeMillis() + ");");
                        // Each write also moves the session stop time forward, so an abrupt end
                        // still leaves a recent end time.
                        SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
                    }
                    mLongStopTimeInFuture = SystemClock.elapsedRealtime() + LONG_COUNT_DOWN_INTERVAL;
                    longLastX = 0.0f;
                    manager.calibrate();
                }
                Log.v("ALARM_DATA_SERVICE", "speed=" + speed);
            }
        }
    }

}
