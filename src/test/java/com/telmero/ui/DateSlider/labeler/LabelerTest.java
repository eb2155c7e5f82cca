/*
 * Checks MonthLabeler, YearLabeler and CounterLabeler. Each add(time, offset) returns a TimeObject
 * whose text is the formatted label. Its start and end bound the whole unit containing the shifted
 * time, with the end one millisecond before the next unit begins.
 */
package com.telmero.ui.DateSlider.labeler;

import static org.junit.Assert.assertEquals;

import com.telmero.ui.DateSlider.TimeObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class LabelerTest {

	/**
	 * Builds a time in the default time zone, so the expected bounds fall on local midnight.
	 */
	private static long time(int year, int month, int day, int hour, int minute) {
		return new GregorianCalendar(year, month, day, hour, minute).getTimeInMillis();
	}

	@Test
	public void monthLabelsAndSpansTheMonth() {
		long time = time(2024, Calendar.MARCH, 16, 10, 30);
		TimeObject march = new MonthLabeler("%tB").add(time, 0);
		assertEquals("March", march.text);
		assertEquals(time(2024, Calendar.MARCH, 1, 0, 0), march.startTime);
		assertEquals(time(2024, Calendar.APRIL, 1, 0, 0) - 1, march.endTime);
		// An offset of -1 moves one month back from March.
		assertEquals("February", new MonthLabeler("%tB").add(time, -1).text);
	}

	@Test
	public void yearLabelsAndSpansTheYear() {
		// Offset 1 moves one year forward, and the span covers all of 2025.
		TimeObject next = new YearLabeler("%tY").add(time(2024, Calendar.MARCH, 16, 10, 30), 1);
		assertEquals("2025", next.text);
		assertEquals(time(2025, Calendar.JANUARY, 1, 0, 0), next.startTime);
		assertEquals(time(2026, Calendar.JANUARY, 1, 0, 0) - 1, next.endTime);
	}

	@Test
	public void counterCountsMinutesToTheYearsEndInIntervals() {
		// day 364 of 2023 at 23:52, rounded down to 18-minute steps: 2 * 1440 - 23 * 60 - 36
		TimeObject counter = new CounterLabeler("").add(time(2023, Calendar.DECEMBER, 30, 23, 52), 0);
		assertEquals("1464", counter.text);
		assertEquals(time(2023, Calendar.DECEMBER, 30, 23, 36), counter.startTime);
		// The span is one 18-minute interval, from 23:36 until one millisecond before 23:54.
		assertEquals(time(2023, Calendar.DECEMBER, 30, 23, 54) - 1, counter.endTime);
		// the last day of a leap year at 06:00
		assertEquals("1080", new CounterLabeler("").add(time(2024, Calendar.DECEMBER, 31, 6, 0), 0).text);
	}
}
