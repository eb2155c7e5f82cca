/*
 * Holds one alarm's time, enabled flag and weekdays in memory, read from and written to the
 * database as 1/0 columns. Each flag has an int getter and setter for storage and a boolean getter
 * and setter for the screens, all backed by the same boolean field. The hour is always stored as
 * 0-23, and only getHour and getHourString convert it when the setting is switched to 12-hour
 * display. hasAlarm depends on id, enabled and currentDay all being set, so a fresh object must be
 * filled before it reports an alarm.
 */
package com.brasato.froggysnooze.database;

/**
 * One row of alarm_setting. The hour is kept as 0-23; getHour() gives 1-12 once the setting is
 * put into 12-hour format. Days and enabled are 1/0 as stored, with boolean forms beside them.
 */
public class AlarmSetting {

	private long id;
	private int hour;
	private int minute;
	private long timeLong;
	private boolean enabled;
	private boolean monday;
	private boolean tuesday;
	private boolean wednesday;
	private boolean thursday;
	private boolean friday;
	private boolean saturday;
	private boolean sunday;
	// a Calendar.DAY_OF_WEEK, set by SqlTools.fetchNextAlarm for the day the alarm was found on
	private int currentDay;
	/**
	 * Defaults to 24-hour display, so getHour returns the stored hour until
	 * setIs24HourFormat(false) is called.
	 */
	private boolean is24HourFormat;

	/**
	 * An id and currentDay of -1 mark an object not yet stored and not yet placed on a day, so
	 * hasAlarm is false for a fresh instance.
	 */
	public AlarmSetting() {
		this.id = -1;
		this.currentDay = -1;
		this.is24HourFormat = true;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	/**
	 * True only for a setting found by fetchNextAlarm: stored, enabled and given a day.
	 */
	public boolean hasAlarm() {
		// id > 0 rules out both the -1 default and 0, and currentDay > 0 rules out the -1 default.
		return id > 0 && enabled && currentDay > 0;
	}

	public int getHour() {
		if (is24HourFormat) {
			return hour;
		}
		// Maps 0-23 to 1-12: hour 0 gives 0 and so 12, hour 13 gives 1, hour 12 gives 0 and so 12.
		int h = hour % 12;
		return h == 0 ? 12 : h;
	}

	public int getHour24HourFormat() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public String getHourString() {
		// Pads through twoDigits: in 12-hour form hour 21 gives 9 and then "09"; in 24-hour form
		// it gives "21".
		return twoDigits(getHour());
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public String getMinuteString() {
		return twoDigits(minute);
	}

	public boolean isAm() {
		// Reads the stored 0-23 hour, so the result does not depend on the display format.
		return hour < 12;
	}

	public boolean isPm() {
		return hour >= 12;
	}

	public void setIs24HourFormat(boolean is24HourFormat) {
		this.is24HourFormat = is24HourFormat;
	}

	public void setTimeLong(long timeLong) {
		this.timeLong = timeLong;
	}

	public int getCurrentDay() {
		return currentDay;
	}

	public void setCurrentDay(int currentDay) {
		this.currentDay = currentDay;
	}

	public int getEnabled() {
		// The 1/0 form for writing the column; isEnabled gives the same flag as a boolean.
		return enabled ? 1 : 0;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(int enabled) {
		// Only 1 counts as enabled; 0 and any other stored value read as false. Every int day
		// setter below follows the same rule.
		this.enabled = enabled == 1;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public int getMonday() {
		return monday ? 1 : 0;
	}

	public boolean isMonday() {
		return monday;
	}

	public void setMonday(int monday) {
		this.monday = monday == 1;
	}

	public void setMonday(boolean monday) {
		this.monday = monday;
	}

	public int getTuesday() {
		return tuesday ? 1 : 0;
	}

	public boolean isTuesday() {
		return tuesday;
	}

	public void setTuesday(int tuesday) {
		this.tuesday = tuesday == 1;
	}

	public void setTuesday(boolean tuesday) {
		this.tuesday = tuesday;
	}

	public int getWednesday() {
		return wednesday ? 1 : 0;
	}

	public boolean isWednesday() {
		return wednesday;
	}

	public void setWednesday(int wednesday) {
		this.wednesday = wednesday == 1;
	}

	public void setWednesday(boolean wednesday) {
		this.wednesday = wednesday;
	}

	public int getThursday() {
		return thursday ? 1 : 0;
	}

	public boolean isThursday() {
		return thursday;
	}

	public void setThursday(int thursday) {
		this.thursday = thursday == 1;
	}

	public void setThursday(boolean thursday) {
		this.thursday = thursday;
	}

	public int getFriday() {
		return friday ? 1 : 0;
	}

	public boolean isFriday() {
		return friday;
	}

	public void setFriday(int friday) {
		this.friday = friday == 1;
	}

	public void setFriday(boolean friday) {
		this.friday = friday;
	}

	public int getSaturday() {
		return saturday ? 1 : 0;
	}

	public boolean isSaturday() {
		return saturday;
	}

	public void setSaturday(int saturday) {
		this.saturday = saturday == 1;
	}

	public void setSaturday(boolean saturday) {
		this.saturday = saturday;
	}

	public int getSunday() {
		return sunday ? 1 : 0;
	}

	public boolean isSunday() {
		return sunday;
	}

	public void setSunday(int sunday) {
		this.sunday = sunday == 1;
	}

	public void setSunday(boolean sunday) {
		this.sunday = sunday;
	}

	private static String twoDigits(int value) {
		// Adds a leading zero below 10, so 5 gives "05", while 10 and above are returned
		// unchanged.
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
