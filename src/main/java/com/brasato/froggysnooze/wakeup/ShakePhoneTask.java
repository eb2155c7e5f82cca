/*
 * Shake challenge: while the screen is in the foreground, an accelerometer listener counts shakes,
 * and the fifth shake ends the activity with SNOOZE false. onResume builds a fresh
 * AccelerometerManager and listener, and onPause stops listening, so the shake count restarts at
 * zero after each pause. When the manager reports no support, no listener is attached, leaving
 * only the snooze, Back and stop exits from the base class.
 */
package com.brasato.froggysnooze.wakeup;

import android.content.Intent;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.telmero.sensors.AccelerometerListener;
import com.telmero.sensors.AccelerometerManager;
import com.brasato.froggysnooze.R;

public class ShakePhoneTask extends AbstractWakeTask {
	private AccelerometerManager manager;
	private static final String TAG = "SHAKE_PHONE_TASK";

	/**
	 * @param savedInstanceState The state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wakeup_shake_phone);
		init();
	}
	
	/**
	 * Raises the resume event
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Start the accelerometer Sensor
		final int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
		final int filter = 0;
		final int updateInterval = 200;
		final float sensitivity = 0.1f;
		// Game-rate sensor delay, no filter, an update interval of 200 and a sensitivity of 0.1
		// are passed straight to the manager.
		startSensor(sensorDelay, filter, updateInterval, sensitivity);

	}	

	/**
	 * Raises the pause event
	 */
	@Override
	protected void onPause() {
		// Stop the accelerometer Sensor
		stopSensor();
		super.onPause();
	}

	/**
	 * Start the accelerometer sensor
	 * 
	 * @param sensorDelay The delay
	 * @param filter The filter
	 * @param updateInterval The update interval
	 * @param sensitivity The sensitivity
	 */
	protected void startSensor(int sensorDelay, int filter, int updateInterval, float sensitivity) {
		// An earlier manager is stopped before it is replaced, so two listeners never run at once.
		if ((manager != null) && (manager.isSupported())) {
			manager.stopListening();
		}

		Log.d(TAG, "starting sensitivity=" + sensitivity + " updateInterval="+updateInterval);
		// Start Sensor
		manager = new AccelerometerManager(this, sensorDelay, filter, updateInterval, sensitivity);

		// Start Listener
		final AccelerometerListen listener = new AccelerometerListen();
		if (manager.isSupported()) {
			manager.startListening(listener);
		}
	}

	/**
	 * Stop the accelerometer sensor
	 */
	protected void stopSensor() {
		// Stops only when a manager exists and is listening, so a pause before any start does
		// nothing.
		if ((manager != null) && (manager.isSupported()) && (manager.isListening())) {
			manager.stopListening();
		}
	}
	

	private class AccelerometerListen implements AccelerometerListener {

		private int counter = 0;
		
		@Override
		public void onShake(float force) {
			// The first shake changes the description text, and the manager is recalibrated before
			// each shake is counted.
			TextView desc = (TextView) findViewById(R.id.desc);
			desc.setText(getString(R.string.shake_desc2));
			manager.calibrate();
			counter++;
			Log.d(TAG, "onShake count=" + counter);
			if (counter >= 5) {
				final Intent intent = new Intent();
				intent.putExtra("SNOOZE", false);
				setResult(RESULT_OK, intent);
	    		finish();
			}
		}
		
		@Override
		public void onAccelerationChanged(float x, float y, float z) {
					
		}
		
		@Override
		public void onSpeed(float speed) {
					
		}

		@Override
		public void calibrate() {
					
		}
	}
}
