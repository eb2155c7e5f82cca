/*
 * Tests SqlTools against a database opened before and closed after each test. They cover finding
 * the next enabled alarm by weekday, an alarm entry from start to stop with its movement rows,
 * sleep time computed from movement, and the stored schema version. Times are built from today's
 * date with at, so the expectations hold whichever day the tests run.
 */
package com.brasato.froggysnooze.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.brasato.froggysnooze.utils.AlarmTools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SqlToolsTest {

	private DBAdaptor db;

	@Before
	public void open() {
		db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	/**
	 * A dayOfWeek of 0 sets no day. Otherwise the name from SqlTools.days is capitalised into its
	 * setter's name and called by reflection.
	 */
	private long alarm(int hour, int minute, int dayOfWeek, boolean enabled) throws Exception {
		AlarmSetting s = new AlarmSetting();
		s.setHour(hour);
		s.setMinute(minute);
		s.setEnabled(enabled);
		if (dayOfWeek > 0) {
			String day = SqlTools.days[dayOfWeek - 1];
			AlarmSetting.class.getMethod("set" + day.charAt(0) + day.substring(1).toLowerCase(), boolean.class).invoke(s, true);
		}
		return SqlTools.insertAlarmSetting(db, s);
	}

	/**
	 * Today's date moved by days, at hour:minute with seconds and milliseconds zeroed; for
	 * example, at(1, 7, 30) is tomorrow at 07:30:00.000.
	 */
	private static long at(int days, int hour, int minute) {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_YEAR, days);
		return cal.getTimeInMillis();
	}

	@Test
	public void nextAlarmIsTheEarliestEnabledOneAhead() throws Exception {
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Calendar days run from 1 to 7, so 7 % 7 + 1 wraps Saturday round to 1.
		int tomorrow = today % 7 + 1;

		// no day set: never found
		alarm(5, 0, 0, true);
		// An alarm with no day is never found, and the next alarm time then lies more than 99
		// hours ahead.
		assertFalse(SqlTools.fetchNextAlarm(db).hasAlarm());
		assertTrue(AlarmTools.fetchNextAlarmTime(db) > System.currentTimeMillis() + 99 * 3600000L);

		// midnight today has passed: the same weekday a week on
		alarm(0, 0, today, true);
		AlarmSetting next = SqlTools.fetchNextAlarm(db);
		assertTrue(next.hasAlarm());
		assertEquals(today, next.getCurrentDay());
		assertEquals(at(7, 0, 0), AlarmTools.fetchNextAlarmTime(db));

		// tomorrow comes first; the disabled earlier one is skipped until enabled
		long early = alarm(6, 0, tomorrow, false);
		long late = alarm(7, 30, tomorrow, true);
		next = SqlTools.fetchNextAlarm(db);
		assertEquals(late, next.getId());
		assertEquals(tomorrow, next.getCurrentDay());
		// this form keeps the milliseconds of now
		assertEquals(at(1, 7, 30) / 1000, AlarmTools.fetchNextAlarmTime(next) / 1000);

		// Once enabled, the 6:00 alarm comes before 7:30.
		SqlTools.toggleEnableAlarmSetting(db, true, early);
		assertEquals(at(1, 6, 0), AlarmTools.fetchNextAlarmTime(db));
		assertTrue(SqlTools.fetchAlarmSetting(db, early).isEnabled());
	}

	@Test
	public void alarmEntryFromStartToStopAndDeletedWithItsNight() {
		// 23:00 yesterday.
		long start = at(-1, 23, 0);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(start);
		SqlTools.insertAlarmStartTime(db, cal, 7.5);
		// Five rows, one each minute, from one minute before the start to three after it; the
		// first falls before the night.
		for (long t = start - 60000; t <= start + 3 * 60000; t += 60000) {
			ContentValues values = new ContentValues();
			values.put("SPEED", 1.0);
			values.put("TIMESTAMP_MILLI", t);
			db.insert("movement_data", values);
		}
		// Without a stop time the entry is neither counted nor completed.
		assertEquals(0, SqlTools.getAlarmEntryCount(db));
		assertTrue(SqlTools.fetchCompletedAlarmEntries(db).isEmpty());

		// 7 h 55 min 40 s
		cal.setTimeInMillis(start + 28540000L);
		long id = SqlTools.updateAlarmStopTime(db, cal);

		List<AlarmEntry> completed = SqlTools.fetchCompletedAlarmEntries(db);
		assertEquals(1, completed.size());
		assertEquals(1, SqlTools.getAlarmEntryCount(db));
		AlarmEntry e = completed.get(0);
		assertEquals(id, e.getId());
		// 28540 s over 3600 is 7.927 hours, which shows as 7.92, so the value is cut to two
		// places. 55 min 40 s shows as 56 mins. The 25 min 40 s beyond the 7.5 passed at start
		// shows as + 25.
		assertEquals(28540, e.getDurationInSeconds());
		assertEquals(7.92, e.getSleepTimeInHours(), 0);
		assertEquals("7 hour  56 mins", e.getSleepDurationString());
		assertEquals("+ 25 mins", e.getSleepDeficitString());
		assertTrue(SqlTools.hasTrackingDate(db, start, start + 28540000L));

		// Removes only the movement rows inside the entry's span, then the entry itself.
		SqlTools.deleteMovementData(db, e.getStartTimestamp(), e.getEndTimestamp());
		SqlTools.deleteAlarmEntry(db, id);
		assertFalse(SqlTools.hasAlarmEntries(db));
		// only the row from before the night is left
		assertEquals(1, db.getCount("movement_data"));
	}

	@Test
	public void realSleepKeepsTheDefaultLevelWithoutMovementAboveHalf() {
		long start = at(-1, 23, 0);
		// 1.0 while falling asleep, then only calm readings
		int[] minutes = { 5, 120, 240 };
		double[] speeds = { 1.0, 0.3, 0.3 };
		for (int i = 0; i < minutes.length; i++) {
			ContentValues values = new ContentValues();
			values.put("SPEED", speeds[i]);
			values.put("TIMESTAMP_MILLI", start + minutes[i] * 60000L);
			db.insert("movement_data", values);
		}
		// below the 1.2 level, so all 8 hours count as sleep
		assertEquals(8 * 3600000L, SqlTools.getRealTimeSleep(db, start, start + 8 * 3600000L));
	}

	@Test
	public void dbVersionIsReadFromItsColumn() {
		// A new database reports version 1.
		assertEquals(1, SqlTools.getDBVersion(db));
		SqlTools.updateDBVersion(db, 3);
		assertEquals(3, SqlTools.getDBVersion(db));
	}
}
