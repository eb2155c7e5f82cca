/*
 * Keeps every ScrollLayout row in a vertical LinearLayout on one shared time. Rows added through
 * addView get the shared rowListener, so when one row settles, its time is stored, pushed to the
 * other rows and reported to the OnTimeChangeListener. setTime and setMaxTime push a time or a
 * limit down to every row from outside, and neither of them calls the listener.
 */
package com.telmero.ui.DateSlider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

/**
 * Vertical stack of ScrollLayout rows that all show one time. When a row settles on another time
 * the other rows follow and the OnTimeChangeListener is told.
 */
public class SliderContainer extends LinearLayout {

	public interface OnTimeChangeListener {
		void onTimeChange(Calendar time);
	}

	private final Calendar time = Calendar.getInstance();
	private OnTimeChangeListener listener;

	private final ScrollLayout.OnTimeSettledListener rowListener = new ScrollLayout.OnTimeSettledListener() {
		public void onTimeSettled(ScrollLayout row, long newTime) {
			time.setTimeInMillis(newTime);
			for (int i = 0; i < getChildCount(); i++) {
				// The row that settled is skipped because it already shows newTime.
				if (getChildAt(i) instanceof ScrollLayout && getChildAt(i) != row)
					((ScrollLayout) getChildAt(i)).setTime(newTime);
			}
			if (listener != null)
				listener.onTimeChange(time);
		}
	};

	public SliderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Every addView overload of LinearLayout ends in this one, inflation from XML included, so
		// each row gets the listener however it is added.
		super.addView(child, index, params);
		if (child instanceof ScrollLayout)
			((ScrollLayout) child).setOnTimeSettledListener(rowListener);
	}

	public void setTime(Calendar calendar) {
		time.setTimeInMillis(calendar.getTimeInMillis());
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollLayout)
				((ScrollLayout) getChildAt(i)).setTime(calendar.getTimeInMillis());
		}
	}

	/**
	 * No row scrolls past this time; a later time is brought back to it.
	 */
	public void setMaxTime(Calendar calendar) {
		long max = calendar.getTimeInMillis();
		// The shared time is clamped before the limit goes to the rows, e.g. 12:00 with a max of
		// 11:00 becomes 11:00; the listener is not told of this change.
		if (time.getTimeInMillis() > max)
			time.setTimeInMillis(max);
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollLayout)
				((ScrollLayout) getChildAt(i)).setMaxTime(max);
		}
	}

	public void setOnTimeChangeListener(OnTimeChangeListener listener) {
		this.listener = listener;
	}
}
