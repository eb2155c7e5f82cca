/*
 * Stands in for the TeeChart charting library's list of custom axis labels, which no registry
 * serves. Items keep the order they were added in.
 */
package com.steema.teechart.axis;

import com.steema.teechart.drawing.ChartFont;

import java.util.ArrayList;
import java.util.List;

public class AxisLabelsItems {

	private final List<AxisLabelItem> items = new ArrayList<AxisLabelItem>();
	private final AxisLabels labels;

	AxisLabelsItems(AxisLabels labels) {
		this.labels = labels;
	}

	/** Adds a label at value; its font starts as a copy of the axis labels' font. */
	public AxisLabelItem add(double value, String text) {
		ChartFont f = labels.getFont();
		ChartFont font = new ChartFont(f.getColor(), f.getSize());
		font.setName(f.getName());
		AxisLabelItem item = new AxisLabelItem(value, text, font);
		items.add(item);
		return item;
	}

	public void clear() {
		items.clear();
	}

	public int getCount() {
		return items.size();
	}

	public AxisLabelItem getItem(int index) {
		return items.get(index);
	}
}
