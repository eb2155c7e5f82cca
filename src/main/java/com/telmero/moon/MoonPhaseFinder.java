/*
 * Works out the angle between moon and sun as seen from Earth at an instant, and from it the lit
 * fraction of the moon's disc. getMoonAngle counts days from a fixed epoch, corrects the mean
 * longitudes of sun and moon with periodic terms, and returns their difference in 0..360.
 * getMoonVisiblePercent turns that angle into a fraction.
 */
package com.telmero.moon;

import java.util.Calendar;

/**
 * The moon's phase from the ecliptic longitudes of moon and sun (low precision, about 0.1 degree).
 */
public class MoonPhaseFinder {

	/**
	 * @return the lit part of the moon's disc, 0 at new moon to 1 at full moon
	 */
	public static double getMoonVisiblePercent(Calendar calendar) {
		// Maps the angle through the cosine: 0 degrees gives (1 - 1) / 2 = 0, 90 gives (1 - 0) / 2
		// = 0.5, and 180 gives (1 + 1) / 2 = 1.
		return (1 - Math.cos(Math.toRadians(getMoonAngle(calendar)))) / 2;
	}

	/**
	 * @return the moon's longitude less the sun's, 0..360: 0 new, 90 first quarter, 180 full,
	 *         270 last quarter
	 */
	public static double getMoonAngle(Calendar calendar) {
		// days since 2000-01-01 12:00 UT
		double d = (calendar.getTimeInMillis() - 946728000000L) / 86400000.0;

		// sun: mean longitude and mean anomaly
		double sunL = 280.460 + 0.9856474 * d;
		// Converted to radians at once, because every use below passes it to Math.sin.
		double sunM = Math.toRadians(357.528 + 0.9856003 * d);
		// Adds the sine corrections to the mean longitude to get the sun's longitude in degrees,
		// not yet reduced to 0..360.
		double sun = sunL + 1.915 * Math.sin(sunM) + 0.020 * Math.sin(2 * sunM);

		// moon: mean longitude, mean anomaly, mean elongation and argument of latitude
		double moonL = 218.316 + 13.176396 * d;
		// m, e and f are kept in radians for the sine terms, while moonL stays in degrees like the
		// corrections added to it.
		double m = Math.toRadians(134.963 + 13.064993 * d);
		double e = Math.toRadians(297.850 + 12.190749 * d);
		double f = Math.toRadians(93.272 + 13.229350 * d);
		// Sums the moon's mean longitude and its periodic corrections in degrees; sunM appears in
		// several terms, so the sun block must run first.
		double moon = moonL
				+ 6.289 * Math.sin(m)
				+ 1.274 * Math.sin(2 * e - m)
				+ 0.658 * Math.sin(2 * e)
				+ 0.214 * Math.sin(2 * m)
				- 0.186 * Math.sin(sunM)
				- 0.114 * Math.sin(2 * f)
				+ 0.059 * Math.sin(2 * e - 2 * m)
				+ 0.057 * Math.sin(2 * e - sunM - m)
				+ 0.053 * Math.sin(2 * e + m)
				+ 0.046 * Math.sin(2 * e - sunM)
				- 0.041 * Math.sin(sunM - m)
				- 0.035 * Math.sin(e)
				- 0.030 * Math.sin(sunM + m);

		// Java's % keeps the sign of the left side, so a difference of -30 stays -30 here and the
		// next line turns it into 330.
		double angle = (moon - sun) % 360;
		return angle < 0 ? angle + 360 : angle;
	}
}
