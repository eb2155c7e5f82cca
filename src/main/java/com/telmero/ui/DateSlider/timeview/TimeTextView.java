/*
 * A centred TextView that holds the label and the start and end millis of one time unit. The
 * values are copied from a TimeObject, or from another TimeView so that a row can shift labels
 * between its views. The out-of-bounds flag only changes the view's alpha and is read back as
 * stored.
 */
package com.telmero.ui.DateSlider.timeview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.telmero.ui.DateSlider.TimeObject;

/**
 * A TextView showing one label of a slider row. Labels past the row's maximum time are faded.
 */
public class TimeTextView extends TextView implements TimeView {

	private long startTime;
	private long endTime;
	private boolean outOfBounds;

	/**
	 * @param height the row height in dp the text is sized for
	 */
	public TimeTextView(Context context, boolean isCenterView, int height) {
		super(context);
		setupView(isCenterView, height);
	}

	/**
	 * Text fills about half the height, the center view's about four fifths and in bold.
	 */
	protected void setupView(boolean isCenterView, int height) {
		setGravity(Gravity.CENTER);
		if (isCenterView) {
			setTypeface(Typeface.DEFAULT_BOLD);
			// For a 25 dp height this gives 20 dp; the side views get 14 dp.
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, height * 0.8f);
		} else {
			setTextSize(TypedValue.COMPLEX_UNIT_DIP, height * 0.56f);
		}
	}

	public String getTimeText() {
		return getText().toString();
	}

	public void setVals(TimeObject value) {
		setText(value.text);
		startTime = value.startTime;
		endTime = value.endTime;
	}

	public void setVals(TimeView value) {
		// Copies only the text and the span; the outOfBounds flag of the other view is not copied
		// and must be set on its own.
		setText(value.getTimeText());
		startTime = value.getStartTime();
		endTime = value.getEndTime();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public boolean isOutOfBounds() {
		return outOfBounds;
	}

	public void setOutOfBounds(boolean value) {
		outOfBounds = value;
		// The alpha is set every time, so passing false restores full opacity after a fade.
		setAlpha(value ? 0.3f : 1f);
	}
}
