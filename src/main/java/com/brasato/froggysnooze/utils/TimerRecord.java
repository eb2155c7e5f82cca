/*
 * Holds a time typed one digit at a time into four slots: hour tens, hour ones, minute tens and
 * minute ones. -1 marks an empty slot, and step counts the digits entered. addTime fills the first
 * empty slot and backspaceTime empties the last filled one, so input behaves like a keypad, and
 * getTimeInMinute turns the digits into minutes. A separate alarmTime offset in minutes wraps when
 * adjusted and is split into two display digits.
 */
package com.brasato.froggysnooze.utils;

import android.util.Log;

public class TimerRecord {
	private int timer_hour = -1;
	private int timer_hour2 = -1;
	private int timer_minute = -1;
	private int timer_minute2 = -1;
	private int step = 0;
	private int alarmTime = -1;

	public void setStep(int step){
		this.step = step;
	}
	
	public int getStep(){
		return step;
	}
	
	public void addTime(int time){
		// Once all four slots hold a digit, further calls change no slot and step is not
		// incremented.
		if (timer_hour < 0){
			timer_hour = time;
			step++;
		}else if (timer_hour2 < 0){
			timer_hour2 = time;
			step++;
		}else if (timer_minute < 0){
			timer_minute = time;
			step++;
		}else if (timer_minute2 < 0){
			timer_minute2 = time;
			step++;
		}
		
		Log.d("ADD_ALARM", "time=" + time + " timer_hour=" + timer_hour + " timer_hour2=" + timer_hour2);
	}
	
	public void backspaceTime(){
		if (timer_minute2 > -1){
			timer_minute2 = -1;
		}else if (timer_minute > -1){
			timer_minute = -1;
		}else if (timer_hour2 > -1){
			timer_hour2 = -1;
		}else if (timer_hour > -1){
			timer_hour = -1;
		}
		
		// step falls whenever it is above 0, even if no slot was filled, so values from setStep
		// can diverge from the slot contents.
		if (step > 0)
			step--;
		
		Log.d("TIMERECORD STEP", String.valueOf(step));
	}
	
	public void setHour(int hour){
		// Splits the value into two digits: 7 gives 0 and 7, and 14 gives 1 and 4. Only the first
		// two characters are read.
		if (hour < 10){
			timer_hour = 0;
			timer_hour2 = hour;
		}else{
			String t = String.valueOf(hour);
			timer_hour = Integer.parseInt(t.substring(0, 1));
			timer_hour2 = Integer.parseInt(t.substring(1, 2));
		}
	}
	
	public void setMinute(int minute){
		if (minute < 10){
			timer_minute = 0;
			timer_minute2 = minute;
		}else{
			String t = String.valueOf(minute);
			timer_minute = Integer.parseInt(t.substring(0, 1));
			timer_minute2 = Integer.parseInt(t.substring(1, 2));
		}
	}
	
	public int getTimerHour(){
		return timer_hour < 0 ? -1 : timer_hour;
	}
	
	public void setTimerHour(int timer_hour){
		this.timer_hour = timer_hour;
	}
	
	public int getTimerHour2(){
		return timer_hour2 < 0 ? -1 : timer_hour2;
	}
	
	public void setTimerHour2(int timer_hour2){
		this.timer_hour2 = timer_hour2;
	}
	
	public int getTimerMinute(){
		return timer_minute < 0 ? -1 : timer_minute;
	}
	
	public void setTimerMinute(int timer_minute){
		this.timer_minute = timer_minute;
	}
	
	public int getTimerMinute2(){
		return timer_minute2 < 0 ? -1 : timer_minute2;
	}
	
	public void setTimerMinute2(int timer_minute2){
		this.timer_minute2 = timer_minute2;
	}
	
	public void adjustAlarmBy(int value){
		// Wraps within the minute range: 50 plus 15 gives 5, and 10 minus 20 gives 50. A sum of
		// exactly 60 stays 60.
		if (alarmTime + value > 60)
			alarmTime = ((alarmTime + value) - 60);
		else if (alarmTime + value < 0)
			alarmTime = (alarmTime + value + 60);
		else
			alarmTime = alarmTime + value;
	}
	
	public void incrementAlarm(){
		if (alarmTime < 61){
			alarmTime++;
		}
	}
	
	public void decrementAlarm(){
		if (alarmTime > -1){
			alarmTime--;
		}
	}
	
	public int getAlarmTime(){
		return alarmTime;
	}
	
	public int getSetAlarmTime(){
		// This is the entered minutes minus the offset: digits 0,7,3,0 make 450 minutes, and an
		// alarmTime of 15 gives 435.
		return getTimeInMinute() - alarmTime;
	}
	
	public String getAlarmTimeLeft(){
		String s;
		// Gives the tens digit as text: 45 gives "4", 7 gives "0", and 0 or less gives "0".
		if (alarmTime < 1){
			s = "0";
		}else{
			String t = String.valueOf(alarmTime);
			if (t.length() > 1)
				s = t.substring(0, 1);
			else
				s = "0";
		}
		return s;
	}
	
	public String getAlarmTimeRight(){
		String t;
		// Gives the ones digit as text: 45 gives "5", 7 gives "7", and 0 or less gives "0".
		if (alarmTime < 1){
			t = "0";
		}else{
			t = String.valueOf(alarmTime);
			if (t.length() > 1)
				t = t.substring(1, 2);
		}
		return t;
	}
	
	public void setAlarmTime(int alarmTime){
		this.alarmTime = alarmTime;
	}
	
	public void reset(){
		timer_hour = -1;
		timer_hour2 = -1;
		timer_minute = -1;
		timer_minute2 = -1;
		step = 0;
	}

	public int getDisplayCount(){
		int count = 0;
		// Counts filled slots without consulting step, so it also reflects values set through the
		// setters.
		if (timer_minute2 > -1)
			count++;
		if (timer_minute > -1)
			count++;
		if (timer_hour > -1)
			count++;
		if (timer_hour2 > -1)
			count++;
		
		return count;
	}
	
	public int getTimeInMinute(){
		int time = 0;
		
		// Each filled slot adds its place value (hour tens 600, hour ones 60, minute tens 10,
		// minute ones 1), and empty slots add nothing. After typing only 1 and 2 the total is
		// 1*600 + 2*60 = 720.
		if (timer_hour2 > -1)
			time = timer_hour2 * 60;
		
		if (timer_hour > -1)
			time = time + (timer_hour * 600);
		
		if (timer_minute > -1)
			time = time + (timer_minute * 10);
		
		if (timer_minute2 > -1)
			time = time + timer_minute2;
		
		Log.d("ADD_ALARM", "getting time=" + time + " timer_hour=" + timer_hour + " timer_hour2=" + timer_hour2);

		return time;
	}
	
	public int getMinutes(){
		// Unlike getTimeInMinute, this reads the slots without checking for -1, so it assumes both
		// are filled: minute digits 3 and 0 give 30.
		int t =  (timer_minute * 10);
		return (timer_minute2 + t);
	}
	
	public int getHours(){
		int t =  (timer_hour * 10);
		return (timer_hour2 + t);
	}
	
	public int getTimeInSeconds(){
		return getTimeInMinute() * 60;
	}
}
