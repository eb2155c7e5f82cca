/*
 * Stands in for the TeeChart charting library's axis labels settings, which no registry serves.
 */
package com.steema.teechart.axis;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

public class AxisLabels {

	private boolean visible = true;
	private final ChartFont font = new ChartFont(Color.BLACK, 12);
	private AxisLabelStyle style = AxisLabelStyle.AUTO;
	private int angle;
	private final AxisLabelsItems items = new AxisLabelsItems(this);

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public ChartFont getFont() {
		return font;
	}

	public AxisLabelStyle getStyle() {
		return style;
	}

	public void setStyle(AxisLabelStyle style) {
		this.style = style;
	}

	public int getAngle() {
		return angle;
	}

	public void setAngle(int angle) {
		this.angle = angle;
	}

	/** The custom labels; the same list as Axis.getCustomLabels(). */
	public AxisLabelsItems getItems() {
		return items;
	}
}
