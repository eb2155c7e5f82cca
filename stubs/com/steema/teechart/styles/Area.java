/*
 * Stands in for the TeeChart charting library's area series, which no registry serves. Drawn
 * as the region between the points and the bottom of the plot.
 */
package com.steema.teechart.styles;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.steema.teechart.TChart;
import com.steema.teechart.drawing.ChartBrush;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

public class Area extends Series {

	private final ChartBrush areaBrush = new ChartBrush();
	private final ChartPen areaLines = new ChartPen(Color.BLACK, 1, true);

	public Area(TChart chart) {
		super(chart);
	}

	/** A null brush colour fills in the series colour. */
	public ChartBrush getAreaBrush() {
		return areaBrush;
	}

	/** The vertical lines drawn at each point. */
	public ChartPen getAreaLines() {
		return areaLines;
	}

	@Override
	protected void drawPoints(Canvas canvas, TChart.Scale scale, Paint paint) {
		if (getCount() == 0) {
			return;
		}
		float base = scale.getBottom();
		Path path = new Path();
		path.moveTo(scale.x(getXValues().getValue(0)), base);
		for (int i = 0; i < getCount(); i++) {
			path.lineTo(scale.x(getXValues().getValue(i)), scale.y(getYValues().getValue(i)));
		}
		path.lineTo(scale.x(getXValues().getValue(getCount() - 1)), base);
		path.close();
		if (areaBrush.getColor() != null) {
			paint.setColor(areaBrush.getColor().getRGB());
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		if (areaLines.getVisible()) {
			paint.setColor(areaLines.getColor().getRGB());
			paint.setStrokeWidth(Math.max(1, areaLines.getWidth()));
			for (int i = 0; i < getCount(); i++) {
				float x = scale.x(getXValues().getValue(i));
				canvas.drawLine(x, base, x, scale.y(getYValues().getValue(i)), paint);
			}
		}
	}
}
