/*
 * Stands in for the TeeChart charting library's axis title, which no registry serves.
 */
package com.steema.teechart.axis;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

public class AxisTitle {

	private String text = "";
	private boolean visible = true;
	private int angle;
	private int bottom;
	private int left;
	private final ChartFont font = new ChartFont(Color.BLACK, 12);

	/**
	 * The chart argument is ignored in this stub; TeeChart's title keeps its chart.
	 */
	public AxisTitle(TChart chart) {
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	public int getBottom() {
		return bottom;
	}

	public void setBottom(int bottom) {
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public ChartFont getFont() {
		return font;
	}
}
