/*
 * Decides from a stream of speed readings when an early alarm may fire. The constructor turns
 * early mode on only when the per-alarm minutes preference is set and that window still fits
 * before the alarm. Callers feed readings through increment. The first ten build a baseline, and
 * each later reading at least 0.2 above it counts as a hit. canFireAlarm becomes true once the
 * hits reach fireCount, and reset starts calibration over.
 */
package com.brasato.froggysnooze.utils;

import android.util.Log;

import com.telmero.tools.FrogPreferenceManager;

import java.util.ArrayList;

public class SmartAlarm{
	private static final String TAG = "ALARM_SERVICE";
	/**
	 * disableCalibration lowers it to 3 for this instance only, and reset restores 5.
	 */
	private int fireCount = 5;

	private boolean isEarlyAlarm = false;
	private long milliseconds;
	private long alarmTime = 0;
	private int counter = 0;
	private boolean isCalibrated = false;
	private float calibrationValue = 0;
	
	private ArrayList<Float> calibrateList = new ArrayList<Float>(10);
	
	public SmartAlarm(long alarmId, long alarmTime){
		this.alarmTime = alarmTime;
		int earlyAlarmTime = FrogPreferenceManager.getInt(alarmId, "pref_smart_alarm_time", 0);
		Log.d(TAG, "Smart Alarm is Enabled earlyAlarmTime=" + earlyAlarmTime + " alarmTime=" + alarmTime);
		
		// Example: a preference of 30 gives 1,800,000 ms. With the alarm 2 hours away the window
		// fits and early mode turns on; with the alarm 20 minutes away it stays off.
		if (earlyAlarmTime > 0 && (alarmTime > 0 && alarmTime > System.currentTimeMillis())){
			milliseconds = earlyAlarmTime * 60 * 1000;
			if ( (System.currentTimeMillis() + milliseconds) < alarmTime){
				isEarlyAlarm = true;
			}
		}
	}
	
	public boolean isSmartAlarm(){
		return isEarlyAlarm;
	}
	
	public boolean isEarlyAlarmPeriod(){
		// When the preference was 0, milliseconds keeps its default of 0, so this becomes true
		// only at or after alarmTime.
		if ((System.currentTimeMillis() + this.milliseconds) >= this.alarmTime)
			return true;
		return false;
	}
	
	public boolean canFireAlarm(){
		return isCalibrated && counter >= fireCount;
	}
	
	public void disableCalibration(){
			isCalibrated = true;
			// With this fixed baseline, a reading of 0.16 or more counts as a hit, since 0.16 -
			// (-0.04) = 0.2.
			calibrationValue =  -0.04f;
			fireCount = 3;
	}
	
	public void increment(float speed){
		if (!isCalibrated){
			calibrate(speed);
		}else{
			float difference = speed - calibrationValue;
			Log.d(TAG, "increment speed=" + speed + " diff=" + difference + " calibrationValue=" + calibrationValue);
			if (difference >= .2f){
				Log.d(TAG, "**FIRED**");
				++counter;
			}
		}
	}
	
	// Averages the first ten readings into the baseline value
	private void calibrate(float speed){
		calibrateList.add(speed);
		Log.d(TAG, "Average Value incrementing=" + speed);
		
		if (calibrateList.size() >= 10){
			isCalibrated = true;
			float value = 0;
			for (int i = 0; i < calibrateList.size(); i++){
				value = value + calibrateList.get(i);
			}
			
			calibrationValue = value / calibrateList.size();
			Log.d(TAG, "**** Average Value is=" + calibrationValue);
		}
	}
	
	public void reset(){
		counter = 0;
		fireCount = 5;
		isCalibrated = false;
		// Until ten new readings replace it, calibrationValue keeps its old value, though it goes
		// unused while isCalibrated is false. isEarlyAlarm is left unchanged.
		calibrateList = new ArrayList<Float>();
	}
	
	public void disable(){
		isEarlyAlarm = false;
	}
}
