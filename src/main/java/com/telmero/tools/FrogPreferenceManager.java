/*
 * Stores string values per id and key in one SQLite table, with typed getters and setters that
 * convert to and from strings. init must run once before any get or put, because it builds the
 * static adaptor and creates the table. Each read or write opens the database, runs one query or
 * update, and closes it again.
 */
package com.telmero.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmero.database.AbstractDBAdaptor;

/**
 * Values kept per alarm (IDENTIFIER) and key (NAME) in the app_preferences table of
 * DBPreferenceSchema. Each call opens and closes the database, as CategoryManager does.
 */
public class FrogPreferenceManager {

	private static final String TABLE = "app_preferences";

	/**
	 * Shared by every static method and set only by init, so any get or put before init finds no
	 * adaptor.
	 */
	private static DBAdaptor db;

	/**
	 * Creates the preference table in the named database, which may already exist at its version.
	 */
	public static void init(Context context, String database, int version) {
		// Calling init again replaces the adaptor, and later calls then use the new database name
		// and version.
		db = new DBAdaptor(context, database, version);
		db.open();
		db.createTables();
		db.close();
	}

	public static int getInt(long id, String key, int defaultValue) {
		String value = get(id, key);
		// The stored string must parse as an int, which holds for values written by putInt.
		return value == null ? defaultValue : Integer.parseInt(value);
	}

	public static void putInt(long id, String key, int value) {
		put(id, key, String.valueOf(value));
	}

	public static String getString(long id, String key, String defaultValue) {
		String value = get(id, key);
		return value == null ? defaultValue : value;
	}

	public static void putString(long id, String key, String value) {
		put(id, key, value);
	}

	public static boolean getBoolean(long id, String key, boolean defaultValue) {
		String value = get(id, key);
		// parseBoolean gives true only for "true", ignoring case, so any other stored text reads
		// as false.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public static void putBoolean(long id, String key, boolean value) {
		put(id, key, String.valueOf(value));
	}

	private static String get(long id, String key) {
		String value = null;
		db.open();
		// The id and key go in as bound arguments, so a key that contains quotes still matches as
		// plain text.
		Cursor cursor = db.getDatabase().query(TABLE, new String[] {"VALUE"}, "IDENTIFIER=? AND NAME=?",
				new String[] {String.valueOf(id), key}, null, null, null);
		// Takes only the first matching row, or leaves value null when there is none so the
		// caller's default is used.
		if (cursor.moveToFirst()) {
			value = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return value;
	}

	private static void put(long id, String key, String value) {
		ContentValues values = new ContentValues();
		values.put("IDENTIFIER", id);
		values.put("NAME", key);
		values.put("VALUE", value);
		values.put("TIMESTAMP_MILLI", System.currentTimeMillis());
		String[] args = new String[] {String.valueOf(id), key};
		db.open();
		// Updates the row first and inserts only when no row matched, so each id and key keeps one
		// row; the timestamp is refreshed on every put.
		if (db.getDatabase().update(TABLE, values, "IDENTIFIER=? AND NAME=?", args) == 0) {
			db.getDatabase().insert(TABLE, null, values);
		}
		db.close();
	}

	private static class DBAdaptor extends AbstractDBAdaptor {

		/**
		 * The schema class is named as a string and passed to AbstractDBAdaptor, which builds the
		 * table from it.
		 */
		private static final String[] adaptors = {"com.telmero.database.DBPreferenceSchema"};

		public DBAdaptor(Context context, String databaseName, int databaseVersion) {
			super(context, databaseName, databaseVersion, adaptors);
		}

		SQLiteDatabase getDatabase() {
			// Inside this subclass, db resolves to the SQLiteDatabase member inherited from
			// AbstractDBAdaptor, not to the outer static field, whose type is DBAdaptor.
			return db;
		}

		@Override
		public boolean isEmpty() {
			// Always reports the database as holding data.
			return false;
		}
	}
}
