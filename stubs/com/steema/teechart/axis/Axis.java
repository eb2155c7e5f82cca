/*
 * Stands in for the TeeChart charting library's axis, which no registry serves. An automatic
 * axis spans the data of the visible series; setMinimum/setMaximum fix an end until
 * setAutomatic(true). The offsets are pixels kept free inside the ends.
 */
package com.steema.teechart.axis;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

public class Axis {

	private double minimum;
	private double maximum;
	private boolean automaticMinimum = true;
	private boolean automaticMaximum = true;
	private boolean visible = true;
	private int minimumOffset;
	private int maximumOffset;
	private double increment;
	private final AxisLabels labels = new AxisLabels();
	private AxisTitle title;
	private final Grid grid = new Grid();
	/**
	 * Kept only; no ticks are drawn, though TeeChart draws axis ticks.
	 */
	private final ChartPen minorTicks = new ChartPen(Color.GRAY, 1, true);

	public Axis(TChart chart) {
		title = new AxisTitle(chart);
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
		automaticMinimum = false;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
		automaticMaximum = false;
	}

	/** True while both ends follow the data. */
	public boolean getAutomatic() {
		return automaticMinimum && automaticMaximum;
	}

	public boolean getAutomaticMinimum() {
		return automaticMinimum;
	}

	public boolean getAutomaticMaximum() {
		return automaticMaximum;
	}

	public void setAutomatic(boolean automatic) {
		automaticMinimum = automatic;
		automaticMaximum = automatic;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public int getMinimumOffset() {
		return minimumOffset;
	}

	public void setMinimumOffset(int minimumOffset) {
		this.minimumOffset = minimumOffset;
	}

	public int getMaximumOffset() {
		return maximumOffset;
	}

	public void setMaximumOffset(int maximumOffset) {
		this.maximumOffset = maximumOffset;
	}

	/** Step between labels; 0 lets the chart choose. */
	public double getIncrement() {
		return increment;
	}

	public void setIncrement(double increment) {
		this.increment = increment;
	}

	public AxisLabels getLabels() {
		return labels;
	}

	public AxisLabelsItems getCustomLabels() {
		return labels.getItems();
	}

	public AxisTitle getTitle() {
		return title;
	}

	public void setTitle(AxisTitle title) {
		this.title = title;
	}

	public Grid getGrid() {
		return grid;
	}

	public ChartPen getMinorTicks() {
		return minorTicks;
	}

	/**
	 * Kept only: TChart here never draws grid lines, whereas TeeChart draws a visible axis grid.
	 */
	public static class Grid extends ChartPen {
		private int drawEvery = 1;
		private int transparency;

		Grid() {
			super(Color.GRAY, 1, true);
		}

		public int getDrawEvery() {
			return drawEvery;
		}

		public void setDrawEvery(int drawEvery) {
			this.drawEvery = drawEvery;
		}

		/** 0 (opaque) to 100 (invisible). */
		public int getTransparency() {
			return transparency;
		}

		public void setTransparency(int transparency) {
			this.transparency = transparency;
		}
	}
}
