/*
 * Stands in for the TeeChart charting library's series list of a chart, which no registry
 * serves. Series join it when they are created, in creation order.
 */
package com.steema.teechart.styles;

import com.steema.teechart.TChart;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SeriesCollection implements Iterable<Series> {

	private final TChart chart;
	private final List<Series> list = new ArrayList<Series>();

	public SeriesCollection(TChart chart) {
		this.chart = chart;
	}

	void add(Series series) {
		list.add(series);
		chart.changed();
	}

	public void removeAllSeries() {
		list.clear();
		chart.changed();
	}

	public int getCount() {
		return list.size();
	}

	public Series getSeries(int index) {
		return list.get(index);
	}

	@Override
	public Iterator<Series> iterator() {
		return list.iterator();
	}
}
