/*
 * Stands in for the TeeChart charting library's custom axis label, which no registry serves:
 * a text at a value of the axis.
 */
package com.steema.teechart.axis;

import com.steema.teechart.drawing.ChartFont;

public class AxisLabelItem {

	private final double value;
	private final String text;
	private final ChartFont font;

	AxisLabelItem(double value, String text, ChartFont font) {
		this.value = value;
		this.text = text;
		this.font = font;
	}

	public double getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public ChartFont getFont() {
		return font;
	}
}
