/*
 * Stands in for the TeeChart charting library's axis label styles, which no registry serves.
 * AUTO: custom labels if any, else the points' labels (bottom axis), else values.
 * TEXT: custom labels if any, else the points' labels; never values.
 */
package com.steema.teechart.axis;

public enum AxisLabelStyle {
	AUTO, TEXT
}
