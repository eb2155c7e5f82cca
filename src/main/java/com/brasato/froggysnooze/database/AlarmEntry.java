/*
 * Holds one sleep record: start and end times in epoch milliseconds, plus rating, feeling, notes,
 * a skipped flag and the ideal sleep length in hours. It derives durations, the deficit against
 * the ideal, and text for both. The text methods treat a duration in milliseconds as a moment
 * after the epoch and format it in GMT+0, so the hour and minute fields read as the length.
 */
package com.brasato.froggysnooze.database;

import android.text.format.DateUtils;

import com.telmero.tools.DateTools;
import com.telmero.tools.NumberTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class AlarmEntry {

	private long id;
	private long startTimestamp;
	private long endTimestamp;
	private int rating;
	private int feeling;
	private String notes;
	private int skipped;
	private double idealSleepTime;

	/**
	 * -1 marks a value not yet set; notes start empty and the ideal sleep time starts at zero.
	 */
	public AlarmEntry() {
		this.id = -1;
		this.startTimestamp = -1;
		this.endTimestamp = -1;
		this.rating = -1;
		this.feeling = -1;
		this.notes = "";
		this.skipped = -1;
		this.idealSleepTime = 0d;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStartTimestamp() {
		return startTimestamp;
	}

	public void setStartTimestamp(long startTimestamp) {
		this.startTimestamp = startTimestamp;
	}

	public long getEndTimestamp() {
		return endTimestamp;
	}

	public void setEndTimestamp(long endTimestamp) {
		this.endTimestamp = endTimestamp;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getFeeling() {
		return feeling;
	}

	public void setFeeling(int feeling) {
		this.feeling = feeling;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(final String notes) {
		this.notes = notes;
	}

	public int getSkipped() {
		return skipped;
	}

	public void setSkipped(final int skipped) {
		this.skipped = skipped;
	}

	public boolean hasNotes() {
		// Notes start as an empty string, so this is false until notes are set.
		return notes.length() > 0;
	}

	public double getIdealSleepTime() {
		return idealSleepTime;
	}

	public void setIdealSleepTime(final double idealSleepTime) {
		this.idealSleepTime = idealSleepTime;
	}

	public double getSleepTimeInHours() {
		// Unset records, with both times at -1, also give 0 here.
		if (endTimestamp <= startTimestamp) {
			return 0;
		}
		// Seconds are dropped before rounding: 28,500,000 ms gives 475 mins, 7.9166 hours,
		// returned as 7.92.
		long mins = (endTimestamp - startTimestamp) / 1000 / 60;
		return NumberTools.round(mins / 60d, 2);
	}

	public long getDurationInSeconds() {
		// This has no guard, so the result is negative when the end is before the start.
		return (endTimestamp - startTimestamp) / 1000;
	}

	/**
	 * Gets in form 'H hour m min' e.g. 7 hour 55 mins
	 */
	public String getSleepDurationString() {
		long time = getEndTimestamp() - getStartTimestamp();

		// print date with only hours and mins and no timezone
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		// For example, 28,500,000 ms formats as "7 hour  55 mins".
		cal.setTimeInMillis(DateTools.toNearestWholeMinute(time));
		DateFormat df;

		if (time < DateUtils.MINUTE_IN_MILLIS) {
			return "< 1 min";
		} else if (time < DateUtils.HOUR_IN_MILLIS) {
			df = new SimpleDateFormat("m' mins'");
		} else {
			df = new SimpleDateFormat("H' hour  'm' mins'");
		}
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return df.format(cal.getTime());
	}

	public double getSleepDeficit() {
		return getSleepTimeInHours() - idealSleepTime;
	}

	/**
	 * Gets in form (+/-) 'H hour m min' e.g. + 7 hour 55 mins
	 */
	public String getSleepDeficitString() {
		long time = getEndTimestamp() - getStartTimestamp();

		// Hours are turned into milliseconds: 8.0 becomes 28,800,000.
		long idealSleepMilli = (long) (idealSleepTime * 60d * 60d * 1000d);

		// difference
		long difference = time - idealSleepMilli;
		int timeInSeconds = (int) difference / 1000;
		// For example, 7 h 55 m slept against an 8 h ideal gives a difference of -300,000 ms, -300
		// s and 0 hours, so the result is "- 5 mins".
		int hours = timeInSeconds / 3600;

		// print date with only hours and mins and no timezone
		Calendar cal = Calendar.getInstance(Locale.GERMANY);
		// The sign is shown through symbol, so only the magnitude is formatted.
		cal.setTimeInMillis(Math.abs(difference));

		// display + or - infront of number
		String symbol = "+";
		if (difference < 0)
			symbol = "-";

		DateFormat df;

		if (hours == 0) {
			df = new SimpleDateFormat("'" + symbol + " 'm' mins'");
		} else {
			df = new SimpleDateFormat("'" + symbol + " 'H' hour  'm' mins'");
		}
		df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return df.format(cal.getTime());
	}

	public int getStartMonth() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTimestamp);
		// Calendar months start at 0, so adding 1 gives 1 to 12, read in the device's default time
		// zone.
		return cal.get(Calendar.MONTH) + 1;
	}

	public int getStartDay() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTimestamp);
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	public int getStartDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(startTimestamp);
		// Calendar numbers the days from SUNDAY as 1 to SATURDAY as 7.
		return cal.get(Calendar.DAY_OF_WEEK);
	}

}
