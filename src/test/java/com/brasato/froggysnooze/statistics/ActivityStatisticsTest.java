/*
 * Checks the monthly activity chart: a rating line across the nights plus one bubble series per
 * activity, and that the month slider still reaches the current month after a rotation. Categories
 * are made through CategoryManager under the "CATEGORY_ACTIVITIES" root. They are linked to nights
 * stored by Nights.add, using the "alarm_entry" id it returns.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;

import com.steema.teechart.TChart;
import com.telmero.tools.CategoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ActivityStatisticsTest {

	@Test
	public void activitiesPerDayWithTheBestRatingOfEachNight() {
		CategoryManager cm = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		long root = cm.addRootCategory("Activities", "CATEGORY_ACTIVITIES", "CATEGORY_ACTIVITIES").getId();
		long coffee = cm.addChildCategory(root, "Coffee");
		long sport = cm.addChildCategory(root, "Sport");
		Calendar month = Nights.monthStart();
		// Day offset 2 from the month start is day 3, plotted at x 2 with its rating of 4.
		cm.add(Nights.add(month, 2, 7, 4, 3), "alarm_entry", sport, true, 0);
		long night = Nights.add(month, 4, 7, 2, 3);
		cm.add(night, "alarm_entry", sport, true, 0);
		// The night at offset 4 gets both activities, so it shows in both bubble rows.
		cm.add(night, "alarm_entry", coffee, true, 0);

		TChart chart = Nights.chart(Robolectric.setupActivity(ActivityStatistics.class));
		// rating line, then one bubble row per activity (by name), at x = day - 1
		assertEquals("2:4 4:2" + SleepOverviewMonthlyTest.zeros(month, 6), Nights.points(chart.getSeries().getSeries(0)));
		assertEquals("Coffee", chart.getSeries().getSeries(1).getTitle());
		// Coffee sorts before Sport, so its bubbles sit at y 1 and Sport's at y 2.
		assertEquals("4:1", Nights.points(chart.getSeries().getSeries(1)));
		assertEquals("2:2 4:2", Nights.points(chart.getSeries().getSeries(2)));
		// There is one bottom label for each day of the current month.
		assertEquals(month.getActualMaximum(Calendar.DAY_OF_MONTH), chart.getAxes().getBottom().getCustomLabels().getCount());
	}

	@Test
	public void afterARotationTheSliderStillReachesTheCurrentMonth() {
		CategoryManager cm = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		cm.addRootCategory("Activities", "CATEGORY_ACTIVITIES", "CATEGORY_ACTIVITIES");
		ActivityStatistics a = Robolectric.setupActivity(ActivityStatistics.class);
		// The header read before the round trip must equal the one that backRotateAndForward
		// returns.
		assertEquals(Nights.chart(a).getHeader().getText(), SleepOverviewMonthlyTest.backRotateAndForward(a));
	}
}
