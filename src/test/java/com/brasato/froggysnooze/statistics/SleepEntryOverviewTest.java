/*
 * Checks the weekly sleep-entry bars and their optional rating and feeling series. It also checks
 * the week slider after a rotation, the week header across a change of year, and which week opens
 * when the locale's week starts today. Rating and feeling stay hidden until their checkbox is
 * clicked, and each is read from a fixed series index of the same chart.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.styles.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class SleepEntryOverviewTest {

	@Test
	public void weeklyBarsWithRatingAndFeelingOnTheirCheckboxes() {
		Calendar week = Nights.weekStart();
		Nights.add(week, 0, 7.5, 3, 3);
		Nights.add(week, 2, 6, 2, 1);
		Nights.add(week, 4, 8, 5, 2);

		SleepEntryOverview a = Robolectric.setupActivity(SleepEntryOverview.class);
		TChart chart = Nights.chart(a);
		// Every day of the week gets a bar, with 0 where no night is stored.
		assertEquals("0:7.5 1:0 2:6 3:0 4:8 5:0 6:0", Nights.points(chart.getSeries().getSeries(0)));
		// Labels put the short day name above the day number; the first label is the week's
		// Monday.
		assertEquals(new SimpleDateFormat("EEE\ndd").format(week.getTime()), chart.getSeries().getSeries(2).getLabel(0));
		assertFalse(chart.getSeries().getSeries(3).getVisible());

		a.findViewById(R.id.show_rating).performClick();
		Series rating = chart.getSeries().getSeries(3);
		assertTrue(rating.getVisible());
		// Ratings line up with the bars, with 0 on empty days.
		assertEquals("0:3 1:0 2:2 3:0 4:5 5:0 6:0", Nights.points(rating));

		a.findViewById(R.id.show_feeling).performClick();
		Series feeling = chart.getSeries().getSeries(1);
		assertTrue(feeling.getVisible());
		// Feeling points sit at y -1 and exist only on days that have a night.
		assertEquals("0:-1 2:-1 4:-1", Nights.points(feeling));
		// Feeling 3 on day 0 is drawn green, and feeling 1 on day 2 in #cc0000.
		assertEquals(Color.GREEN.getRGB(), feeling.getPointColor(0).getRGB());
		assertEquals(Color.fromCode("#cc0000").getRGB(), feeling.getPointColor(1).getRGB());
	}

	@Test
	public void afterARotationTheSliderStillReachesTheCurrentWeek() {
		SleepEntryOverview a = Robolectric.setupActivity(SleepEntryOverview.class);
		assertEquals(Nights.chart(a).getHeader().getText(), SleepOverviewMonthlyTest.backRotateAndForward(a));
	}

	@Test
	public void aLateDecemberDayOfWeekOneKeepsItsYear() {
		// Tuesday 30 Dec 2025 is in week 1 of 2026 in the US
		assertEquals("29 Dec 2025 - 04 Jan 2026", Nights.weekOf(Robolectric.setupActivity(SleepEntryOverview.class), new GregorianCalendar(2025, Calendar.DECEMBER, 30)));
	}

	@Test
	public void opensOnTheWeekOfTodayWhenTheLocaleWeekStartsToday() {
		assertEquals(1, Nights.nightsShownWhenTheWeekStartsToday(SleepEntryOverview.class));
	}
}
