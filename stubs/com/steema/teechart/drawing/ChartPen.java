/*
 * Stands in for the TeeChart charting library's pen (line settings), which no registry serves.
 */
package com.steema.teechart.drawing;

public class ChartPen {

	private Color color;
	private int width;
	private boolean visible;
	private DashStyle style = DashStyle.SOLID;

	public ChartPen(Color color, int width, boolean visible) {
		this.color = color;
		this.width = width;
		this.visible = visible;
	}

	/** Null while the pen takes the colour of its owner. */
	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public DashStyle getStyle() {
		return style;
	}

	public void setStyle(DashStyle style) {
		this.style = style;
	}
}
