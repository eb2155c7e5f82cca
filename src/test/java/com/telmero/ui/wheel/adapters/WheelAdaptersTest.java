/*
 * Checks under Robolectric that ArrayWheelAdapter shows each element's string form and that
 * NumericWheelAdapter gives one TextView per value from min to max inclusive, formatted by its
 * optional format string and drawn in the colour set on it.
 */
package com.telmero.ui.wheel.adapters;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelAdaptersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Casts the item view to TextView, so a test fails with a ClassCastException if an adapter
	 * returns another kind of view.
	 */
	private static String text(WheelViewAdapter adapter, int index) {
		return ((TextView) adapter.getItem(index, null, null)).getText().toString();
	}

	@Test
	public void arrayItemsAreTheElements() {
		ArrayWheelAdapter<Object> adapter = new ArrayWheelAdapter<Object>(context, new Object[] { "AM", 7 });
		assertEquals(2, adapter.getItemsCount());
		assertEquals("AM", text(adapter, 0));
		assertEquals("7", text(adapter, 1));
	}

	@Test
	public void numericItemsRunFromMinToMaxThroughTheFormat() {
		NumericWheelAdapter hours = new NumericWheelAdapter(context, 1, 12);
		hours.setTextColor(0xFF000000);
		assertEquals(12, hours.getItemsCount());
		// 1..12 gives 12 items, so index 11 is the last value, 12.
		assertEquals("12", text(hours, 11));
		assertEquals(0xFF000000, ((TextView) hours.getItem(0, null, null)).getCurrentTextColor());
		NumericWheelAdapter mins = new NumericWheelAdapter(context, 0, 59, "%02d");
		assertEquals(60, mins.getItemsCount());
		// Index 5 of 0..59 is the value 5, which %02d pads to "05".
		assertEquals("05", text(mins, 5));
		assertEquals("", ((TextView) mins.getEmptyItem(null, null)).getText().toString());
	}
}
