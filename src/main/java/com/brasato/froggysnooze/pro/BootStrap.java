/*
 * Routes each launch to a license-checking activity after a one-time data migration. onCreate runs
 * migrate before init. migrate restores a backup from the lite package's external files folder
 * when the local database has no alarm data, guarded by a preference flag. init then chooses
 * GoogleMarket, AndroidPitMarket or the main BootStrap from the market and style resources,
 * passing along the incoming extras.
 */
package com.brasato.froggysnooze.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

public class BootStrap extends Activity 
{

	/**
	 * Folder handed to restoreFromSD as the backup location.
	 */
	private static final String EXTERNAL_FILES_DIR = "/Android/data/com.brasato.froggysnooze.lite/files/";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Migration precedes routing so restored data is in place before the next activity opens.
		migrate();
        init();
		super.onCreate(savedInstanceState);
	}
		
	private void init()
	{
		Intent i = new Intent(this.getBaseContext(), GoogleMarket.class);
		
		String type = this.readMarketXml();
		// Any market value other than "androidpit", compared case-sensitively, keeps the
		// GoogleMarket default.
		if (type.equals("androidpit"))
		{
			if (this.getResources().getString(R.string.app_style).equals("review"))
			{
				// Review builds on AndroidPit skip licensing and open the main BootStrap directly.
				i = new Intent(this.getBaseContext(), com.brasato.froggysnooze.BootStrap.class);
			} else {
				i = new Intent(this.getBaseContext(), AndroidPitMarket.class);
			}
		} 
		i.putExtras(getIntent());
        this.startActivity(i);
        
        // Finish Activity
        finish();		
	}

	private void migrate()
	{
		// Check if already Migrated
		SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
		boolean migrated = preferences.getBoolean("MIGRATED_FROM_LITE", false);
		if (!migrated)
		{
			Log.d("BOOTSTRAP", "Migrating data...");
			
			SharedPreferences.Editor edit = preferences.edit();
			// The flag is committed before any work, so a failed restore is not retried on a later
			// launch.
			edit.putBoolean("MIGRATED_FROM_LITE", true);
			edit.commit();

			// Check if database exists 
			DBAdaptor dbAdaptor = new DBAdaptor(this);
			dbAdaptor.open();
			
			int count = 0;
			// count stays 0 when movement_data is absent; otherwise it holds the alarm_setting
			// rows, falling back to alarm_entry rows when there are none.
			if (dbAdaptor.isTableExists("movement_data"))
			{
				count = dbAdaptor.getCount("alarm_setting");
				if (count < 1)
				{
					count = dbAdaptor.getCount("alarm_entry");
				}
			}
			
			dbAdaptor.close();
			
			if (count < 1)
			{
				Log.d("BOOTSTRAP", "Database does not exist yet...");
				
				// Restore the db
				boolean done = dbAdaptor.restoreFromSD(EXTERNAL_FILES_DIR);
				if (done)
				{
					Toast.makeText(this.getBaseContext(), "Data Migrated....",
							Toast.LENGTH_SHORT).show();
				}
				

				// Checks here for version, which maybe old
				dbAdaptor.open();
				// Runs on the reopened adaptor after any restore attempt, whether or not
				// restoreFromSD succeeded.
				SqlTools.updateDBVersion(dbAdaptor, 1);
				dbAdaptor.close();
			}

		}
	}
	
	// Read which market we are running on.
	private String readMarketXml()
	{
		return this.getResources().getString(R.string.market);		
	}

}
