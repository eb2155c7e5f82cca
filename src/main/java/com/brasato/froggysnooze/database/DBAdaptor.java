/*
 * Opens the database "sleep.db" at version 2. The schema class is passed by name to the base
 * adaptor. A second constructor lets callers supply the name, version and schema list. isEmpty
 * always reports false.
 */
package com.brasato.froggysnooze.database;

import android.content.Context;

import com.telmero.database.AbstractDBAdaptor;

public class DBAdaptor extends AbstractDBAdaptor {
	private static String[] adaptors = { "com.brasato.froggysnooze.database.DBSchema" };

	public static final int DATABASE_VERSION = 2;
	private static final char[] PASSWORD = "PLACEHOLDER_PASSWORD".toCharArray();
	private static final byte[] SALT = { 0, 0, 0, 0, 0, 0, 0, 0 };
	final public static String MY_DATABASE_NAME = "sleep.db";

	public DBAdaptor(final Context context) {
		super(context, MY_DATABASE_NAME, DATABASE_VERSION, adaptors);
	}

	public DBAdaptor(final Context context, final String dbName, final int dbVersion, final String[] adaptor) {
		super(context, dbName, dbVersion, adaptor);
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
