/*
 * Base for the units a ScrollLayout row steps through. Subclasses implement add to move a time by
 * whole units and timeObjectfromCalendar to label the unit a Calendar falls in. This class keeps
 * the preferred view size and builds the text views. minuteInterval stays 1 unless the
 * three-argument constructor sets it.
 */
package com.telmero.ui.DateSlider.labeler;

import android.content.Context;

import com.telmero.ui.DateSlider.TimeObject;
import com.telmero.ui.DateSlider.timeview.TimeTextView;
import com.telmero.ui.DateSlider.timeview.TimeView;

import java.util.Calendar;

/**
 * Steps a time by whole units (months, years, minute intervals) and labels the unit a time falls
 * in. A ScrollLayout builds one by class name, with the format string as the only constructor
 * argument, and sizes its views from the preferred width and height (dp).
 */
public abstract class Labeler {

	private final int preferredWidth;
	private final int preferredHeight;

	/**
	 * Minutes per step; with 15, a step of 2 is 30 minutes when it is passed to Util.addMinutes.
	 */
	protected int minuteInterval = 1;

	public Labeler(int preferredWidth, int preferredHeight) {
		this.preferredWidth = preferredWidth;
		this.preferredHeight = preferredHeight;
	}

	public Labeler(int preferredWidth, int preferredHeight, int minuteInterval) {
		this(preferredWidth, preferredHeight);
		this.minuteInterval = minuteInterval;
	}

	/**
	 * @return the unit val steps away from time, labelled
	 */
	public abstract TimeObject add(long time, int val);

	protected abstract TimeObject timeObjectfromCalendar(Calendar c);

	/**
	 * @param isCenter true for the view in the middle of the row, which shows the chosen time
	 */
	public TimeView createView(Context context, boolean isCenter) {
		// Every view gets a text size for a 25 dp row, whatever the preferred height is.
		return new TimeTextView(context, isCenter, 25);
	}

	public int getPreferredViewWidth() {
		return preferredWidth;
	}

	public int getPreferredViewHeight() {
		return preferredHeight;
	}
}
