/*
 * Reads and writes the app's SQLite tables through a DBAdaptor: alarm settings, alarm entries with
 * epoch-millisecond start and stop times, movement samples and a version row. Each method builds
 * ContentValues or SQL text, runs it, and walks the returned Cursor with moveToFirst and
 * isAfterLast. It copies columns into AlarmSetting or AlarmEntry objects or reads one aggregate,
 * then closes the cursor before returning. Apart from the constant days array no state is shared
 * between calls. An entry is opened by insertAlarmStartTime and later closed by
 * updateAlarmStopTime. TIME_LONG holds a time of day made with java.sql.Time, which fetchNextAlarm
 * compares against the current time built the same way.
 */
package com.brasato.froggysnooze.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and constants, so no instance is needed; each method takes the
 * DBAdaptor it should run against.
 */
public class SqlTools {

	/**
	 * Weekday column names indexed by Calendar.DAY_OF_WEEK minus one: Calendar gives Sunday as 1,
	 * so index 0 is SUNDAY and Saturday (7) is index 6; fetchNextAlarm builds its WHERE clause
	 * from these.
	 */
	public static final String days[] = { "SUNDAY", "MONDAY", "TUESDAY",
			"WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
	private static final String TAG = "SQL_TOOLS";

	/**
	 * Starts a new alarm_entry row holding only the start time in epoch milliseconds and the ideal
	 * sleep time; the stop time stays unset until updateAlarmStopTime fills it.
	 */
	public static void insertAlarmStartTime(DBAdaptor dbAdaptor, Calendar cal, double idealSleepTime) {
		ContentValues values = new ContentValues();
		values.put("START_TIMESTAMP", cal.getTimeInMillis());
		values.put("IDEAL_SLEEP_TIME", idealSleepTime);
		dbAdaptor.insert("alarm_entry", values);
	}

	/**
	 * Stamps the stop time on the alarm_entry row with the highest ID, which right after
	 * insertAlarmStartTime is the row just started, and returns that ID. When getMaxID gives 0 or
	 * less no update runs and that value is returned, so callers can test the result against 1.
	 */
	public static long updateAlarmStopTime(DBAdaptor dbAdaptor, Calendar cal) {

		long max = dbAdaptor.getMaxID("alarm_entry");
		if(max > 0) {
			ContentValues values = new ContentValues();
			values.put("STOP_TIMESTAMP", cal.getTimeInMillis());
			dbAdaptor.update("alarm_entry", values, "ID=" + max);
		}		

		return max;
	}

	/**
	 * Sets the stop time on a known row; unlike the overload above there is no range check on id,
	 * which is concatenated into the WHERE text.
	 */
	public static void updateAlarmStopTime(DBAdaptor dbAdaptor, Calendar cal, Long id) {
		ContentValues values = new ContentValues();
		values.put("STOP_TIMESTAMP", cal.getTimeInMillis());
		dbAdaptor.update("alarm_entry", values, "ID=" + id);
	}

	/**
	 * Fetch all AlarmSetting
	 */

	public static List<AlarmSetting> fetchAlarmSettings(DBAdaptor dbAdaptor) {
		List<AlarmSetting> alarmSettings = new ArrayList<AlarmSetting>();

		// The third argument takes ordering text, the same position that receives START_TIMESTAMP
		// DESC elsewhere here, so rows come back by time of day and then by the weekday flags; the
		// null filter means disabled settings are included.
		final Cursor c = dbAdaptor.query("alarm_setting", null,
				"HOUR, MINUTE, MONDAY, TUESDAY, WEDNESDAY, THURSDAY, FRIDAY, SATURDAY", null);

		// On an empty result moveToFirst leaves the cursor after the last row, so the loop does
		// not run and an empty list is returned.
		c.moveToFirst();

		while (!c.isAfterLast()) {
			AlarmSetting alarmSetting = new AlarmSetting();
			alarmSetting.setId(c.getLong(c.getColumnIndex("ID")));
			alarmSetting.setHour(c.getInt(c.getColumnIndex("HOUR")));
			alarmSetting.setMinute(c.getInt(c.getColumnIndex("MINUTE")));
			alarmSetting.setTimeLong(c.getLong(c.getColumnIndex("TIME_LONG")));
			alarmSetting.setEnabled(c.getInt(c.getColumnIndex("ENABLED")));

			alarmSetting.setMonday(c.getInt(c.getColumnIndex("MONDAY")));
			alarmSetting.setTuesday(c.getInt(c.getColumnIndex("TUESDAY")));
			alarmSetting.setWednesday(c.getInt(c.getColumnIndex("WEDNESDAY")));
			alarmSetting.setThursday(c.getInt(c.getColumnIndex("THURSDAY")));
			alarmSetting.setFriday(c.getInt(c.getColumnIndex("FRIDAY")));
			alarmSetting.setSaturday(c.getInt(c.getColumnIndex("SATURDAY")));
			alarmSetting.setSunday(c.getInt(c.getColumnIndex("SUNDAY")));

			alarmSettings.add(alarmSetting);

			c.moveToNext();
		}

		c.close();

		return alarmSettings;
	}

	/**
	 * Fetch a single AlarmSetting
	 */

	public static AlarmSetting fetchAlarmSetting(DBAdaptor dbAdaptor, long alarmSettingId) {
		// Returned as is when alarmSettingId is below 1 or no row matches, so callers get an
		// AlarmSetting whose setters were never called rather than null.
		AlarmSetting alarmSetting = new AlarmSetting();

		if (alarmSettingId >= 1) {

			final Cursor c = dbAdaptor.query("alarm_setting",
					"ID=" + alarmSettingId, null, null);

			c.moveToFirst();

			if (!c.isAfterLast()) {
				alarmSetting.setId(c.getLong(c.getColumnIndex("ID")));
				alarmSetting.setHour(c.getInt(c.getColumnIndex("HOUR")));
				alarmSetting.setMinute(c.getInt(c.getColumnIndex("MINUTE")));
				alarmSetting.setTimeLong(c.getLong(c.getColumnIndex("TIME_LONG")));
				alarmSetting.setEnabled(c.getInt(c.getColumnIndex("ENABLED")));

				alarmSetting.setMonday(c.getInt(c.getColumnIndex("MONDAY")));
				alarmSetting.setTuesday(c.getInt(c.getColumnIndex("TUESDAY")));
				alarmSetting.setWednesday(c.getInt(c.getColumnIndex("WEDNESDAY")));
				alarmSetting.setThursday(c.getInt(c.getColumnIndex("THURSDAY")));
				alarmSetting.setFriday(c.getInt(c.getColumnIndex("FRIDAY")));
				alarmSetting.setSaturday(c.getInt(c.getColumnIndex("SATURDAY")));
				alarmSetting.setSunday(c.getInt(c.getColumnIndex("SUNDAY")));
			}

			c.close();
		}

		return alarmSetting;
	}

	/**
	 * Insert alarmSetting
	 */

	public static long insertAlarmSetting(DBAdaptor dbAdaptor, AlarmSetting alarmSetting) {
		// Hour, minute and zero seconds give a time of day on the epoch day in the default time
		// zone; getTime turns it into milliseconds, so for example 07:30 sorts before 22:15.
		// fetchNextAlarm compares TIME_LONG against the current time built the same way.
		Time time = new Time(alarmSetting.getHour24HourFormat(), alarmSetting.getMinute(), 0);

		ContentValues values = new ContentValues();

		// The hour comes from getHour24HourFormat, so the ORDER BY HOUR, MINUTE queries run in
		// clock order across noon.
		values.put("HOUR",
				alarmSetting.getHour24HourFormat());
		values.put("MINUTE", alarmSetting.getMinute());
		values.put("TIME_LONG", time.getTime());
		values.put("ENABLED", alarmSetting.getEnabled());

		values.put("MONDAY", alarmSetting.getMonday());
		values.put("TUESDAY", alarmSetting.getTuesday());
		values.put("WEDNESDAY", alarmSetting.getWednesday());
		values.put("THURSDAY", alarmSetting.getThursday());
		values.put("FRIDAY", alarmSetting.getFriday());
		values.put("SATURDAY", alarmSetting.getSaturday());
		values.put("SUNDAY", alarmSetting.getSunday());
		Log.d(TAG, "sat = " + alarmSetting.getSaturday());
		// Returns the value DBAdaptor.insert gives for the new row.
		return dbAdaptor.insert("alarm_setting", values);
	}

	/**
	 * Update alarmSetting
	 */

	public static void updateAlarmSetting(DBAdaptor dbAdaptor, AlarmSetting alarmSetting,
			long id) {
		// TIME_LONG is rebuilt from hour and minute exactly as on insert so it stays in step with
		// HOUR and MINUTE.
		Time time = new Time(alarmSetting.getHour24HourFormat(), alarmSetting.getMinute(), 0);

		// ENABLED is not among these values, so an update keeps the stored enabled flag;
		// toggleEnableAlarmSetting is the method that changes it.
		ContentValues values = new ContentValues();

		values.put("HOUR",
				alarmSetting.getHour24HourFormat());
		values.put("MINUTE", alarmSetting.getMinute());
		values.put("TIME_LONG", time.getTime());
		values.put("MONDAY", alarmSetting.getMonday());
		values.put("TUESDAY", alarmSetting.getTuesday());
		values.put("WEDNESDAY", alarmSetting.getWednesday());
		values.put("THURSDAY", alarmSetting.getThursday());
		values.put("FRIDAY", alarmSetting.getFriday());
		values.put("SATURDAY", alarmSetting.getSaturday());
		values.put("SUNDAY", alarmSetting.getSunday());

		dbAdaptor.update("alarm_setting", values, "ID=" + id);
	}

	/**
	 * Toggle enabled boolean for alarmSetting
	 */

	public static void toggleEnableAlarmSetting(DBAdaptor dbAdaptor, boolean enabled,
			long alarmSettingId) {
		// IDs below 1 are ignored, the same guard fetchAlarmSetting and deleteAlarmSetting use.
		if (alarmSettingId >= 1) {
			ContentValues values = new ContentValues();

			// Stored as 1 or 0, matching the ENABLED=1 filter in fetchNextAlarm.
			values.put("ENABLED", enabled ? 1 : 0);

			dbAdaptor.update("alarm_setting", values, "ID=" + alarmSettingId);
		}
	}

	/**
	 * Get the number of alarms that have gone off
	 */

	public static int getAlarmEntryCount(DBAdaptor dbAdaptor) {
		int count = 0;
		StringBuilder sb = new StringBuilder();
		// Only entries with a stop time are counted, so an alarm that started but has not stopped
		// is left out; hasAlarmEntries counts every row instead.
		sb.append("select count(*) from ").append("alarm_entry").append(" ")
		.append(" where ").append("STOP_TIMESTAMP IS NOT NULL");

		Cursor c = dbAdaptor.rawQuery(sb.toString());

		c.moveToFirst();

		// count(*) without GROUP BY yields one row even for an empty table, so this branch runs
		// and reads 0 in that case.
		if (!c.isAfterLast()) {
			count = c.getInt(0);
		}

		c.close();

		return count;
	}

	/**
	 * Delete alarmSetting
	 */

	public static void deleteAlarmSetting(DBAdaptor dbAdaptor, long alarmSettingId) {
		if (alarmSettingId >= 1) {
			dbAdaptor.delete("alarm_setting", "ID=" + alarmSettingId);
		}
	}

	/**
	 * Fetch the average time slept in milliseconds
	 */

	public static long fetchAverageSleepHours(DBAdaptor dbAdaptor) {
		long totalTime = 0;
		// 1200000 ms is 20 minutes: entries without a stop, or whose stop is not more than 20
		// minutes after the start, are left out. For example rows lasting 7 h (25,200,000 ms) and
		// 8 h (28,800,000 ms) average to 27,000,000 ms.
		final Cursor c = dbAdaptor
				.rawQuery("select avg(STOP_TIMESTAMP - START_TIMESTAMP) AVG_TIME  "
						+ "from alarm_entry where STOP_TIMESTAMP IS NOT NULL AND START_TIMESTAMP < (STOP_TIMESTAMP-1200000) ");

		c.moveToFirst();
		if (!c.isAfterLast()) {
			totalTime = c.getLong(c.getColumnIndex("AVG_TIME"));
		}

		c.close();

		return totalTime;
	}

	/**
	 * Fetch the average ideal sleep time in milliseconds
	 */

	public static long fetchAverageIdealSleepTime(DBAdaptor dbAdaptor) {
		double totalTime = 0;
		// Uses the same 20-minute filter as fetchAverageSleepHours and also skips rows with no
		// ideal sleep time.
		final Cursor c = dbAdaptor
				.rawQuery("select avg(IDEAL_SLEEP_TIME) AVG_TIME  "
						+ "from alarm_entry where STOP_TIMESTAMP IS NOT NULL AND START_TIMESTAMP < (STOP_TIMESTAMP-1200000) AND IDEAL_SLEEP_TIME IS NOT NULL");

		c.moveToFirst();
		if (!c.isAfterLast()) {
			totalTime = c.getDouble(c.getColumnIndex("AVG_TIME"));
		}

		c.close();

		// IDEAL_SLEEP_TIME is treated as hours and converted to milliseconds: 7.5 becomes 7.5 ×
		// 3,600,000 = 27,000,000; the cast drops any fraction of a millisecond.
		totalTime = totalTime * 60.0 * 60.0 * 1000.0;
		return (long)totalTime;
	}

	/**
	 * Fetches the list of alarm start times
	 */

	public static List<Long> fetchAlarmStartTimeList(DBAdaptor dbAdaptor) {
		List<Long> list = new ArrayList<Long>();

		// The threshold is 60000 ms, one minute, looser than the 20 minutes the averages use, so
		// short entries the averages skip can appear in this list.
		final Cursor c = dbAdaptor.rawQuery("select START_TIMESTAMP from "
				+ "alarm_entry where STOP_TIMESTAMP IS NOT NULL "
				+ "AND START_TIMESTAMP < (STOP_TIMESTAMP-60000)");

		c.moveToFirst();

		while (!c.isAfterLast()) {

			list.add(c.getLong(c.getColumnIndex("START_TIMESTAMP")));

			c.moveToNext();
		}

		c.close();

		return list;
	}

	/**
	 * Fetch all AlarmEntry
	 */

	public static List<AlarmEntry> fetchAlarmEntries(DBAdaptor dbAdaptor) {
		List<AlarmEntry> alarmEntries = new ArrayList<AlarmEntry>();

		// No filter, so entries without a stop time are included, newest start first.
		final Cursor c = dbAdaptor.query("alarm_entry", null,
				"START_TIMESTAMP DESC", null);

		c.moveToFirst();

		while (!c.isAfterLast()) {
			AlarmEntry alarmEntry = new AlarmEntry();
			alarmEntry.setId(c.getLong(c.getColumnIndex("ID")));
			alarmEntry.setStartTimestamp(c.getLong(c.getColumnIndex("START_TIMESTAMP")));
			alarmEntry.setEndTimestamp(c.getLong(c.getColumnIndex("STOP_TIMESTAMP")));
			alarmEntry.setRating(c.getInt(c.getColumnIndex("RATING")));
			alarmEntry.setFeeling(c.getInt(c.getColumnIndex("FEELING")));
			alarmEntry.setSkipped(c.getInt(c.getColumnIndex("SKIPPED")));
			alarmEntry.setNotes(c.getString(c.getColumnIndex("NOTES")));
			alarmEntry.setIdealSleepTime(c.getDouble(c.getColumnIndex("IDEAL_SLEEP_TIME")));

			alarmEntries.add(alarmEntry);

			c.moveToNext();
		}

		c.close();

		return alarmEntries;
	}

	/**
	 * Returns whether any alarm entries exist
	 */
	public static boolean hasAlarmEntries(DBAdaptor dbAdaptor) {
		// Counts all rows through getCount, including entries with no stop time.
		return dbAdaptor.getCount("alarm_entry") > 0;
	}
	
	/**
	 * Fetch all completed AlarmEntry
	 */

	public static List<AlarmEntry> fetchCompletedAlarmEntries(DBAdaptor dbAdaptor) {
		List<AlarmEntry> alarmEntries = new ArrayList<AlarmEntry>();

		// Completed means a stop time exists and is later than the start; unlike
		// fetchAlarmEntries, NOTES is not read, so these entries carry no notes.
		final Cursor c = dbAdaptor.query("alarm_entry", "STOP_TIMESTAMP"
				+ " IS NOT NULL AND START_TIMESTAMP < STOP_TIMESTAMP",
				"START_TIMESTAMP DESC", null);

		c.moveToFirst();

		while (!c.isAfterLast()) {
			AlarmEntry alarmEntry = new AlarmEntry();
			alarmEntry.setId(c.getLong(c.getColumnIndex("ID")));
			alarmEntry.setStartTimestamp(c.getLong(c.getColumnIndex("START_TIMESTAMP")));
			alarmEntry.setEndTimestamp(c.getLong(c.getColumnIndex("STOP_TIMESTAMP")));
			alarmEntry.setRating(c.getInt(c.getColumnIndex("RATING")));
			alarmEntry.setFeeling(c.getInt(c.getColumnIndex("FEELING")));
			alarmEntry.setSkipped(c.getInt(c.getColumnIndex("SKIPPED")));
			alarmEntry.setIdealSleepTime(c.getDouble(c.getColumnIndex("IDEAL_SLEEP_TIME")));
			alarmEntries.add(alarmEntry);

			c.moveToNext();
		}

		c.close();

		return alarmEntries;
	}

	/**
	 * Delegates with sortDesc true, so results come newest first.
	 */
	public static List<AlarmEntry> fetchAlarmEntries(DBAdaptor dbAdaptor, Calendar startCal, Calendar endCal) {
		return fetchAlarmEntries(dbAdaptor, startCal, endCal, true);
	}
	
	/**
	 * Fetch completed alarm entries started after startCal and up to endCal
	 */

	public static List<AlarmEntry> fetchAlarmEntries(DBAdaptor dbAdaptor, Calendar startCal, Calendar endCal, boolean sortDesc) {
		List<AlarmEntry> alarmEntries = new ArrayList<AlarmEntry>();

		// START_TIMESTAMP alone sorts ascending; DESC is appended only when sortDesc is true.
		String sortMethod = "START_TIMESTAMP";
		if(sortDesc) {
			sortMethod += " DESC";
		}
		// The start bound is exclusive and the end bound inclusive, so an entry starting exactly
		// at startCal is left out and one starting exactly at endCal is kept.
		final Cursor c = dbAdaptor.query("alarm_entry",
				"START_TIMESTAMP > " + startCal.getTimeInMillis() +
				" AND START_TIMESTAMP <= " + (endCal.getTimeInMillis())
				+ " AND STOP_TIMESTAMP"
				+ " IS NOT NULL",
				sortMethod, null);

		c.moveToFirst();

		while (!c.isAfterLast()) {
			AlarmEntry alarmEntry = new AlarmEntry();
			alarmEntry.setId(c.getLong(c.getColumnIndex("ID")));
			alarmEntry.setStartTimestamp(c.getLong(c.getColumnIndex("START_TIMESTAMP")));
			alarmEntry.setEndTimestamp(c.getLong(c.getColumnIndex("STOP_TIMESTAMP")));
			alarmEntry.setRating(c.getInt(c.getColumnIndex("RATING")));
			alarmEntry.setFeeling(c.getInt(c.getColumnIndex("FEELING")));
			alarmEntry.setSkipped(c.getInt(c.getColumnIndex("SKIPPED")));
			alarmEntry.setIdealSleepTime(c.getDouble(c.getColumnIndex("IDEAL_SLEEP_TIME")));
			alarmEntries.add(alarmEntry);

			c.moveToNext();
		}

		c.close();

		return alarmEntries;
	}

	/**
	 * Fetch the days of the month with completed alarm entries linked to the
	 * given activity category
	 */
	public static List fetchActivitiesByDay(DBAdaptor dbAdaptor,
			Calendar firstDayOfMonth, Calendar lastDayOfTheMonth,
			long activityId) {
		// Raw List of boxed Integer days of the month; the contains check below keeps each day
		// once.
		List days = new ArrayList();
		Calendar calendar = Calendar.getInstance();
		
		// Joins each entry to its category links where link_table_name is 'ALARM_ENTRY' and
		// link_table_id is the entry ID, then to the category child, keeping rows whose child ID
		// equals activityId. Time bounds match fetchAlarmEntries: after the first, up to and
		// including the second.
		String SQL_FETCH_ACTIVITY_NOVICE = "SELECT START_TIMESTAMP from "
				+ "alarm_entry"
				+ " t1"
				+ " join app_category_link t2 on link_table_name ='"
				+ "ALARM_ENTRY" + "'"
				+ " and t2.link_table_id = t1.id"
				+ " join app_category_child t3 on t2.app_category_child_id = t3.id"
				+ " where START_TIMESTAMP > "
				+ firstDayOfMonth.getTimeInMillis() + " and "
				+ "START_TIMESTAMP <=  "
				+ (lastDayOfTheMonth.getTimeInMillis()) + " and "
				+ "STOP_TIMESTAMP is not null"
				+ " and t3.id = " + activityId + " order by "
				+ "START_TIMESTAMP";
		Cursor cur = dbAdaptor.rawQuery(SQL_FETCH_ACTIVITY_NOVICE);
		cur.moveToFirst();

		// Rows are ordered by start time, so within one month the days come out ascending.
		while (!cur.isAfterLast()) {
			long startTime = cur.getLong(cur
					.getColumnIndex("START_TIMESTAMP"));
			// The day is read in the default time zone of Calendar.getInstance, so an entry
			// starting just after midnight counts for the new day.
			calendar.setTimeInMillis(startTime);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			// Two entries on the 14th add 14 only once.
			if (!days.contains(day)) {
				days.add(day);
			}
			Log.d(TAG, "day found=" + day + " start="
					+ firstDayOfMonth.getTimeInMillis() + " end="
					+ lastDayOfTheMonth.getTimeInMillis());
			cur.moveToNext();
		}

		cur.close();

		return days;
	}

	/**
	 * Whether more than two movement records exist in the time period
	 */

	public static boolean hasTrackingDate(DBAdaptor dbAdaptor,
			long searchBeginTime, long searchEndTime) {
		boolean hasRecorded = false;
		int totalCount = 0;

		// Counts movement samples with both time bounds inclusive.
		Cursor c = dbAdaptor.rawQuery("select count(*)  from "
				+ "movement_data" + "  where "
				+ "TIMESTAMP_MILLI" + " >= "
				+ searchBeginTime + " and "
				+ "TIMESTAMP_MILLI" + " <= " + searchEndTime
				+ " ORDER BY " + "ID");

		c.moveToFirst();

		if (!c.isAfterLast()) {
			totalCount = c.getInt(0);
		}

		c.close();

		// More than two means at least three samples; one or two count as no recording.
		if (totalCount > 2) {
			hasRecorded = true;
		}
		
		return hasRecorded;
	}

	/**
	 * Get cumulative time sleeping during alarm period
	 */
	public static long getRealTimeSleep(DBAdaptor dbAdaptor, long startTime,
			long endTime) {
		// The result starts from the whole period, and time judged awake is subtracted below.
		long totalAlarmTime = endTime - startTime;
		long cumulativeSleep = 0;
		double deepSleepSpeedLevel = 1.2;

		// figure out a realistic deep sleep speed level
		Calendar startWakingCal = Calendar.getInstance();
		startWakingCal.setTimeInMillis(startTime);
		// Trims 15 minutes from each end so falling asleep and waking do not set the baseline; for
		// a 23:00 to 07:00 period the search runs 23:15 to 06:45.
		startWakingCal.add(Calendar.MINUTE, 15);
		Calendar endWakingCal = Calendar.getInstance();
		endWakingCal.setTimeInMillis(endTime);
		endWakingCal.add(Calendar.MINUTE, -15);
		Cursor c = dbAdaptor.rawQuery("select min(SPEED) from "
				+ "movement_data" + "  where "
				+ "TIMESTAMP_MILLI" + " >= "
				+ startWakingCal.getTimeInMillis() + " and "
				+ "TIMESTAMP_MILLI" + " <= "
				+ endWakingCal.getTimeInMillis() + " and "
				+ "SPEED" + " > 0.5");
		c.moveToFirst();
		if (!c.isAfterLast() && !c.isNull(0)) {
			// Takes the lowest movement speed above 0.5 from the period with 15 minutes cut from
			// each end, and adds 0.70 to it. Rows faster than this level count as awake. Without
			// such a row min() gives null and the 1.2 default stays.
			deepSleepSpeedLevel = c.getDouble(0) + 0.70;
		}
		c.close();

		// Take the total and subtract the total count
		// multiplied by number of rows
		StringBuilder sb = new StringBuilder();
		sb.append(
				"select count(*) from " + "movement_data"
						+ " md where "
						+ "TIMESTAMP_MILLI" + " > ")
				.append(startTime).append("").append(" AND ")
				.append("TIMESTAMP_MILLI")
				.append(" <= ").append(endTime).append(" AND ")
				.append("SPEED").append(" > ")
				.append(deepSleepSpeedLevel);

		// This count searches the whole untrimmed period, with an exclusive lower bound unlike the
		// inclusive bounds of the baseline query.
		c = dbAdaptor.rawQuery(sb.toString());

		c.moveToFirst();
		if (!c.isAfterLast()) {
			long totalCount = c.getLong(0);
			Log.d(TAG, "getRealTimeSleep total count=" + totalCount);
			if (totalCount > 0) {
				// Each sample faster than the level counts as 5 minutes awake. For an 8-hour
				// period (28,800,000 ms) with 12 such samples, 12 × 300,000 = 3,600,000 ms is
				// subtracted, leaving 25,200,000 ms, or 7 hours. totalCount is a long, so the
				// product uses long arithmetic.
				cumulativeSleep = totalCount * 5 * 60 * 1000; // 5 minute
																// increments
			}
		}

		c.close();

		return totalAlarmTime - cumulativeSleep;
	}

	/**
	 * Fetch the maximum speed from the temporary movement data in the time range
	 */

	public static double fetchRecentMovementData(DBAdaptor dbAdaptor, long searchWindowForMovement,
			long currentTimeMillis) {
		double retVal = 0;

		// Reads movement_data_temp, not movement_data; max is aliased SPEED so getColumnIndex
		// below finds it. Both bounds are inclusive.
		final Cursor c = dbAdaptor.rawQuery("select max("
				+ "SPEED" + ") "
				+ "SPEED" + " from "
				+ "movement_data_temp" + "  where "
				+ "TIMESTAMP_MILLI" + " >= "
				+ searchWindowForMovement + " and "
				+ "TIMESTAMP_MILLI" + " <= "
				+ currentTimeMillis + " ORDER BY " + "ID");

		c.moveToFirst();

		if (!c.isAfterLast()) {
			retVal = c.getDouble(c.getColumnIndex("SPEED"));
		}

		c.close();

		return retVal;
	}

	/**
	 * Delete any Movement Data Older than the number of seconds given For
	 * example, if timePeriodInSeconds = 10 delete movement data older than 10
	 * seconds ago
	 */

	public static void deleteRecentMovementData(DBAdaptor dbAdaptor, int timePeriodInSeconds) {
		// The cutoff is now minus the given seconds; only rows strictly older are removed, so a
		// row stamped exactly at the cutoff stays. The locale does not change the instant, so
		// getTimeInMillis is the current time less the period.
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		cal.add(Calendar.SECOND, -timePeriodInSeconds);

		dbAdaptor.delete("movement_data_temp", "TIMESTAMP_MILLI" + " <"
						+ cal.getTimeInMillis());
	}

	/**
	 * Delete any Movement Data between two times
	 */

	public static void deleteMovementData(DBAdaptor dbAdaptor,
			long searchWindowForMovement, long currentTimeMillis) {
		// Both bounds are inclusive.
		dbAdaptor.delete(
						"movement_data",
						"TIMESTAMP_MILLI" + " >= "
								+ searchWindowForMovement + " AND "
								+ "TIMESTAMP_MILLI" + " <="
								+ currentTimeMillis);
	}

	/**
	 * Fetch a single AlarmEntry
	 */

	public static AlarmEntry fetchAlarmEntry(DBAdaptor dbAdaptor, long alarmEntryId) {
		// Returned unfilled when no row has this ID.
		AlarmEntry alarmEntry = new AlarmEntry();

		final Cursor c = dbAdaptor.query("alarm_entry", "ID=" + alarmEntryId,
				"START_TIMESTAMP", null);

		c.moveToFirst();

		if (!c.isAfterLast()) {
			alarmEntry.setId(c.getLong(c.getColumnIndex("ID")));
			alarmEntry.setStartTimestamp(c.getLong(c
					.getColumnIndex("START_TIMESTAMP")));
			alarmEntry.setEndTimestamp(c.getLong(c.getColumnIndex("STOP_TIMESTAMP")));
			alarmEntry.setRating(c.getInt(c.getColumnIndex("RATING")));
			alarmEntry.setFeeling(c.getInt(c.getColumnIndex("FEELING")));
			alarmEntry.setSkipped(c.getInt(c.getColumnIndex("SKIPPED")));
			alarmEntry.setNotes(c.getString(c.getColumnIndex("NOTES")));
			alarmEntry.setIdealSleepTime(c.getDouble(c.getColumnIndex("IDEAL_SLEEP_TIME")));
		}

		c.close();

		return alarmEntry;
	}

	/**
	 * Fetch single most recent AlarmEntry
	 */

	public static AlarmEntry fetchAlarmEntryMostRecent(DBAdaptor dbAdaptor) {
		AlarmEntry alarmEntry = new AlarmEntry();

		// No filter, newest start first and a limit of "1" give the latest entry, whether or not
		// it has a stop time.
		final Cursor c = dbAdaptor.query("alarm_entry", null,
				"START_TIMESTAMP DESC", "1");

		c.moveToFirst();

		if (!c.isAfterLast()) {
			alarmEntry.setId(c.getLong(c.getColumnIndex("ID")));
			alarmEntry.setStartTimestamp(c.getLong(c
					.getColumnIndex("START_TIMESTAMP")));
			alarmEntry.setEndTimestamp(c.getLong(c.getColumnIndex("STOP_TIMESTAMP")));
			alarmEntry.setRating(c.getInt(c.getColumnIndex("RATING")));
			alarmEntry.setFeeling(c.getInt(c.getColumnIndex("FEELING")));
			alarmEntry.setSkipped(c.getInt(c.getColumnIndex("SKIPPED")));
			alarmEntry.setNotes(c.getString(c.getColumnIndex("NOTES")));
			alarmEntry.setIdealSleepTime(c.getDouble(c.getColumnIndex("IDEAL_SLEEP_TIME")));
		}

		c.close();

		return alarmEntry;
	}
	
	/**
	 * Insert alarmEntry
	 * 
	 * @return returns row id
	 */

	public static long insertAlarmEntry(DBAdaptor dbAdaptor, AlarmEntry alarmEntry) {
		ContentValues values = new ContentValues();

		// Timestamps of 0 or less are left out of the insert, so the column takes the table
		// default instead of 0.
		if (alarmEntry.getStartTimestamp() > 0) {
			values.put("START_TIMESTAMP", alarmEntry
					.getStartTimestamp());
		}

		if (alarmEntry.getEndTimestamp() > 0) {
			values.put("STOP_TIMESTAMP", alarmEntry
					.getEndTimestamp());
		}

		// FEELING and RATING are always written here, even as -1, while updateAlarmEntry treats -1
		// as keeping the stored value.
		values.put("FEELING", alarmEntry.getFeeling());
		values.put("RATING", alarmEntry.getRating());

		if (alarmEntry.getNotes() != null) {
			values.put("NOTES", alarmEntry.getNotes());
		}

		if (alarmEntry.getIdealSleepTime() > 0) {
			values.put("IDEAL_SLEEP_TIME", alarmEntry.getIdealSleepTime());
		}

		values.put("SKIPPED", alarmEntry.getSkipped());
		return dbAdaptor.insert("alarm_entry", values);
	}

	/**
	 * Update alarmEntry
	 */

	public static void updateAlarmEntry(DBAdaptor dbAdaptor, AlarmEntry alarmEntry, long id) {
		// Builds a partial update: a field at its empty marker (timestamps or ideal time 0 or
		// less, feeling or rating -1, notes null) is left out, so the stored column keeps its
		// value. An entry with only rating 4 set and the rest at those markers changes RATING and
		// SKIPPED alone.
		ContentValues values = new ContentValues();

		if (alarmEntry.getStartTimestamp() > 0) {
			values.put("START_TIMESTAMP", alarmEntry
					.getStartTimestamp());
		}

		if (alarmEntry.getEndTimestamp() > 0) {
			values.put("STOP_TIMESTAMP", alarmEntry
					.getEndTimestamp());
		}

		if (alarmEntry.getFeeling() > -1) {
			values.put("FEELING", alarmEntry.getFeeling());
		}

		if (alarmEntry.getRating() > -1) {
			values.put("RATING", alarmEntry.getRating());
		}

		if (alarmEntry.getNotes() != null) {
			values.put("NOTES", alarmEntry.getNotes());
		}

		if (alarmEntry.getIdealSleepTime() > 0) {
			values.put("IDEAL_SLEEP_TIME", alarmEntry.getIdealSleepTime());
		}

		// SKIPPED has no empty marker and is always written.
		values.put("SKIPPED", alarmEntry.getSkipped());

		dbAdaptor.update("alarm_entry", values, "ID=" + id);
	}

	/**
	 * Delete alarmEntry
	 */

	public static void deleteAlarmEntry(DBAdaptor dbAdaptor, long alarmEntryId) {
		// IDs below 1 are ignored, as in deleteAlarmSetting.
		if (alarmEntryId >= 1) {
			dbAdaptor.delete("alarm_entry", "ID=" + alarmEntryId);
		}
	}

	
	/**
	 * Find the next enabled alarm setting, looking from now through the
	 * following week
	 */

	public static AlarmSetting fetchNextAlarm(DBAdaptor dbAdaptor) {
		AlarmSetting setting = new AlarmSetting();
		// Starts at the current instant; each pass moves cal on by one day.
		Calendar cal = Calendar.getInstance(Locale.GERMANY);

		boolean found = false;
		int shift = 0;

		// Eight passes: the first checks today for settings still ahead, passes two to eight check
		// the next seven days at any time, so the eighth reaches today's weekday a week on and
		// catches a setting earlier today. With no match the blank AlarmSetting is returned.
		while(shift < 8 && !found) {
			shift++;

			Log.d(TAG, "NOW day_of_week=" +  cal.get(Calendar.DAY_OF_WEEK) + " time=" + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
					" " + days[cal.get(Calendar.DAY_OF_WEEK) - 1]);

			String query;
			if(shift == 1) {
				// The current time of day is built the way insertAlarmSetting built TIME_LONG, so
				// only settings later than the current minute qualify today; seconds are dropped,
				// so a setting for the current minute is skipped.
				Time time = new Time(cal.get(Calendar.HOUR_OF_DAY),
						cal.get(Calendar.MINUTE), 0);
				
				query = "select * from alarm_setting where ENABLED=1 and TIME_LONG > " +
				time.getTime() + " and " + days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " = 1" + " ORDER BY HOUR, MINUTE";
			} else {
				// On later days the time does not matter; the earliest setting for that weekday
				// wins.
				query = "select * from alarm_setting where ENABLED=1 and " + days[cal.get(Calendar.DAY_OF_WEEK) - 1] + " = 1"
						+ " ORDER BY HOUR, MINUTE";
			}
			

			//calculate the next alarm date based on current time
			final Cursor c = dbAdaptor.rawQuery(query);
			
			c.moveToFirst();

			// Only the first row is used, the earliest by HOUR and MINUTE.
			if (!c.isAfterLast()) {
				Log.d(TAG, " found hour=" +
						c.getInt(c.getColumnIndex("HOUR")) + "minute=" +
						c.getInt(c.getColumnIndex("MINUTE")) + " day=" + cal.get(Calendar.DAY_OF_WEEK));
				setting.setId(c.getLong(c.getColumnIndex("ID")));
				setting.setHour(c.getInt(c.getColumnIndex("HOUR")));
				setting.setMinute(c.getInt(c.getColumnIndex("MINUTE")));
				setting.setMonday(c.getInt(c.getColumnIndex("MONDAY")));
				setting.setTuesday(c.getInt(c.getColumnIndex("TUESDAY")));
				setting.setWednesday(c.getInt(c.getColumnIndex("WEDNESDAY")));
				setting.setThursday(c.getInt(c.getColumnIndex("THURSDAY")));
				setting.setFriday(c.getInt(c.getColumnIndex("FRIDAY")));
				setting.setSaturday(c.getInt(c.getColumnIndex("SATURDAY")));
				setting.setSunday(c.getInt(c.getColumnIndex("SUNDAY")));
				// currentDay is the Calendar weekday (Sunday is 1) on which the alarm falls. At
				// Wednesday 22:00 with one setting flagged MONDAY at 07:00, passes 1 to 5
				// (Wednesday to Sunday) find nothing and pass 6 sets currentDay to 2.
				setting.setCurrentDay(cal.get(Calendar.DAY_OF_WEEK));
				// Enabled is set directly because the query returns only ENABLED=1 rows; TIME_LONG
				// is not copied onto this setting.
				setting.setEnabled(true);
				found = true;
			}

			c.close();
			
			cal.add(Calendar.DAY_OF_WEEK, 1);
		}


		
		return setting;
	}
	
	
	/**
	 * Gets user DB version number
	 */
	
	public static int getDBVersion(DBAdaptor dbAdaptor) {
		// Defaults to 1 when DB_VERSION has no rows.
		int version = 1;
		
		// The limit "1" reads just the first row of DB_VERSION.
		final Cursor c = dbAdaptor.query("DB_VERSION", null, null, "1");

		c.moveToFirst();

		if (!c.isAfterLast()) {
			version = c.getInt(c.getColumnIndex("VERSION_NUMBER"));
		}

		c.close();
		
		return version;
	}
	
	/**
	 * Updates user DB version number
	 */
	
	public static void updateDBVersion(DBAdaptor dbAdaptor, int version) {
		ContentValues values = new ContentValues();

		values.put("VERSION_NUMBER", version);
		// Targets the row with ID 1 through updateOrInsert, so repeated calls write the same row.
		dbAdaptor.updateOrInsert("DB_VERSION", values, "ID=1");
	}
}
