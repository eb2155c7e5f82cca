/*
 * Lists the elements of a fixed array as wheel items, one item per element, and gets their texts
 * through AbstractWheelTextAdapter's item building.
 */
package com.telmero.ui.wheel.adapters;

import android.content.Context;

/**
 * Wheel items are the array's elements as strings.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		T item = items[index];
		// A CharSequence element is returned as it is, so any styling spans survive; any other
		// element goes through toString, which throws for a null element.
		return item instanceof CharSequence ? (CharSequence) item : item.toString();
	}

	public int getItemsCount() {
		return items.length;
	}
}
