/*
 * Fills three text fields from the sleep database: the number of entries, the average sleep time,
 * and the difference between that average and the average ideal sleep time. All three queries run
 * within one open and close of the database in init, which onCreate calls after the layout is set.
 * Durations arrive in milliseconds and are split into whole hours and minutes, dropping leftover
 * seconds.
 */
package com.brasato.froggysnooze.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

public class SleepStatisticsOverview extends BaseActivity
{
	private static final String TAG = "SLEEP_STATISTICS_OVERVIEW";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_sleep_overview);
		this.init();
	}

	private void init()
	{
		this.initActionBar();
		DateFormat.getTimeFormat(this);

		int tmpInt = 0;
		int hour = 0;
		int minute = 0;
		long avgSleep = 0;
		// SqliteDatabase
		final DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();

		// Number of sleep entries
		tmpInt = SqlTools.getAlarmEntryCount(dbAdaptor);
		final TextView sleep_entries = (TextView) this.findViewById(R.id.sleep_entries_value);
		sleep_entries.setText(tmpInt + "");

		// average sleep hours in a day
		avgSleep = SqlTools.fetchAverageSleepHours(dbAdaptor);
		final TextView sleep_average = (TextView) this.findViewById(R.id.sleep_average_value);

		if (avgSleep > 0)
		{

			// avgSleep is in milliseconds, e.g. 27,000,000 ms is 27,000 s, which gives 7 hours 30
			// mins.
			tmpInt = (int) avgSleep / 1000;
			hour = (tmpInt) / 3600;
			tmpInt = tmpInt - (hour * 3600);
			minute = tmpInt / 60;

			String averageText = "";

			// Below one hour only minutes are shown, with anything under 2 minutes printed as 1
			// minute; e.g. 30,000 ms gives 0 minutes but still shows as 1 minute.
			if (hour < 1)
			{
				if (minute < 2)
					averageText = "1 " + getResources().getString(R.string.minute);
				else
					averageText = minute + " " + getResources().getString(R.string.minutes);
			}

			else
			{
				averageText = hour + " " + getResources().getString(R.string.hours) + "  " + minute + " " + getResources().getString(R.string.mins);
			}

			sleep_average.setText(averageText);
		}
		else
		{
			sleep_average.setText(getResources().getString(R.string.no_entries));
		}
		// avg deficit

		final long idealTime = SqlTools.fetchAverageIdealSleepTime(dbAdaptor);
		// With no entries avgSleep is 0, so the difference equals minus the ideal time. The sign is
		// dropped on the next line and added back as a prefix below.
		final long deficitTime = avgSleep - idealTime;
		// Example: an average of 27,000,000 ms against an ideal of 28,800,000 ms gives -1,800,000
		// ms, that is 1,800 s or 0 hours 30 minutes, shown as minus 30 with the mins text, in red.
		tmpInt = (int) Math.abs(deficitTime) / 1000;
		hour = (tmpInt) / 3600;
		tmpInt = tmpInt - (hour * 3600);
		minute = tmpInt / 60;
		Log.d(TAG, "idealTime=" + idealTime + " deficitTime=" + deficitTime + " avgSleep=" + avgSleep);
		Log.d(TAG, "timeInSeconds=" + tmpInt + " hour=" + hour + " minute=" + minute);

		String deficitText = "";

		// Hours are printed only when at least one full hour remains.
		if (hour > 0)
		{
			deficitText = hour + " " + getResources().getString(R.string.hours) + "  " + minute + " " + getResources().getString(R.string.mins);
		}
		else
		{
			deficitText = minute + " " + getResources().getString(R.string.mins);
		}

		// Zero counts as a surplus and gets a plus sign.
		if (deficitTime < 0)
		{
			deficitText = "- " + deficitText;
		}
		else
		{
			deficitText = "+ " + deficitText;
		}

		final TextView sleep_deficit = (TextView) this.findViewById(R.id.sleep_deficit_value);
		sleep_deficit.setText(deficitText);

		// Only a shortfall is coloured red; a surplus or an exact match keeps the layout's text
		// colour.
		if (deficitTime < 0)
		{
			sleep_deficit.setTextColor(getResources().getColor(R.color.red));
		}

		dbAdaptor.close();

	}
}
