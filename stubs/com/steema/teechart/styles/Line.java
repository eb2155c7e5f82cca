/*
 * Stands in for the TeeChart charting library's line series, which no registry serves. Drawn
 * as a polyline through the points in the order added.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartPen;

public class Line extends Series {

	private final ChartPen linePen = new ChartPen(null, 1, true);

	public Line(TChart chart) {
		super(chart);
	}

	/** A null pen colour draws in the series colour. */
	public ChartPen getLinePen() {
		return linePen;
	}

	@Override
	protected void drawPoints(Canvas canvas, TChart.Scale scale, Paint paint) {
		if (!linePen.getVisible() || getCount() == 0) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < getCount(); i++) {
			float x = scale.x(getXValues().getValue(i));
			float y = scale.y(getYValues().getValue(i));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		if (linePen.getColor() != null) {
			paint.setColor(linePen.getColor().getRGB());
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Math.max(1, linePen.getWidth()));
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.FILL);
	}
}
