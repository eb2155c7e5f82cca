/*
 * Stands in for the TeeChart charting library's bar series, which no registry serves. Drawn as
 * one bar per point from 0 up to its value.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.steema.teechart.TChart;

public class Bar extends Series {

	public Bar(TChart chart) {
		super(chart);
	}

	@Override
	protected void drawPoints(Canvas canvas, TChart.Scale scale, Paint paint) {
		float half = Math.max(1, Math.abs(scale.x(1) - scale.x(0)) * 0.3f);
		float zero = Math.min(scale.getBottom(), Math.max(scale.getTop(), scale.y(0)));
		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < getCount(); i++) {
			float x = scale.x(getXValues().getValue(i));
			float y = scale.y(getYValues().getValue(i));
			paint.setColor(colorOf(i));
			canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
		}
	}
}
