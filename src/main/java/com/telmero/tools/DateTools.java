/*
 * Rounds times to whole minutes and checks whether a calendar time falls within the next 24 hours
 * from the current clock.
 */
package com.telmero.tools;

import java.util.Calendar;

public class DateTools {

	private static final long MINUTE = 60 * 1000L;
	private static final long DAY = 24 * 60 * MINUTE;

	/**
	 * Rounds milliseconds to the nearest whole minute; half a minute rounds up.
	 */
	public static long toNearestWholeMinute(long millis) {
		// 90,000 ms is 1.5 minutes and rounds to 2, giving 120,000; 89,999 ms rounds to 1 minute,
		// giving 60,000.
		return Math.round(millis / (double) MINUTE) * MINUTE;
	}

	/**
	 * True when the time lies from now up to, but not including, 24 hours from now.
	 */
	public static boolean isWithin24Hours(Calendar cal) {
		long now = System.currentTimeMillis();
		long time = cal.getTimeInMillis();
		// The start is inclusive and the end exclusive, so exactly now counts and exactly 24 hours
		// later does not.
		return time >= now && time < now + DAY;
	}
}
