/*
 * Moves a time by a number of years and builds the year label for the result, along with the views
 * that display each label. add gives the time and step to Util.addYears, then sends the returned
 * Calendar through timeObjectfromCalendar. That method has Util.getYear build the TimeObject with
 * the stored format string. createView returns a custom text view per row, and the view is styled
 * by whether it is the center one.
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
 * Contains logic for incrementing/decrementing years by one
 *
 */
public class YearLabeler extends Labeler {
		
	private final String mFormatString;

	public YearLabeler(String formatString) {
	    super(120, 50);
	    mFormatString = formatString;
	}

	@Override public TimeView createView(Context context, boolean isCenterView) {
		// Every row, centered or not, is created with the same height argument, 25.
		return new CustomTimeTextView(context, isCenterView, 25);
	}
	
	private static class CustomTimeTextView extends TimeTextView {
	  
	    public CustomTimeTextView(Context context, boolean isCenterView, int height) {
	      super(context, isCenterView, height);
	    }
	    
	    /**
	     * The default style comes first and the center view overrides color, weight and
	     * size. The shadow is set afterwards, so it applies in both states.
	     */
	    @Override protected void setupView(boolean isCenterView, int height) {
			setGravity(Gravity.CENTER);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setTextColor(getResources().getColor(R.color.darkGrey));
			setTypeface(Typeface.SANS_SERIF);
			if (isCenterView) {
				setTextColor(getResources().getColor(R.color.blue));
				setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				setTextSize(TypedValue.COMPLEX_UNIT_SP, 20); //Size of year
			}
			setShadowLayer(2.5f, 2, 2, 0xff999999);	    
	    }
	}
	

    @Override
    public TimeObject add(long time, int val) {
        // The stepped Calendar is labelled by the same method used for direct conversion, so both
        // paths give identical TimeObjects.
        return timeObjectfromCalendar(Util.addYears(time, val));
    }

    @Override
    protected TimeObject timeObjectfromCalendar(Calendar c) {
        // Each year label from this instance uses the one format string given to the constructor.
        return Util.getYear(c, mFormatString);
    }


}
