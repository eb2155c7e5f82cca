package com.telmero.ui.DateSlider.labeler;

import android.util.Log;

import com.telmero.ui.DateSlider.TimeObject;

import java.util.Calendar;

/**
 * Labels times with a minute counter counted back from the end of the year
 *
 */
public class CounterLabeler extends Labeler {

    private final String mFormatString;
    private int counter;

    public CounterLabeler(String formatString) {
        super(45, 60, 18);
        mFormatString = formatString;
    }

    @Override
    public TimeObject add(long time, int val) {
      return timeObjectfromCalendar(Util.addMinutes(time, val, minuteInterval));
    }

   @Override
   protected TimeObject timeObjectfromCalendar(Calendar c) {

     // align the minutes to the minute interval
     if ( minuteInterval > 1) {
       int min = c.get(Calendar.MINUTE);
       // Round down to the interval, so with 15-minute steps :52 becomes :45.
       c.set(Calendar.MINUTE, min - (min % minuteInterval) );
     }

    Log.d("XXXX", " minuteInterval=" + minuteInterval + " c=" + c.getTime().toString());    
    // days left until the end of the year, after this one (365 or 366 days in the year)
    int day = c.getActualMaximum(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR);
    int min = c.get(Calendar.MINUTE);
    int hour = c.get(Calendar.HOUR_OF_DAY);
    // One day is 1440 minutes and one hour is 60. For example, day 364 of a 365-day year at 23:45
    // gives (1+1)*1440 - 23*60 - 45 = 1455.
    counter = (day + 1) * 1440;
    counter-= hour * 60;
    counter-= min;
    Log.d("XXXX", "day=" + day + " min=" + min + " hour=" + hour + " c=" + c.getTime().toString() + " counter=" + counter);
    return Util.getCounter(c, Integer.toString(counter), minuteInterval);
  }

}
