/*
 * Developer screen whose buttons drop the database, open the wake-up tasks, open a sleep entry, or
 * insert 91 days of random sleep entries. The database buttons each open and close their own
 * DBAdaptor.
 */
package com.brasato.froggysnooze;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;
import com.brasato.froggysnooze.wakeup.CalculationTask;
import com.brasato.froggysnooze.wakeup.ShakePhoneTask;

import java.util.Calendar;
import java.util.Random;

/**
 * This is a main test class to start other activities for testing
 *
 */
public class Development extends BaseActivity {

	/**
	 * One generator shared by all button clicks.
	 */
	Random random = new Random();
		
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.development);
		init();
	}
	
	private void init() {
		
		Button dropDbButton = (Button) findViewById(R.id.dev_drop_db);
		dropDbButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DBAdaptor db = new DBAdaptor(getBaseContext());
				// Also removes the migration flag, so migration from the lite version can run
				// again after the drop.
				db.drop();
				SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES,Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = preferences.edit();
				edit.remove("MIGRATED_FROM_LITE");
				edit.commit();
				Toast.makeText(getBaseContext(), "dropped", Toast.LENGTH_SHORT).show();
			}
		});

		Button shakeButton = (Button) findViewById(R.id.dev_shake);
		shakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				startActivity(getBaseContext(), ShakePhoneTask.class);
			}
		});
		
		Button calcButton = (Button) findViewById(R.id.dev_calc);
		calcButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				startActivity(getBaseContext(), CalculationTask.class);
			}
		});

		Button add = (Button) findViewById(R.id.dev_add_entry);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), AddSleepEntry.class);
				DBAdaptor db = new DBAdaptor(getBaseContext());
				db.open();
				// Opens AddSleepEntry for the highest id currently in the alarm_entry table.
				long id = db.getMaxID("alarm_entry");
				db.close();
				intent.putExtra("ID", id);
				startActivity(intent);
			}
		});
		
		Button randomDataButton = (Button) findViewById(R.id.dev_random_data);
		randomDataButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				DBAdaptor db = new DBAdaptor(getBaseContext());
				db.open();
				
				// Entries start at 22:00 on each of the 91 days from 90 days ago through today.
				Calendar cal = Calendar.getInstance();
				Calendar end = Calendar.getInstance();
				cal.set(Calendar.HOUR_OF_DAY, 22);
				end.set(Calendar.HOUR_OF_DAY, 22);
				
				cal.add(Calendar.DAY_OF_YEAR, -90);
				end.add(Calendar.DAY_OF_YEAR, -90);
				
				int hours = 0;
				end.add(Calendar.HOUR, 7);
				for(int loop = 0; loop < 91; loop++) {
					end.setTimeInMillis(cal.getTimeInMillis());
					// nextInt(10) gives 0 to 9; values below 4 become 4, so sleep lasts 4 to 9
					// hours.
					hours = random.nextInt(10);
					if(hours < 4) {
						hours = 4;
					}
					end.add(Calendar.HOUR, hours);
					AlarmEntry e = new AlarmEntry();
					e.setFeeling(random.nextInt(4));
					e.setRating(random.nextInt(6));
					e.setNotes("Random Text " + cal.getTime().toString());
					e.setSkipped(0);
					e.setStartTimestamp(cal.getTimeInMillis());
					e.setEndTimestamp(end.getTimeInMillis());
					// nextInt(9) gives 0 to 8; values below 4 become 5, so the ideal time ends up
					// from 4 to 8.
					int ideal = random.nextInt(9);
					if(ideal < 4) {
						ideal = 5;
					}
					e.setIdealSleepTime(ideal);
					Log.d("DEVELOPMENT","feel=" + e.getFeeling() + " start=" + cal.getTime().toString() + " end=" + end.getTime().toString());
					SqlTools.insertAlarmEntry(db, e);
					// Moves the start forward one day; end is reset from cal at the top of the
					// next pass.
					cal.add(Calendar.DAY_OF_YEAR, 1);
					end.add(Calendar.DAY_OF_YEAR, 1);
				}
				
				db.close();
				
			}
		});
		
	}
	
	

}
