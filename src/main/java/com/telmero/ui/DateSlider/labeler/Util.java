/*
 * Helpers the labelers share. The add methods step a new Calendar, in the default time zone, by
 * whole calendar fields. The get methods move a clone of a Calendar back to the start of its
 * month, year or minute and wrap that span and its label in a TimeObject. The Calendar passed in
 * is never changed.
 */
package com.telmero.ui.DateSlider.labeler;

import com.telmero.ui.DateSlider.TimeObject;

import java.util.Calendar;

/**
 * Calendar steps and the TimeObjects the labelers build from them. A TimeObject spans the whole
 * month, year or minute interval its calendar falls in, from its first to its last millisecond.
 */
class Util {

	static Calendar addMinutes(long time, int val, int minuteInterval) {
		// With an interval of 15 and val -2 this steps back 30 minutes; Calendar.add carries into
		// hours and days.
		return add(time, Calendar.MINUTE, val * minuteInterval);
	}

	static Calendar addMonths(long time, int val) {
		return add(time, Calendar.MONTH, val);
	}

	static Calendar addYears(long time, int val) {
		return add(time, Calendar.YEAR, val);
	}

	private static Calendar add(long time, int field, int val) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.add(field, val);
		return c;
	}

	/**
	 * @param format a java.util.Formatter string taking the calendar, e.g. "%tB"
	 */
	static TimeObject getMonth(Calendar c, String format) {
		Calendar start = startOfDay(c);
		// Day 1 at midnight is the month's first millisecond: 14 March 10:30 becomes 1 March
		// 00:00:00.000, and the span ends one millisecond before 1 April. The label is formatted
		// from c, not from start.
		start.set(Calendar.DAY_OF_MONTH, 1);
		return span(String.format(format, c), start, Calendar.MONTH, 1);
	}

	static TimeObject getYear(Calendar c, String format) {
		Calendar start = startOfDay(c);
		start.set(Calendar.DAY_OF_YEAR, 1);
		return span(String.format(format, c), start, Calendar.YEAR, 1);
	}

	static TimeObject getCounter(Calendar c, String text, int minuteInterval) {
		Calendar start = (Calendar) c.clone();
		// Only seconds and milliseconds are cleared, so the span starts on c's own minute and
		// lasts minuteInterval minutes; it is not rounded down to a multiple of the interval.
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return span(text, start, Calendar.MINUTE, minuteInterval);
	}

	private static Calendar startOfDay(Calendar c) {
		Calendar start = (Calendar) c.clone();
		start.set(Calendar.HOUR_OF_DAY, 0);
		start.set(Calendar.MINUTE, 0);
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		return start;
	}

	private static TimeObject span(CharSequence text, Calendar start, int field, int amount) {
		Calendar end = (Calendar) start.clone();
		end.add(field, amount);
		// Subtracting one makes spans inclusive and back to back: a month's endTime is one
		// millisecond before the next month's startTime.
		return new TimeObject(text, start.getTimeInMillis(), end.getTimeInMillis() - 1);
	}
}
