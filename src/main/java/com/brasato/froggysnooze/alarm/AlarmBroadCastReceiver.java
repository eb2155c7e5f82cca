/*
 * When a broadcast arrives, reads the stored running-alarm id and alarm time from the app's
 * private preferences. If an alarm is still pending and isServiceRunning finds no AlarmService
 * among the running services, it starts AlarmService. isServiceRunning matches running services by
 * their full class name.
 */
package com.brasato.froggysnooze.alarm;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * AlarmBroadCastReceiver class checks if a pending alarm needs its AlarmService started again.
 */
public class AlarmBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
	 	Log.d("ALARM_SERVICE","AlarmBroadCastReceiver received message");
		
 		SharedPreferences preferences = context.getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
 		long id = preferences.getLong("alarm_running_state_id", 0);
 		long current_alarm = preferences.getLong("running_alarm", 0);
 		
		Log.d("ALARM_SERVICE","onReceive id="+id+" alarm time="+current_alarm);

 		
		// Both preference defaults are 0, so when nothing is stored, nothing is started. An alarm
		// time already in the past also starts nothing.
		if (id > 0 && current_alarm > System.currentTimeMillis()) {
			if (isServiceRunning(context)){
				
			}else{
				Intent alarmService = new Intent(context, AlarmService.class);
				
 				context.startService(alarmService);
 				Log.d("ALARM_SERVICE","starting service  AlarmService");
 			
 			}
		}
		
	}

	protected boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Integer.MAX_VALUE asks for every running service, so the match cannot be cut off by a
	    // result limit.
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if ("com.brasato.froggysnooze.alarm.AlarmService".equals(service.service.getClassName())) {
	            Log.d("START", "service. is running already, no need to start...");
	            return true;
	        }
	    }
	    return false;

	}




}
