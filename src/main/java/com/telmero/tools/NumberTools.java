/*
 * Rounds a double to a fixed number of decimal places with half-up rounding, done in BigDecimal.
 */
package com.telmero.tools;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberTools {

	/**
	 * Rounds half up to the given number of decimal places, e.g. 7.915 to 7.92.
	 */
	public static double round(double value, int places) {
		// BigDecimal cannot hold NaN or infinity and would throw, so these values are returned
		// unchanged.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return value;
		}
		// valueOf works from Double.toString, so 7.915 is taken as the decimal 7.915 and rounds up
		// to 7.92.
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
