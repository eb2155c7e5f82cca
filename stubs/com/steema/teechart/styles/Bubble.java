/*
 * Stands in for the TeeChart charting library's bubble series, which no registry serves. Each
 * point has a radius in units of the left axis; drawn as filled circles (radius 0 draws nothing).
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;

public class Bubble extends Series {

	private final ValueList radiusValues = new ValueList();
	private boolean squared;
	private boolean colorEach = true;

	public Bubble(TChart chart) {
		super(chart);
	}

	public int add(double x, double y, double radius) {
		return add(x, y, radius, null);
	}

	public int add(double x, double y, double radius, Color color) {
		int index = add(x, y, null, color);
		radiusValues.setValue(index, radius);
		return index;
	}

	@Override
	public int add(double x, double y, String text, Color color) {
		radiusValues.add(0);
		return super.add(x, y, text, color);
	}

	@Override
	public void clear() {
		super.clear();
		radiusValues.clear();
	}

	public ValueList getRadiusValues() {
		return radiusValues;
	}

	public boolean getSquared() {
		return squared;
	}

	public void setSquared(boolean squared) {
		this.squared = squared;
	}

	public boolean getColorEach() {
		return colorEach;
	}

	public void setColorEach(boolean colorEach) {
		this.colorEach = colorEach;
	}

	@Override
	protected void drawPoints(Canvas canvas, TChart.Scale scale, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < getCount(); i++) {
			float r = Math.abs(scale.y(radiusValues.getValue(i)) - scale.y(0));
			if (r > 0) {
				paint.setColor(colorOf(i));
				canvas.drawCircle(scale.x(getXValues().getValue(i)), scale.y(getYValues().getValue(i)), r, paint);
			}
		}
	}
}
