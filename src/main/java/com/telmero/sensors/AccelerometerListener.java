package com.telmero.sensors;

/**
 * Receives the readings of an AccelerometerManager.
 */
public interface AccelerometerListener {

	/**
	 * Every (filtered) reading, in m/s^2.
	 */
	public void onAccelerationChanged(float x, float y, float z);

	/**
	 * The phone was shaken; force is the reading's size in g.
	 */
	public void onShake(float force);

	/**
	 * Movement since the last calibration, in m/s^2; 0 while the phone lies still.
	 */
	public void onSpeed(float speed);

	/**
	 * The manager took the current position as its new rest position.
	 */
	public void calibrate();
}
