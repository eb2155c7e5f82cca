/*
 * Turns an alarm setting into a trigger time in epoch milliseconds, and checks whether sleep
 * tracking may resume. All three time methods share one calculation: set today's fields to the
 * setting's hour and minute, move to the setting's weekday within the current week, and push one
 * week ahead if that instant has passed. With no alarm they return now plus 99 hours 59 minutes.
 * The DBAdaptor overload loads the setting through SqlTools.fetchNextAlarm on the caller's db,
 * which it neither opens nor closes.
 */
package com.brasato.froggysnooze.utils;

import android.content.Context;
import android.util.Log;

import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.util.Calendar;

public class AlarmTools {
	public static long fetchNextAlarmTime(DBAdaptor db){
    	Calendar currCal = Calendar.getInstance();

    	AlarmSetting setting = SqlTools.fetchNextAlarm(db);    	
    	if (setting.hasAlarm()){
	    	 currCal.set(
	    			 currCal.get(Calendar.YEAR), 
	    			 currCal.get(Calendar.MONTH), 
	    			 currCal.get(Calendar.DAY_OF_YEAR), 
	    			 setting.getHour(), 
	    			 setting.getMinute(),
	    			 0);
	    	 currCal.set(Calendar.MILLISECOND, 0);
	    	 // Setting DAY_OF_WEEK stays within the same week, so a Monday setting read on a
	    	 // Wednesday first lands two days back, and the check below then moves it a week
	    	 // forward.
	    	 currCal.set(Calendar.DAY_OF_WEEK, setting.getCurrentDay());
	    	 
	    	 Calendar now = Calendar.getInstance();
	    	 // The comparison is strictly earlier, so a time equal to now, to the millisecond, is
	    	 // returned unchanged.
	    	 if(currCal.getTimeInMillis() < now.getTimeInMillis())
	    		 currCal.add(Calendar.WEEK_OF_YEAR, 1);
    	}else{
    		// Worked example: at 22:00 on a Monday this yields 01:59 on Saturday, because 99 hours
    		// is 4 days and 3 hours.
    		currCal.add(Calendar.HOUR, 99);
    		currCal.add(Calendar.MINUTE, 59);
    	}
    	
    	Log.d("ALARM_TOOLS", "Alarm has been set " + currCal.getTime().toString());
    	return currCal.getTimeInMillis();
	}
	
	public static long fetchNextAlarmTime(AlarmSetting setting){
    	Calendar currCal = Calendar.getInstance();
    	if (setting.hasAlarm()){
	    	 currCal.set(
	    			 currCal.get(Calendar.YEAR), 
	    			 currCal.get(Calendar.MONTH), 
	    			 currCal.get(Calendar.DAY_OF_YEAR), 
	    			 setting.getHour(), 
	    			 setting.getMinute(),
	    			 0);
	    	 currCal.set(Calendar.DAY_OF_WEEK, setting.getCurrentDay());
	    	 
	    	 Calendar now = Calendar.getInstance();	    	 
	    	 if(currCal.getTimeInMillis() < now.getTimeInMillis())
	    		 currCal.add(Calendar.WEEK_OF_YEAR, 1);
    	}else{
    		currCal.add(Calendar.HOUR, 99);
    		currCal.add(Calendar.MINUTE, 59);
    	}
    	
    	Log.d("ALARM_TOOLS", "Alarm has been set " + currCal.getTime().toString());
    	return currCal.getTimeInMillis();
	}
	
    public static long calculateNextAlarmTime(AlarmSetting setting){
    	Calendar currCal = Calendar.getInstance();
    	if (setting.hasAlarm()){
	    	 currCal.set(
	    			 currCal.get(Calendar.YEAR), 
	    			 currCal.get(Calendar.MONTH), 
	    			 currCal.get(Calendar.DAY_OF_YEAR), 
	    			 setting.getHour(), 
	    			 setting.getMinute(),
	    			 0);
	    	 currCal.set(Calendar.MILLISECOND, 0);
	    	 currCal.set(Calendar.DAY_OF_WEEK, setting.getCurrentDay());
	    	 
	    	 Calendar now = Calendar.getInstance();
	    	 if(currCal.getTimeInMillis() < now.getTimeInMillis())
	    		 currCal.add(Calendar.WEEK_OF_YEAR, 1);
    	}else{
    		currCal.add(Calendar.HOUR, 99);
    		currCal.add(Calendar.MINUTE, 59);
    	}
    	
    	Log.d("ALARM_TOOLS", "Alarm has been set " + currCal.getTime().toString());
    	return currCal.getTimeInMillis();
    }
    
	public static boolean canContinueTracking(Context context){
    	// Opens and closes its own DBAdaptor around the single query; the entry is read after the
    	// close.
    	DBAdaptor db = new DBAdaptor(context);
        db.open();	
        AlarmEntry entry =	SqlTools.fetchAlarmEntryMostRecent(db);
        db.close();
        
        // True only if the latest entry has an end timestamp of at least 1 that lies under 600,000
        // ms (10 minutes) in the past. An entry that ended 9 minutes ago gives true, 11 minutes
        // ago gives false, and an end timestamp of 0 always gives false.
        if ((entry.getEndTimestamp() >= 1) && (Calendar.getInstance().getTimeInMillis() - entry.getEndTimestamp()) < (1000 * 60 * 10))
        	return true;
        else
        	return false;
	}
}
