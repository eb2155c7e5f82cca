/*
 * Stands in for the TeeChart charting library's pen dash styles, which no registry serves.
 */
package com.steema.teechart.drawing;

public enum DashStyle {
	SOLID
}
