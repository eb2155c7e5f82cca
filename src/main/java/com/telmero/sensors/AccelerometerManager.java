/*
 * Filters accelerometer events into smoothed readings, shake reports and a movement measure, and
 * hands all three to a single listener. startListening resets the state and registers, then every
 * sensor event updates current, may report a shake, and may report speed, measured against the
 * rest position. calibrate moves the rest position to the current reading. The state lives in
 * fields shared by these calls, so it belongs to one listener at a time.
 */
package com.telmero.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer and reports movement and shakes to one AccelerometerListener.
 */
public class AccelerometerManager {

	/**
	 * A reading of this many g or more counts as a shake, at most one every SHAKE_INTERVAL ms.
	 */
	private static final float SHAKE_THRESHOLD = 2.0f;
	/**
	 * In milliseconds, compared with event timestamps after they are converted from nanoseconds.
	 */
	private static final long SHAKE_INTERVAL = 500;

	private SensorManager sensorManager;
	private Sensor sensor;
	private AccelerometerListener listener;
	/**
	 * True only while the sensor listener is registered, so stopListening knows whether to
	 * unregister.
	 */
	private boolean listening = false;

	private int sensorDelay;
	private int filter;
	private int updateInterval;
	private float sensitivity;

	/**
	 * The smoothed reading and the rest position, both x, y and z in m/s^2; both stay null until
	 * the first event arrives.
	 */
	private float[] current;
	private float[] rest;
	/**
	 * -1 means nothing has been reported yet, so the first qualifying event always reports.
	 */
	private long lastSpeedTime = -1;
	private long lastShakeTime = -1;

	/**
	 * @param sensorDelay a SensorManager.SENSOR_DELAY_* rate
	 * @param filter readings are smoothed over filter + 1 events, 0 takes them as they come
	 * @param updateInterval least milliseconds between onSpeed reports, 0 reports every event
	 * @param sensitivity movement below this (m/s^2) is reported as 0
	 */
	public AccelerometerManager(Context context, int sensorDelay, int filter, int updateInterval, float sensitivity) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager != null) {
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		}
		this.sensorDelay = sensorDelay;
		// Negative values are clamped to 0, so the smoothing divisor filter + 1 is never below 1.
		this.filter = Math.max(0, filter);
		this.updateInterval = updateInterval;
		this.sensitivity = sensitivity;
	}

	public boolean isSupported() {
		return sensor != null;
	}

	public boolean isListening() {
		return listening;
	}

	public void startListening(AccelerometerListener accelerometerListener) {
		if (!isSupported()) {
			return;
		}
		// Unregisters any earlier registration first, so a second start does not register the same
		// listener twice.
		stopListening();
		listener = accelerometerListener;
		// Clearing current and rest makes the next event seed both, so old readings don't leak
		// into the new session.
		current = null;
		rest = null;
		lastSpeedTime = -1;
		lastShakeTime = -1;
		// Records whether registration succeeded; if it fails, no events arrive and isListening
		// stays false.
		listening = sensorManager.registerListener(sensorEventListener, sensor, sensorDelay);
	}

	public void stopListening() {
		if (listening) {
			sensorManager.unregisterListener(sensorEventListener);
		}
		listening = false;
	}

	/**
	 * Takes the current position as the rest position, so onSpeed counts from here.
	 */
	public void calibrate() {
		// Before the first reading there is nothing to copy, so rest stays as it was, but the
		// listener is still told.
		if (current != null) {
			rest = current.clone();
		}
		if (listener != null) {
			listener.calibrate();
		}
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Events that come without a listener, or with fewer than three values, are dropped
			// before any state changes.
			if (listener == null || event.values == null || event.values.length < 3) {
				return;
			}
			// The first event seeds both current and rest with the same values, so the first speed
			// it reports is 0.
			if (current == null) {
				current = new float[] { event.values[0], event.values[1], event.values[2] };
				rest = current.clone();
			} else {
				for (int i = 0; i < 3; i++) {
					// Moves each axis a fraction 1 / (filter + 1) toward the new value: with
					// filter 3 and current 0, a reading of 8 gives 2.
					current[i] += (event.values[i] - current[i]) / (filter + 1);
				}
			}
			// Sensor timestamps are in nanoseconds; dividing by 1,000,000 gives milliseconds to
			// compare with the intervals.
			long now = event.timestamp / 1000000L;
			listener.onAccelerationChanged(current[0], current[1], current[2]);

			// Uses the raw event values, not the smoothed ones, so a short jolt is not averaged
			// away; lying still gives about 1 g.
			float force = length(event.values[0], event.values[1], event.values[2]) / SensorManager.GRAVITY_EARTH;
			// now < lastShakeTime lets a timestamp that went backwards report again instead of
			// blocking until time catches up.
			if (force >= SHAKE_THRESHOLD && (lastShakeTime < 0 || now < lastShakeTime || now - lastShakeTime >= SHAKE_INTERVAL)) {
				lastShakeTime = now;
				listener.onShake(force);
			}

			// An updateInterval of 0 lets every event through, because now - lastSpeedTime >= 0
			// always holds once time moves forward.
			if (lastSpeedTime < 0 || now < lastSpeedTime || now - lastSpeedTime >= updateInterval) {
				lastSpeedTime = now;
				// The distance between the smoothed reading and the rest position, not a velocity:
				// a tilt that changes the gravity components counts as well.
				float speed = length(current[0] - rest[0], current[1] - rest[1], current[2] - rest[2]);
				listener.onSpeed(speed < sensitivity ? 0f : speed);
			}
		}
	};

	private static float length(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}
}
