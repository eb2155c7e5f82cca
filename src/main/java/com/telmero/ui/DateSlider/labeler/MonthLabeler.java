/*
 * Moves a time by a number of months and builds the month label for the result, along with the
 * text views that show each label. add passes the time and step to Util.addMonths and hands the
 * returned Calendar to timeObjectfromCalendar. That method lets Util.getMonth build the TimeObject
 * with the format string stored at construction. createView gives each row a custom text view
 * whose style depends on whether it is the center row.
 */
package com.telmero.ui.DateSlider.labeler;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;

import com.telmero.R;
import com.telmero.ui.DateSlider.TimeObject;
import com.telmero.ui.DateSlider.timeview.TimeTextView;
import com.telmero.ui.DateSlider.timeview.TimeView;

import java.util.Calendar;

/**
 * Contains logic for incrementing/decrementing months by one
 *
 */
public class MonthLabeler extends Labeler {
	
	private final String mFormatString;

	public MonthLabeler(String formatString) {
	        super(120, 50);
	        mFormatString = formatString;
	}
	
	@Override public TimeView createView(Context context, boolean isCenterView) {
		// Center and side rows get the same height argument, 25; only the style differs.
		return new CustomTimeTextView(context, isCenterView, 25);
	}
	
	private static class CustomTimeTextView extends TimeTextView {
	  
	    public CustomTimeTextView(Context context, boolean isCenterView, int height) {
	      super(context, isCenterView, height);
	    }
	    
	    /**
	     * The grey, small plain style is applied first. The center row then overrides
	     * it with blue, bold 20sp text. Both states get the same shadow.
	     */
	    @Override protected void setupView(boolean isCenterView, int height) {
			setGravity(Gravity.CENTER);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setTextColor(getResources().getColor(R.color.darkGrey));
			setTypeface(Typeface.SANS_SERIF);
			if (isCenterView) {
				setTextColor(getResources().getColor(R.color.blue));
				setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			}
			setShadowLayer(2.5f, 2, 2, 0xff999999);	    
	    }
	}

	/**
	 * The result goes through timeObjectfromCalendar, so stepped values and directly labelled
	 * calendars are built the same way.
	 */
	@Override public TimeObject add(long time, int val) {
	  return timeObjectfromCalendar(Util.addMonths(time, val)); 
	}

	/**
	 * mFormatString is fixed at construction, so every month label from this instance uses one
	 * format.
	 */
	@Override protected TimeObject timeObjectfromCalendar(Calendar c) {
    return Util.getMonth(c, mFormatString);
  }


}
