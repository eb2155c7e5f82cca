/*
 * Stands in for the TeeChart charting library's series, which no registry serves. A series
 * joins its chart when created and keeps its points (x, y, label, colour) in the order added.
 * With a function and a data source, checkDataSource() refills it from the source.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.functions.Function;

import java.util.ArrayList;
import java.util.List;

public abstract class Series {

	private static final Color[] PALETTE = {
			Color.fromCode("#ff0000"), Color.fromCode("#008000"), Color.fromCode("#ffff00"),
			Color.fromCode("#0000ff"), Color.fromCode("#ffffff"), Color.fromCode("#808080"),
			Color.fromCode("#ff00ff"), Color.fromCode("#ff8000") };

	protected final TChart chart;
	private final ValueList xValues = new ValueList();
	private final ValueList yValues = new ValueList();
	private final List<String> labels = new ArrayList<String>();
	private final List<Color> colors = new ArrayList<Color>();
	private final SeriesMarks marks = new SeriesMarks();
	private Color color;
	private String title;
	private boolean visible = true;
	private boolean showInLegend = true;
	private Function function;
	private Series dataSource;

	protected Series(TChart chart) {
		this.chart = chart;
		color = PALETTE[chart.getSeries().getCount() % PALETTE.length];
		chart.getSeries().add(this);
	}

	public int add(double x, double y) {
		return add(x, y, null, null);
	}

	public int add(double x, double y, String text) {
		return add(x, y, text, null);
	}

	/** Adds a point and gives its index. A null colour draws the point in the series colour. */
	public int add(double x, double y, String text, Color color) {
		xValues.add(x);
		yValues.add(y);
		labels.add(text);
		colors.add(color);
		chart.changed();
		return xValues.getCount() - 1;
	}

	/** Removes all points. */
	public void clear() {
		xValues.clear();
		yValues.clear();
		labels.clear();
		colors.clear();
	}

	public int getCount() {
		return xValues.getCount();
	}

	public ValueList getXValues() {
		return xValues;
	}

	public ValueList getYValues() {
		return yValues;
	}

	/** The label of point index, or null. */
	public String getLabel(int index) {
		return labels.get(index);
	}

	/** The colour given to point index, or null. */
	public Color getPointColor(int index) {
		return colors.get(index);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		chart.changed();
	}

	public boolean getShowInLegend() {
		return showInLegend;
	}

	public void setShowInLegend(boolean showInLegend) {
		this.showInLegend = showInLegend;
	}

	public SeriesMarks getMarks() {
		return marks;
	}

	public Function getFunction() {
		return function;
	}

	public void setFunction(Function function) {
		this.function = function;
	}

	public Series getDataSource() {
		return dataSource;
	}

	public void setDataSource(Series dataSource) {
		this.dataSource = dataSource;
	}

	/** Refills the points through the function from the data source, when both are set. */
	public void checkDataSource() {
		if (function != null && dataSource != null) {
			clear();
			function.calculate(dataSource, this);
		}
		chart.changed();
	}

	/** Draws the points, then the marks when they are visible. */
	public void draw(Canvas canvas, TChart.Scale scale, Paint paint) {
		paint.setColor(color.getRGB());
		drawPoints(canvas, scale, paint);
		if (!marks.getVisible()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(marks.getFont().getColor().getRGB());
		paint.setTextSize(marks.getFont().getSize());
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < getCount(); i++) {
			if (marks.getItems().getItem(i).getVisible()) {
				canvas.drawText(TChart.format(yValues.getValue(i)), scale.x(xValues.getValue(i)),
						scale.y(yValues.getValue(i)) - 6, paint);
			}
		}
	}

	protected abstract void drawPoints(Canvas canvas, TChart.Scale scale, Paint paint);

	protected int colorOf(int index) {
		Color c = colors.get(index);
		return c != null ? c.getRGB() : color.getRGB();
	}
}
