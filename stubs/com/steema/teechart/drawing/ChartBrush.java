/*
 * Stands in for the TeeChart charting library's brush (fill settings), which no registry serves.
 */
package com.steema.teechart.drawing;

public class ChartBrush {

	private Color color;

	/** Null while the brush takes the colour of its owner. */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
