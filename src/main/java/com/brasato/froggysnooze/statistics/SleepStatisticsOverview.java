package com.brasato.froggysnooze.statistics;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

/**
 * Shows the number of sleep entries, the average sleep time and the average difference from the
 * ideal sleep time.
 */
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
		long value = 0;
		// SqliteDatabase
		final DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();

		// Number of sleep entries
		tmpInt = SqlTools.getAlarmEntryCount(dbAdaptor);
		final TextView sleep_entries = (TextView) this.findViewById(R.id.sleep_entries_value);
		sleep_entries.setText(tmpInt + "");

		// average sleep hours in a day
		value = SqlTools.fetchAverageSleepHours(dbAdaptor);
		final TextView sleep_average = (TextView) this.findViewById(R.id.sleep_average_value);

		if (value > 0)
		{

			// value is in milliseconds, e.g. 27,000,000 ms is 27,000 s, which gives 7 hours 30
			// mins.
			tmpInt = (int) value / 1000;
			hour = (tmpInt) / 3600;
			tmpInt = tmpInt - (hour * 3600);
			minute = tmpInt / 60;

			String str = "";

			if (hour < 1)
			{
				// Below one hour, both 0 and 1 minute show as "1 minute".
				if (minute < 2)
					str = "1 " + getResources().getString(R.string.minute);
				else
					str = minute + " " + getResources().getString(R.string.minutes);
			}

			else
			{
				str = hour + " " + getResources().getString(R.string.hours) + "  " + minute + " " + getResources().getString(R.string.mins);
			}

			sleep_average.setText(str);
		}
		else
		{
			sleep_average.setText(getResources().getString(R.string.no_entries));
		}
		// avg deficit

		final long idealTime = SqlTools.fetchAverageIdealSleepTime(dbAdaptor);
		// With no entries value is 0, so the difference equals minus the ideal time. The sign is
		// dropped on the next line and added back as a prefix below.
		final long deficitTime = value - idealTime;
		tmpInt = (int) Math.abs(deficitTime) / 1000;
		hour = (tmpInt) / 3600;
		tmpInt = tmpInt - (hour * 3600);
		minute = tmpInt / 60;
		Log.d(TAG, "idealTime=" + idealTime + " deficitTime=" + deficitTime + " avgSleep=" + value);
		Log.d(TAG, "timeInSeconds=" + tmpInt + " hour=" + hour + " minute=" + minute);

		String str = "";

		if (hour > 0)
		{
			str = hour + " " + getResources().getString(R.string.hours) + "  " + minute + " " + getResources().getString(R.string.mins);
		}
		else
		{
			str = minute + " " + getResources().getString(R.string.mins);
		}

		// A zero difference shows with "+". Only a negative difference is turned red.
		if (deficitTime < 0)
		{
			str = "- " + str;
		}
		else
		{
			str = "+ " + str;
		}

		final TextView sleep_deficit = (TextView) this.findViewById(R.id.sleep_deficit_value);
		sleep_deficit.setText(str);

		if (deficitTime < 0)
		{
			sleep_deficit.setTextColor(getResources().getColor(R.color.red));
		}

		dbAdaptor.close();

	}
}
