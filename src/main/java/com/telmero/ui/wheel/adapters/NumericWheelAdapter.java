/*
 * Lists a consecutive run of integers from minValue to maxValue as wheel items, and can format
 * each one through String.format.
 */
package com.telmero.ui.wheel.adapters;

import android.content.Context;

/**
 * Wheel items are the numbers min..max, written through the format (e.g. "%02d") if one is given.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// The index is an offset from minValue: with min 5 and index 3 the value is 8, and the
		// format "%02d" turns it into "08".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	public int getItemsCount() {
		// Both ends count. Min 0 and max 59 give 60 items; if max is below min the count is zero
		// or less, and getItem returns null for every index.
		return maxValue - minValue + 1;
	}
}
