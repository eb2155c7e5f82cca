/*
 * Contract for testing a phase angle and illuminated percent against one target phase.
 */
package com.telmero.moon;

public abstract class MoonChecker {
	public abstract boolean isCorrectAngle(double angle);

	public abstract boolean isCorrectPercent(double percent);
}
