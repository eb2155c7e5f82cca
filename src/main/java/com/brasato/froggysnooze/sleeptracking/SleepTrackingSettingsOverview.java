/*
 * Builds the sleep-tracking settings screen from the private "froggysnooze_preference" store and
 * writes each control's value back to it with commit() as the user changes it. The ideal sleep
 * time uses a seek bar counted in half-hour steps. It is saved only when a drag ends, and a widget
 * update broadcast follows. Each toggle loads its own boolean key and saves it on every change.
 * Turning on the all-sounds toggle also checks the message-sounds toggle. Tapping the movement row
 * opens MovementSensorSettings.
 */
package com.brasato.froggysnooze.sleeptracking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telmero.media.SoundManager;
import com.telmero.ui.FrogToggleButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;

public class SleepTrackingSettingsOverview extends BaseActivity{
	private SharedPreferences preferences;
	/**
	 * Last seek bar position the user was allowed to reach. Every new drag position is measured
	 * against it, and rejected moves snap back to it.
	 */
	private int originalProgress;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_settings_overview);
		// Must be assigned before init(), because init() reads every control's starting state from
		// it.
		preferences = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);
		init();
		
	}
	private void init(){
		initActionBar();
		
		final int topPadding = (int)getResources().getDimension(R.dimen.toggleTopPadding); 
		final int leftPadding = (int)getResources().getDimension(R.dimen.toggleLeftPadding); 
		final int rightPadding = (int)getResources().getDimension(R.dimen.toggleRightPadding); 
		final Drawable backgroundMidPressed = getResources().getDrawable(R.drawable.metalbg_mid_pressed);
		final Drawable backgroundMidNormal = getResources().getDrawable(R.drawable.metalbg_mid);
		
		RelativeLayout moveSettings = (RelativeLayout) findViewById(R.id.move_sensor);
		// Returning true consumes every event, so the listener also receives ACTION_UP. The row
		// shows the pressed background from DOWN until CANCEL or UP. Only UP plays the click and
		// opens the next screen; MOVE events change nothing.
		moveSettings.setOnTouchListener(new View.OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == android.view.MotionEvent.ACTION_DOWN){
					v.setBackgroundDrawable(backgroundMidPressed);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_CANCEL){
					v.setBackgroundDrawable(backgroundMidNormal);
				} else if (event.getAction() == android.view.MotionEvent.ACTION_UP){
					v.setBackgroundDrawable(backgroundMidNormal);
					
					playClickSound();
					startActivity(new Intent(getBaseContext(), MovementSensorSettings.class));
				}
				return true;
			}
			
		});		
		//setting the ideal time
		 
		float prefIdealTime = preferences.getFloat("pref_sleeptracking_ideal_time", 8);
		// The stored value is in hours and the progress is in half-hours: the default 8 becomes 16
		// and 7.5 becomes 15. The int cast drops any rest below half an hour, so 7.7 becomes 15.4
		// and then 15.
		int progress = (int)(prefIdealTime*2); 
		SeekBar timeControl = (SeekBar) findViewById(R.id.default_time_seek);
		timeControl.setProgress(progress);
		// The progress is set before the listener is attached, so this first setProgress does not
		// pass through the step check.
		originalProgress = progress;
		timeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			TextView txt = (TextView) findViewById(R.id.ideal_time_number);

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				SharedPreferences.Editor editor = preferences.edit();
				// Converts back to hours, so 15 becomes 7.5. Nothing is saved while the user is
				// still dragging.
				float prefTime = (float)seekBar.getProgress() / 2;
				editor.putFloat("pref_sleeptracking_ideal_time" , prefTime);
				editor.commit();	
				Intent intent = new Intent(Constants.APPWIDGET_UPDATE);
				getBaseContext().sendBroadcast(intent);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				if(fromUser) {						
					// only allow small steps; larger jumps snap back to the last accepted position
					if( progress <= (originalProgress+6) && progress >=(originalProgress-6)) {
						float prefTime = (float)progress/2;
						txt.setText(String.valueOf(prefTime));
						SoundManager.getInstance().playSound("wheel");
						originalProgress = progress;
					} else {
						seekbar.setProgress(originalProgress);
					}					
				}
				
				
			}

		});
		// Here comes the code for time display
		TextView txt = (TextView) findViewById(R.id.ideal_time_number);
		// Shows the stored float itself, so a saved 7.7 reads "7.7" until the first accepted drag
		// replaces it with a half-hour value.
		txt.setText(String.valueOf(prefIdealTime));
		
		//Here comes the code for the button for accelerometer tracking
			final FrogToggleButton movetracking = (FrogToggleButton)findViewById(R.id.move_sensor_button2);			
			movetracking.setPadding(leftPadding, topPadding, rightPadding, 0);
			// Accelerometer tracking defaults to on. The other toggles below default to off.
			movetracking.setChecked(preferences.getBoolean("pref_enable_accelerometer_tracking", true));

			movetracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Reapplies the same padding that was set before the listener was attached, on
					// every state change.
					movetracking.setPadding(leftPadding, topPadding, rightPadding, 0);	
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("pref_enable_accelerometer_tracking", isChecked);
					editor.commit();
				}
			});
			
		//Here comes the code for the smart battery		 
			final FrogToggleButton smartBattery = (FrogToggleButton)findViewById(R.id.smart_battery_button);
			smartBattery.setChecked(preferences.getBoolean("pref_smart_battery", false));
			smartBattery.setPadding(leftPadding, topPadding, rightPadding, 0);

			smartBattery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					smartBattery.setPadding(leftPadding, topPadding, rightPadding, 0);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("pref_smart_battery", isChecked);
					edit.commit();
				}
			});
			//Here comes the code for Flight mode
				
			final FrogToggleButton flightMode = (FrogToggleButton)findViewById(R.id.flight_mode_button);
			flightMode.setChecked(preferences.getBoolean("pref_sleeptracking_flight_mode", false));
			flightMode.setPadding(leftPadding, topPadding, rightPadding, 0);

			flightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					flightMode.setPadding(leftPadding, topPadding, rightPadding, 0);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putBoolean("pref_sleeptracking_flight_mode", isChecked);
					edit.commit();
				}
			});
			//Here comes the code for Message Sounds
				
			final FrogToggleButton messageSound = (FrogToggleButton)findViewById(R.id.message_sounds_button);
			messageSound.setChecked(preferences.getBoolean("pref_sleeptracking_disable_msg_vol", false));
			messageSound.setPadding(leftPadding, topPadding, rightPadding, 0);			

			messageSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					messageSound.setPadding(leftPadding, topPadding, rightPadding, 0);							
					
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("pref_sleeptracking_disable_msg_vol", isChecked);
					editor.commit();
					
				}
			});	
			//Here comes the code for disabling all sounds
				
			final FrogToggleButton allSounds = (FrogToggleButton)findViewById(R.id.all_sounds_button);
			allSounds.setChecked(preferences.getBoolean("pref_sleeptracking_disable_all_sound", false));
			allSounds.setPadding(leftPadding, topPadding, rightPadding, 0);			

			allSounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					allSounds.setPadding(leftPadding, topPadding, rightPadding, 0);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("pref_sleeptracking_disable_all_sound", isChecked);
					editor.commit();
					
					// Checking the message toggle runs its own listener, which saves
					// pref_sleeptracking_disable_msg_vol as true. Turning all sounds off leaves
					// the message toggle as it is.
					if(isChecked) {
						messageSound.setChecked(true);
					}
				}
			});
	}

}
