/*
 * Stands in for the TeeChart charting library's legend, which no registry serves. The chart
 * draws it as one row of colour swatches and series titles, at the bottom or on the right.
 */
package com.steema.teechart.legend;

import com.steema.teechart.drawing.ChartFont;
import com.steema.teechart.drawing.Color;

public class Legend {

	private boolean visible = true;
	private LegendAlignment alignment = LegendAlignment.RIGHT;
	private final ChartFont font = new ChartFont(Color.BLACK, 12);
	private final Symbol symbol = new Symbol();
	private final Shadow shadow = new Shadow();
	private int vertMargin;
	private boolean transparent;
	private boolean resizeChart = true;

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public LegendAlignment getAlignment() {
		return alignment;
	}

	public void setAlignment(LegendAlignment alignment) {
		this.alignment = alignment;
	}

	public ChartFont getFont() {
		return font;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Shadow getShadow() {
		return shadow;
	}

	public int getVertMargin() {
		return vertMargin;
	}

	public void setVertMargin(int vertMargin) {
		this.vertMargin = vertMargin;
	}

	public boolean getTransparent() {
		return transparent;
	}

	public void setTransparent(boolean transparent) {
		this.transparent = transparent;
	}

	public boolean getResizeChart() {
		return resizeChart;
	}

	public void setResizeChart(boolean resizeChart) {
		this.resizeChart = resizeChart;
	}

	public static class Symbol {
		private LegendSymbolPosition position = LegendSymbolPosition.LEFT;

		public LegendSymbolPosition getPosition() {
			return position;
		}

		public void setPosition(LegendSymbolPosition position) {
			this.position = position;
		}
	}

	public static class Shadow {
		private boolean visible = true;

		public boolean getVisible() {
			return visible;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}
}
