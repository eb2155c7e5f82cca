/*
 * Prepares storage when the process starts: DBAdaptor opens and creates its tables, then
 * FrogPreferenceManager is initialised on "sleep.db" with DBAdaptor's version.
 */
package com.brasato.froggysnooze.pro;

import android.app.Application;

import com.telmero.tools.FrogPreferenceManager;
import com.brasato.froggysnooze.database.DBAdaptor;

public class BootStrapApplication extends Application {


	@Override
	public void onCreate() 
	{
		super.onCreate();
		initDatabase();
	}

	// Initialise database
	private void initDatabase()
	{
		DBAdaptor db = new DBAdaptor(this);
		db.open();
		db.createTables();
		db.close();
		
		// This initiates the database.
		FrogPreferenceManager.init(this.getApplicationContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);
	}

}
