/*
 * Reacts to a broadcast by starting this package's BootStrap in a new task with SHOW_SPLASH set
 * false.
 */
package com.brasato.froggysnooze.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LaunchAppReceiver extends BroadcastReceiver 
{
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		Log.d("ALARM_SERVICE", "LaunchAppReceiver received message");

		// Start the app without the splash screen
		Intent dialogIntent = new Intent(context, BootStrap.class);
		// Needed because a receiver's context is not an activity and has no task to start into.
		dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		dialogIntent.putExtra("SHOW_SPLASH", false);
		context.startActivity(dialogIntent);		
	}
		
}
