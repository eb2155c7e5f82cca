/*
 * Stands in for the TeeChart charting library's smoothing function, which no registry serves.
 * It passes a Catmull-Rom spline through the source points: factor points per step between two
 * source points, then the last source point. Points that fall on a source point keep its label.
 */
package com.steema.teechart.functions;

import com.steema.teechart.styles.Series;
import com.steema.teechart.styles.ValueList;

public class Smoothing extends Function {

	private int factor = 4;

	public int getFactor() {
		return factor;
	}

	public void setFactor(int factor) {
		this.factor = Math.max(1, factor);
	}

	@Override
	public void calculate(Series source, Series target) {
		ValueList xs = source.getXValues();
		ValueList ys = source.getYValues();
		int n = source.getCount();
		for (int i = 0; i < n - 1; i++) {
			int p0 = Math.max(0, i - 1);
			int p3 = Math.min(n - 1, i + 2);
			for (int k = 0; k < factor; k++) {
				double t = (double) k / factor;
				double x = spline(xs.getValue(p0), xs.getValue(i), xs.getValue(i + 1), xs.getValue(p3), t);
				double y = spline(ys.getValue(p0), ys.getValue(i), ys.getValue(i + 1), ys.getValue(p3), t);
				target.add(x, y, k == 0 ? source.getLabel(i) : null);
			}
		}
		if (n > 0) {
			target.add(xs.getValue(n - 1), ys.getValue(n - 1), source.getLabel(n - 1));
		}
	}

	private static double spline(double a, double b, double c, double d, double t) {
		double t2 = t * t;
		double t3 = t2 * t;
		return 0.5 * (2 * b + (c - a) * t + (2 * a - 5 * b + 4 * c - d) * t2 + (3 * b - a - 3 * c + d) * t3);
	}
}
