package com.brasato.froggysnooze;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brasato.froggysnooze.alarm.AlarmService;

/**
 * <code>BootReceiver</code> is used to listen for boot intents. When the
 * intent is received, the <code>AlarmService</code> is started if an alarm is
 * still set in the future, otherwise the service is stopped.
 * <p>
 * Required permissions:
 * <code>android.permission.RECEIVE_BOOT_COMPLETED</code>
 * </p>
 * 
 */
public class BootReceiver extends BroadcastReceiver {

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	//check to see if alarm still running..
    	
      SharedPreferences preferences = context.getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
      // Both values default to 0 when unset, which fails the check below, so the service is
      // stopped.
      long id = preferences.getLong("alarm_running_state_id", 0);
      long current = preferences.getLong("running_alarm", 0);
      
      Log.d("ALARM_SERVICE","onReceive id="+id+" alarm time="+current);
      
      // if alarm_running_state_id > 0 and current alarm set in future
      //  start alarm service
      // otherwise stop service
      
      Intent serviceIntent = new Intent(context, AlarmService.class);
      
      // The service starts only when an alarm is marked running and its stored time, in epoch
      // milliseconds like currentTimeMillis, is still ahead. A time already past stops the
      // service.
      if(id > 0 && current > System.currentTimeMillis()) {
    	  //start alarm service
    	  context.startService(serviceIntent);
    	  Log.d("ALARM_SERVICE","starting service  AlarmService");
      }
      else {
    	  // Stopping a service that is not running has no effect.
    	  context.stopService(serviceIntent);
      }
      
    }


}
