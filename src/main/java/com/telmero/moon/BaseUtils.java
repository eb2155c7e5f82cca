/*
 * Gives the moon code a calendar fixed to UTC for a given instant, so that fields read from it
 * don't shift with the device's time zone.
 */
package com.telmero.moon;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class BaseUtils {

	/**
	 * A Gregorian calendar in universal time at the given instant, whatever the caller's locale
	 * and zone: the astronomical formulas count in UT.
	 */
	public static Calendar getSafeLocalCopy(long millis) {
		// Fixing the zone to UTC means field reads such as the hour or day come out the same on
		// every device.
		Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		calendar.setTimeInMillis(millis);
		return calendar;
	}
}
