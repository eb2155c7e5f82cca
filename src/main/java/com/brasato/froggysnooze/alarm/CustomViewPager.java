/*
 * Keeps the stock ViewPager behaviour and only passes each constructor on to it, so the tabbed
 * screens can name this class in their layouts.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of the tabbed settings screens, inflated from their layouts.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, and attrs carries the pager's XML attributes.
	 */
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
