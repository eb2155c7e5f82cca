/*
 * Checks the weekly duration chart: ideal, recorded and real sleep per day, and the 3D switch. It
 * also checks the week header across a change of year, and which week opens when the locale's week
 * starts today. Nights are stored on the Monday-based week that Nights.weekStart returns.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DurationDetailsTest {

	@Test
	public void idealRecordedAndRealSleepPerDayAnd3D() {
		RuntimeEnvironment.getApplication().getSharedPreferences("froggysnooze_preference", 0).edit()
				.putFloat("pref_sleeptracking_ideal_time", 7.5f).commit();
		Calendar week = Nights.weekStart();
		Nights.add(week, 2, 6, 2, 1);
		Nights.add(week, 4, 8, 5, 2);
		Nights.add(week, 0, 7.5, 3, 3);
		// three rows above the deep-sleep level: 15 minutes awake
		Nights.move(Nights.start(week, 0), 1, 1, 1, 4, 4, 4, 1, 1, 1, 1, 1, 1);
		DurationDetails a = Robolectric.setupActivity(DurationDetails.class);

		a.findViewById(R.id.chart_3d).performClick();
		TChart chart = Nights.chart(a);
		assertTrue(chart.getAspect().getView3D());
		// days without a night take the ideal time of the preferences
		assertEquals("0:8 1:7.5 2:8 3:7.5 4:8 5:7.5 6:7.5", Nights.points(chart.getSeries().getSeries(0)));
		// Recorded time has points only for the days that have a night.
		assertEquals("0:7.5 2:6 4:8", Nights.points(chart.getSeries().getSeries(1)));
		// Real sleep is recorded time less time awake: 7.5 − 0.25 = 7.25 on day 0, while nights
		// without movement rows keep their full length.
		assertEquals("0:7.25 2:6 4:8", Nights.points(chart.getSeries().getSeries(2)));
	}

	@Test
	public void afterARotationTheSliderStillReachesTheCurrentWeek() {
		DurationDetails a = Robolectric.setupActivity(DurationDetails.class);
		assertEquals(Nights.chart(a).getHeader().getText(), SleepOverviewMonthlyTest.backRotateAndForward(a));
	}

	@Test
	public void aLateDecemberDayOfWeekOneKeepsItsYear() {
		// Tuesday 30 Dec 2025 is in week 1 of 2026 in the US
		assertEquals("29 Dec 2025 - 04 Jan 2026", Nights.weekOf(Robolectric.setupActivity(DurationDetails.class), new GregorianCalendar(2025, Calendar.DECEMBER, 30)));
	}

	@Test
	public void opensOnTheWeekOfTodayWhenTheLocaleWeekStartsToday() {
		// Exactly one night, the one stored for today, must be charted.
		assertEquals(1, Nights.nightsShownWhenTheWeekStartsToday(DurationDetails.class));
	}
}
