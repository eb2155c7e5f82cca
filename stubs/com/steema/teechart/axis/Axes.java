/*
 * Stands in for the TeeChart charting library's axes of a chart, which no registry serves.
 */
package com.steema.teechart.axis;

import com.steema.teechart.TChart;

/**
 * Only left and bottom axes; TeeChart also has top, right and depth axes.
 */
public class Axes {

	private final Axis left;
	private final Axis bottom;

	public Axes(TChart chart) {
		left = new Axis(chart);
		bottom = new Axis(chart);
	}

	public Axis getLeft() {
		return left;
	}

	public Axis getBottom() {
		return bottom;
	}
}
