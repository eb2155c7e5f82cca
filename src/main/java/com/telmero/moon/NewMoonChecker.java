/*
 * Treats a phase as new when its angle or illuminated percent is below 0.01; both bounds are
 * strict.
 */
package com.telmero.moon;

public class NewMoonChecker extends MoonChecker {

	private static final double VERY_SMALL_PERCENT = 0.01;
	private static final double VERY_SMALL_ANGLE = 0.01;

	@Override
	public boolean isCorrectAngle(double angle) {
		return angle < VERY_SMALL_ANGLE;
	}

	@Override
	public boolean isCorrectPercent(double percent) {
		return percent < VERY_SMALL_PERCENT;
	}

}
