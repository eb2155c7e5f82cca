/*
 * Shows text items in a wheel, building each item view and filling it with the text that a
 * subclass returns from getItemText. getItem and getEmptyItem both reuse convertView when one is
 * given, otherwise createView makes a new one, and then fill puts the text in. createView uses the
 * item resource and text colour set at that moment. Data-set observers are kept in a
 * DataSetObservable through register and unregister.
 */
package com.telmero.ui.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter whose items are texts. By default each item is a plain centered TextView; with
 * setItemResource a layout is inflated instead, and setItemTextResource names the TextView in it
 * that gets the text.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** Item resource meaning a TextView built here rather than inflated. */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	/**
	 * Opaque near-black in ARGB, applied only to TextViews that createView builds itself.
	 */
	private static final int DEFAULT_TEXT_COLOR = 0xFF101010;
	/**
	 * Passed to TextView.setTextSize(float), which takes scaled pixels (sp).
	 */
	private static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	/**
	 * Stays -1 until setItemResource is called, so createView builds a plain TextView until then.
	 */
	private int itemResourceId = TEXT_VIEW_ITEM_RESOURCE;
	/**
	 * Zero means no id was set, and fill then casts the whole item view to TextView.
	 */
	private int itemTextResourceId;
	private int textColor = DEFAULT_TEXT_COLOR;
	private final DataSetObservable observers = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	protected abstract CharSequence getItemText(int index);

	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Colour of the default TextView items; inflated items keep their layout's colour.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * For an index outside 0..getItemsCount()-1 the result is null and getItemText is never
	 * called; with 3 items, index 3 gives null.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount())
			return null;
		// A recycled view is filled in place, so it must have the same structure as the views
		// createView returns now.
		return fill(convertView != null ? convertView : createView(parent), getItemText(index));
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Filling with "" keeps a recycled view from showing the text of the item it held before.
		return fill(convertView != null ? convertView : createView(parent), "");
	}

	private View fill(View view, CharSequence text) {
		// With a text id set, the inflated layout must contain a TextView with that id; without
		// one, the layout's root must itself be a TextView, or the cast throws.
		TextView textView = itemTextResourceId != 0 ? (TextView) view.findViewById(itemTextResourceId) : (TextView) view;
		textView.setText(text);
		return view;
	}

	private View createView(ViewGroup parent) {
		// Inflating with attachToRoot false gives the view the parent's layout params, and the
		// wheel still adds the view itself.
		if (itemResourceId != TEXT_VIEW_ITEM_RESOURCE)
			return LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		TextView view = new TextView(context);
		// The colour is read only here, so calling setTextColor later changes only views created
		// after the call.
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		view.setTextSize(DEFAULT_TEXT_SIZE);
		// One line keeps each item at a fixed height.
		view.setLines(1);
		return view;
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}
}
