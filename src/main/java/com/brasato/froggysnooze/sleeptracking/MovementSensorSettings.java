/*
 * Lets the user tune the accelerometer update interval while watching the live movement chart
 * inherited from the base screen. Settings load from preferences in init, after initChart, so the
 * fields hold stored values by the time onResume starts the sensor. The sensor runs only between
 * onResume and onPause, and a finished slider drag saves the interval and restarts the sensor so
 * the new value applies.
 */
package com.brasato.froggysnooze.sleeptracking;

import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.SeekBar;

import com.telmero.media.SoundManager;
import com.brasato.froggysnooze.R;

public class MovementSensorSettings  extends BaseMovementSensor {
	private static final String TAG = "XMOVEMENT_SENSOR";
	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	private int filter = 0;
	private int updateInterval = 0;
	/**
	 * No control here changes sensitivity; it only comes from preferences or these defaults.
	 */
	private float sensitivity = 0.1F;
	
	private SharedPreferences preferences;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_movement_sensor_settings);
		preferences = getSharedPreferences ("froggysnooze_preference", MODE_PRIVATE);
		initChart();
		init();
	}
	
    @Override
    protected void onResume() {
    	super.onResume();
        startSensor(sensorDelay, filter, updateInterval, sensitivity);
    }
	
	@Override
    protected void onPause() {
		stopSensor();
    	super.onPause();
    }
	
	private void init() {
		initActionBar(false, false);
		
		sensorDelay = preferences.getInt("pref_accelerometer_delay", SensorManager.SENSOR_DELAY_GAME);
		filter = preferences.getInt("pref_accelerometer_filter", 0);
		updateInterval = preferences.getInt("pref_accelerometer_update_interval", 0);
		sensitivity = preferences.getFloat("pref_accelerometer_sensitivity", 0.1F);

		SeekBar speed = (SeekBar) findViewById(R.id.seekbar_speed);
		// The slider works in steps of 10, e.g. a stored interval of 250 shows as progress 25.
		speed.setProgress(updateInterval/10);
		speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
        	public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
				SoundManager.getInstance().playSound("wheel");
				// Only updates the field while dragging; nothing is saved or restarted until the
				// drag ends.
				updateInterval = progress*10;
				Log.d(TAG, "speed="+updateInterval);
			}

		    @Override
		    public void onStartTrackingTouch(SeekBar seekBar) {

		    }

		    @Override
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	SharedPreferences.Editor edit = preferences.edit();
		    	edit.putInt("pref_accelerometer_update_interval", updateInterval);
		    	// Filter and delay are saved as fixed values here, not taken from the fields.
		    	edit.putInt("pref_accelerometer_filter", 0);
		    	edit.putInt("pref_accelerometer_delay", SensorManager.SENSOR_DELAY_GAME);
		    	edit.commit();
		    	Log.d(TAG, "onStopTrackingTouch speed="+updateInterval);
		    	restartSensor();
		    }
		 });
	}    
	
	private void restartSensor() {
		// Stopping first is required because startSensor does nothing while the manager is still
		// listening.
		stopSensor();
    	Log.d(TAG, "filter="+filter);
        startSensor(sensorDelay, filter, updateInterval, sensitivity);
	}
	
	
	
	private void useDefaults() {
		// Resets the fields, stores the same values in preferences, then restarts the sensor so
		// they apply at once.
		sensorDelay = SensorManager.SENSOR_DELAY_GAME;
		filter = 0;
		updateInterval = 0;
		sensitivity = 0.1F;
		
		SharedPreferences.Editor edit = preferences.edit();
		edit.putInt("pref_accelerometer_delay", sensorDelay);
		edit.putInt("pref_accelerometer_filter", filter);
		edit.putInt("pref_accelerometer_update_interval", updateInterval);
		edit.putFloat("pref_accelerometer_sensitivity", sensitivity);
    	edit.commit();
    	stopSensor();
        startSensor(sensorDelay, filter, updateInterval, sensitivity);
	}
}
