/*
 * Treats a phase as full when its angle exceeds 180.1 or its illuminated percent exceeds 99.999.
 */
package com.telmero.moon;

public class FullMoonChecker extends MoonChecker {

	private static final double VERY_LARGE_PERCENT = 99.999;
	private static final double VERY_LARGE_ANGLE = 180.1;

	@Override
	public boolean isCorrectAngle(double angle) {
		return angle > VERY_LARGE_ANGLE;
	}

	@Override
	public boolean isCorrectPercent(double percent) {
		return percent > VERY_LARGE_PERCENT;
	}

}
