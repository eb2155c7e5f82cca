/*
 * Checks that stopping a night that is being tracked flags the app's data for backup and then
 * opens the sleep-entry form on the night just saved. Before the start screen is built, a night
 * start seven hours back is written to the database. The shadowed activity service list also
 * reports the alarm service, so the long click on start_stop meets a night in progress.
 */
package com.brasato.froggysnooze.sleepentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.backup.BackupManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.StartActivity;
import com.brasato.froggysnooze.StartApp;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBackupManager;

@RunWith(RobolectricTestRunner.class)
public class NightStopTest {

	@Test
	public void stoppingANightAsksForABackupAndOpensTheFormOnThatEntry() {
		Context app = RuntimeEnvironment.getApplication();
		DBAdaptor db = new DBAdaptor(app);
		db.open();
		Calendar start = Calendar.getInstance();
		start.add(Calendar.HOUR, -7);
		SqlTools.insertAlarmStartTime(db, start, 8);
		db.close();
		ActivityManager.RunningServiceInfo tracking = new ActivityManager.RunningServiceInfo();
		// The shadowed ActivityManager reports this one service as running, as it would while a
		// night is tracked.
		tracking.service = new ComponentName(app, "com.brasato.froggysnooze.alarm.AlarmService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(tracking));

		StartApp.playDevice();
		StartActivity main = Robolectric.buildActivity(StartActivity.class).setup().get();
		main.findViewById(R.id.start_stop).performLongClick();
		// Two seconds of main-looper time let any work the long click posted with a delay run
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		ShadowBackupManager backup = shadowOf(new BackupManager(app));
		assertTrue(backup.isDataChanged());
		Intent form = shadowOf(main).getNextStartedActivity();
		// Other activities may be started before the form, so they are skipped; if the form never
		// comes, getNextStartedActivity returns null and the loop fails with a
		// NullPointerException.
		while (!AddSleepEntry.class.getName().equals(form.getComponent().getClassName())) {
			form = shadowOf(main).getNextStartedActivity();
		}
		db.open();
		long id = SqlTools.fetchAlarmEntryMostRecent(db).getId();
		db.close();
		// The form must carry the id of the newest alarm entry, read back after the stop.
		assertEquals(id, form.getLongExtra("ID", 0));
	}
}
