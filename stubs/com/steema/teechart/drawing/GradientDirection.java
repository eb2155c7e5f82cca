/*
 * Stands in for the TeeChart charting library's gradient directions, which no registry serves.
 */
package com.steema.teechart.drawing;

public enum GradientDirection {
	VERTICAL
}
