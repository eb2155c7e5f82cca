/*
 * Checks MoonPhaseFinder's phase angle and lit fraction at a known full-moon instant and a known
 * new-moon instant. It also checks the full- and new-moon checkers on those values, and
 * JulianDate's conversion of UTC calendars. The angle is in degrees, with 180 at full and 0 or 360
 * at new. The visible fraction runs from 0 to 1, and the checkers take it as a percent.
 */
package com.telmero.moon;

import static org.junit.Assert.*;

import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

public class MoonPhaseFinderTest {

	private static Calendar utc(int year, int month, int day, int hour, int minute) {
		// Clearing first zeroes seconds and milliseconds, so the instant is exactly the given UTC
		// minute.
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		calendar.clear();
		calendar.set(year, month, day, hour, minute);
		return calendar;
	}

	@Test
	public void fullAndNewMoonOfTwoEclipses() {
		// total lunar eclipse 2019-01-21 05:16 UT, total solar eclipse 2017-08-21 18:30 UT
		Calendar full = utc(2019, Calendar.JANUARY, 21, 5, 16);
		Calendar fresh = utc(2017, Calendar.AUGUST, 21, 18, 30);
		double fullPercent = MoonPhaseFinder.getMoonVisiblePercent(full);
		double newPercent = MoonPhaseFinder.getMoonVisiblePercent(fresh);
		assertEquals(180, MoonPhaseFinder.getMoonAngle(full), 0.2);
		// Testing the sine accepts an angle near 0 or near 360 alike; a tolerance of 0.004 allows
		// about 0.23 degrees.
		assertEquals(0, Math.sin(Math.toRadians(MoonPhaseFinder.getMoonAngle(fresh))), 0.004);
		assertEquals(1, fullPercent, 0.00001);
		assertEquals(0, newPercent, 0.00001);
		// At the first quarter, some days after new, the angle is 90.
		assertEquals(90, MoonPhaseFinder.getMoonAngle(utc(2017, Calendar.AUGUST, 29, 8, 13)), 0.5);

		MoonChecker fullChecker = new FullMoonChecker();
		MoonChecker newChecker = new NewMoonChecker();
		// The checkers take a percent, so the visible fraction is multiplied by 100.
		assertTrue(fullChecker.isCorrectPercent(fullPercent * 100));
		assertFalse(newChecker.isCorrectPercent(fullPercent * 100));
		assertTrue(newChecker.isCorrectPercent(newPercent * 100));
		assertFalse(fullChecker.isCorrectPercent(newPercent * 100));
		// an hour after full the moon has moved half a degree on
		assertTrue(fullChecker.isCorrectAngle(MoonPhaseFinder.getMoonAngle(utc(2019, Calendar.JANUARY, 21, 6, 16))));
	}

	@Test
	public void julianDates() {
		// Julian date 2451545.0 is noon UTC at the J2000 epoch. Julian days start at noon, so a
		// UTC midnight ends in .5.
		assertEquals(2451545.0, JulianDate.makeJulianDateUsingMyModified(utc(2000, Calendar.JANUARY, 1, 12, 0)), 1e-6);
		assertEquals(2460370.5, JulianDate.makeJulianDateUsingMyModified(utc(2024, Calendar.MARCH, 1, 0, 0)), 1e-6);
	}
}
