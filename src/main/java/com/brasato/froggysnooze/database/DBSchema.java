/*
 * Supplies the SQL that creates five tables: a version table, alarm entries, alarm settings,
 * movement data and a temporary copy of the movement table. Each statement uses IF NOT EXISTS, so
 * running it again leaves existing tables and rows alone. No upgrade statements are given.
 */
package com.brasato.froggysnooze.database;

import android.util.Log;

import com.telmero.database.AbstractSchema;

public class DBSchema extends AbstractSchema {

	private static final String TABLE_DB_VERSION = "create table IF NOT EXISTS db_version (ID INTEGER PRIMARY KEY AUTOINCREMENT, VERSION_NUMBER INTEGER NOT NULL)";

	public static final String TBL_ALARM_ENTRY = "alarm_entry";
	/**
	 * The skipped column defaults to -1, which matches AlarmEntry's unset value. The end time is
	 * stored as STOP_TIMESTAMP, and it is the only timestamp column that may be null.
	 */
	private static final String TABLE_ALARM_ENTRY = "create table IF NOT EXISTS " + TBL_ALARM_ENTRY + " (" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "START_TIMESTAMP INTEGER NOT NULL," + "STOP_TIMESTAMP INTEGER," + "IDEAL_SLEEP_TIME INTEGER DEFAULT 0 NOT NULL," + "RATING INTEGER," + "FEELING INTEGER," + "NOTES TEXT," + "SKIPPED INTEGER DEFAULT -1 NOT NULL"
			+ ");";

	/**
	 * New settings are enabled by default. Each weekday column defaults to 0, so no day repeats
	 * until one is set.
	 */
	private static final String TABLE_ALARM_SETTING = "create table if NOT EXISTS alarm_setting (" + "ID INTEGER PRIMARY KEY AUTOINCREMENT, " + "HOUR INTEGER NOT NULL," + "MINUTE INTEGER NOT NULL," + "TIME_LONG INTEGER NOT NULL,"
			+ "ENABLED INTEGER DEFAULT 1 NOT NULL," + "MONDAY INTEGER DEFAULT 0," + "TUESDAY INTEGER DEFAULT 0," + "WEDNESDAY INTEGER DEFAULT 0," + "THURSDAY INTEGER DEFAULT 0," + "FRIDAY INTEGER DEFAULT 0,"
			+ "SATURDAY INTEGER DEFAULT 0," + "SUNDAY INTEGER DEFAULT 0" + ");";

	private static final String TABLE_MOVEMENT = "create table IF NOT EXISTS movement_data (ID INTEGER PRIMARY KEY AUTOINCREMENT, SPEED REAL NOT NULL," + "TIMESTAMP_MILLI INTEGER NOT NULL);";

	/**
	 * This has the same columns as movement_data, so rows can be moved between the two tables
	 * column for column.
	 */
	private static final String TABLE_MOVEMENT_TEMP = "create table IF NOT EXISTS movement_data_temp (ID INTEGER PRIMARY KEY AUTOINCREMENT, SPEED REAL NOT NULL," + "TIMESTAMP_MILLI INTEGER NOT NULL);";

	@Override
	public String[] getCreateScripts() {
		// None of these statements refers to another table, so the order of creation has no
		// dependency.
		return new String[] { TABLE_DB_VERSION, TABLE_MOVEMENT, TABLE_ALARM_ENTRY, TABLE_MOVEMENT_TEMP, TABLE_ALARM_SETTING };
	}

	@Override
	public String[] getUpgradeScripts(final int iOldVersion, int iNewVersion) {
		Log.d("LogDBAdaptor", "getUpgradeScripts oldversion=" + iOldVersion + " newversion=" + iNewVersion);
		// Only logs the version change; returning null gives no upgrade statements.
		return null;
	}

}
