/*
 * Stands in for the TeeChart charting library's list of point values, which no registry serves.
 */
package com.steema.teechart.styles;

import java.util.Arrays;

public class ValueList {

	private double[] values = new double[16];
	private int count;

	void add(double value) {
		if (count == values.length) {
			values = Arrays.copyOf(values, count * 2);
		}
		values[count++] = value;
	}

	void clear() {
		count = 0;
	}

	public int getCount() {
		return count;
	}

	public double getValue(int index) {
		check(index);
		return values[index];
	}

	public void setValue(int index, double value) {
		check(index);
		values[index] = value;
	}

	private void check(int index) {
		if (index < 0 || index >= count) {
			throw new IndexOutOfBoundsException("index " + index + ", count " + count);
		}
	}
}
