/*
 * Stands in for the TeeChart charting library's gradient fill, which no registry serves.
 */
package com.steema.teechart.drawing;

public class Gradient {

	private Color startColor = Color.WHITE;
	private Color middleColor = Color.WHITE;
	private Color endColor = Color.WHITE;
	private GradientDirection direction = GradientDirection.VERTICAL;
	private boolean visible;

	public Color getStartColor() {
		return startColor;
	}

	public void setStartColor(Color startColor) {
		this.startColor = startColor;
	}

	public Color getMiddleColor() {
		return middleColor;
	}

	public void setMiddleColor(Color middleColor) {
		this.middleColor = middleColor;
	}

	public Color getEndColor() {
		return endColor;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
	}

	public GradientDirection getDirection() {
		return direction;
	}

	public void setDirection(GradientDirection direction) {
		this.direction = direction;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
