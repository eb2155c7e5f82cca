/*
 * Checks the sleep statistics summary screen. With no nights stored, the count is 0, the average
 * shows a placeholder text and the deficit reads zero. After three nights of 7.5, 6 and 6 hours,
 * it shows their count, their average and the gap to the ideal, drawn in red.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.brasato.froggysnooze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepStatisticsOverviewTest {

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void nightsAverageSleepAndTheDifferenceToTheIdeal() {
		Activity empty = Robolectric.setupActivity(SleepStatisticsOverview.class);
		assertEquals("0", text(empty, R.id.sleep_entries_value));
		assertEquals("No entries yet", text(empty, R.id.sleep_average_value));
		assertEquals("+ 0 mins", text(empty, R.id.sleep_deficit_value));

		Nights.add(Nights.weekStart(), 0, 7.5, 3, 3);
		Nights.add(Nights.weekStart(), 1, 6, 3, 3);
		Nights.add(Nights.weekStart(), 2, 6, 3, 3);
		Activity a = Robolectric.setupActivity(SleepStatisticsOverview.class);
		assertEquals("3", text(a, R.id.sleep_entries_value));
		// (7.5 + 6 + 6) / 3 = 6.5 hours, shown as 6 hours 30 mins. The deficit of 1 hour 30 mins
		// is 8 - 6.5, the gap to an 8-hour ideal.
		assertEquals("6 hours  30 mins", text(a, R.id.sleep_average_value));
		assertEquals("- 1 hours  30 mins", text(a, R.id.sleep_deficit_value));
		assertEquals(a.getResources().getColor(R.color.red), ((TextView) a.findViewById(R.id.sleep_deficit_value)).getCurrentTextColor());
	}
}
