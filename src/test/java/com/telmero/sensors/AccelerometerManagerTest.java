/*
 * Checks AccelerometerManager against Robolectric's sensor manager shadow, with the test itself as
 * the listener that collects speeds and counts shakes. The manager reports no support until an
 * accelerometer sensor is added. It reports a speed only for readings far enough apart in time,
 * and reports 0 for changes below its sensitivity. Movement is measured from the last calibration.
 * Stopping unregisters it from the sensor manager.
 */
package com.telmero.sensors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerManagerTest implements AccelerometerListener {
	private final List<Float> speeds = new ArrayList<Float>();
	private int shakes;
	private Sensor sensor;
	private ShadowSensorManager sensors;

	public void onAccelerationChanged(float x, float y, float z) {}
	public void onShake(float force) { shakes++; }
	public void onSpeed(float speed) { speeds.add(speed); }
	public void calibrate() {}

	private void feed(long millis, float x, float y, float z) {
		// Sensor event timestamps are in nanoseconds, so milliseconds are multiplied by 1,000,000.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(new float[] { x, y, z }).setTimestamp(millis * 1000000L).build());
	}

	@Test
	public void reportsMovementSinceCalibrationAndShakes() {
		Context context = RuntimeEnvironment.getApplication();
		// Without an accelerometer added to the sensor manager, the manager reports no support.
		assertFalse(new AccelerometerManager(context, SensorManager.SENSOR_DELAY_GAME, 0, 100, 0.1f).isSupported());
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		sensors.addSensor(sensor);
		AccelerometerManager manager = new AccelerometerManager(context, SensorManager.SENSOR_DELAY_GAME, 0, 100, 0.1f);
		assertTrue(manager.isSupported());
		manager.startListening(this);
		assertTrue(manager.isListening());

		feed(0, 0, 0, 9.81f);
		feed(50, 3, 0, 9.81f); // inside the update interval
		feed(150, 0, 0.05f, 9.81f); // noise below the sensitivity
		feed(300, 3, 0, 9.81f);
		manager.calibrate();
		feed(450, 3, 0, 9.81f);
		// The four speeds come from the readings at 0, 150, 300 and 450 ms. The first gives 0, and
		// the 0.05 nudge is below the sensitivity and gives 0. The x of 3 gives 3, and after
		// calibrate the same x of 3 gives 0. The reading at 50 ms gives no speed.
		assertEquals("[0.0, 0.0, 3.0, 0.0]", speeds.toString());

		feed(600, 0, 0, 30);
		feed(700, 0, 0, 30);
		feed(1200, 0, 0, -30);
		// The reading at 700 ms repeats the one before it, and only two of the three strong
		// readings are counted as shakes.
		assertEquals(2, shakes);

		manager.stopListening();
		assertFalse(manager.isListening());
		// After stopping, no listener may stay registered with the sensor manager.
		assertTrue(sensors.getListeners().isEmpty());
	}
}
