package com.brasato.froggysnooze.sleepcalculator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.froggysnooze.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers for sleep-cycle arithmetic, using 90-minute cycles plus a fixed 15-minute buffer.
 */
public class SleepCalculatorHelper {
	
	/*
	 * calculates the optimum number of sleep cycles based on ideal sleep time hours
	 * this is setup in user settings menu
	 * 
	 * @param context
	 */
	public static int getMaxCycle(Context context){
		SharedPreferences settings = context.getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
		float prefIdealTime = settings.getFloat("pref_sleeptracking_ideal_time", 8f);
		
		// The cycle count is rounded up. 8 hours gives 480 / 90 = 5.33, so 6 cycles; 7.5 hours
		// gives exactly 5.
		return (int) Math.ceil(60f * prefIdealTime / 90f);
		
	}
	
	/*
	 * calls get cycle map with Calendar object set to now and timeMode set to sleep 
	 */
	public static Map<String,String> getCycleMap(Context context){
		return  getCycleMap(context,Calendar.getInstance(),false);
	}
	
	/*
	 * builds the time strings for each of the three cycles
	 * 
	 *@param Calendar alarmTime - the time indicator
	 *@param boolean isWakeUpTime - to calculate wake-up time (true) or time to sleep next sleep cycle (false)
	 *@returns a map of strings for each of the cycles before and after
	 */
	public static Map<String, String> getCycleMap(Context context,Calendar alarmTime, boolean isWakeUpTime){
		Map<String, String> results = new HashMap<String, String>(3);
		
		// depending on the amount of time to sleep calculate the 3 cycles
		int cycleRedInt, cycleYellowInt, cycleGreenInt;
		// number of cycles for each box
		int cycleRed, cycleYellow, cycleGreen;
		
		int numberOfIdealCycles =  SleepCalculatorHelper.getMaxCycle(context);

		// add a 15 minute buffer to each cycle time
		
		if(isWakeUpTime ){
			cycleGreen = numberOfIdealCycles;
			cycleYellow = (numberOfIdealCycles - 1);
			cycleRed = (numberOfIdealCycles - 2);

			cycleGreenInt = ((cycleGreen * 90) + 15) * -1;
			cycleYellowInt = ((cycleYellow * 90) + 15) * -1;
			cycleRedInt = ((cycleRed * 90) + 15) * -1;
			
		}else{
			// In sleep mode the red box holds the most cycles. The map keys stay fixed, so cycle6
			// holds the red time in both modes.
			cycleGreen = numberOfIdealCycles - 2;
			cycleYellow = (numberOfIdealCycles - 1);
			cycleRed = numberOfIdealCycles;

			cycleGreenInt = ((cycleGreen * 90) + 15);
			cycleYellowInt = ((cycleYellow * 90) + 15);
			cycleRedInt = ((cycleRed * 90) + 15);
			
		}
				
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis( alarmTime.getTimeInMillis() );
		
		Log.d("SLEEP_CALC"," cycleGreen=" +cycleGreenInt+"cycleRed="+cycleRedInt);

		results.put("cycle6",SleepCalculatorHelper.getTimeDisplay(context, alarm.getTimeInMillis(), cycleRedInt, cycleRed));
		results.put("cycle5",SleepCalculatorHelper.getTimeDisplay(context, alarm.getTimeInMillis(), cycleYellowInt, cycleYellow));
		results.put("cycle4",SleepCalculatorHelper.getTimeDisplay(context, alarm.getTimeInMillis(), cycleGreenInt, cycleGreen));

		return results;
	}
	
	/*
	 * returns the readable time string in 12/24 hour mode depending on user settings
	 * 
	 * @param long time in millis
	 * @param int mins gets added to time for cycle to return correct time
	 * @param int cycle amount
	 */
	public static String getTimeDisplay(Context context,long time,int mins, int cycle ) {
		DateFormat dateFormat;
		String timeDisplay;
		
		// format according to 24 hour or 12 hour format depending on user setting on phone
		if(cycle > 0){
			if(android.text.format.DateFormat.is24HourFormat(context))
				dateFormat = new SimpleDateFormat("HH:mm");
			else
				dateFormat = new SimpleDateFormat("hh:mm a");
				
			Calendar temp = Calendar.getInstance();
			temp.setTimeInMillis(time);
			// The addition rolls over midnight into another day. Only hour and minute are shown.
			temp.add(Calendar.MINUTE, mins);
			
			timeDisplay = dateFormat.format(temp.getTime());
		}else{
			timeDisplay = "n/a";
		}
		return timeDisplay;
	}
	
	/*
	 * displays the text info for the amount of sleep cycles
	 * if the amount is not above 0 displays n/a instead of a negative cycle
	 * 
	 * @param int the amount of cycles
	 * @param Context context used to look up the cycle label
	 */
	public static String getCycleDisplay(int cycle, Context context){
			// Uses the same rule as getTimeDisplay, so a box shows "n/a" for both its count and
			// its time.
			return (cycle > 0)? cycle + " " + context.getString(R.string.cycle) : "n/a";
	}


}
