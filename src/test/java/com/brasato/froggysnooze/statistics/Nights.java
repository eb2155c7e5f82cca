/*
 * Writes test data straight into the app's database and reads chart state back for the statistics
 * screen tests. Nights are alarm entries that start at 22:00 on a day counted from a given
 * calendar, and movement rows are timed from a night's start. The chart and points helpers turn
 * what a screen drew into short strings to compare. Each writer opens and closes its own
 * DBAdaptor, so calls can come in any order, before or after a screen is built.
 */
package com.brasato.froggysnooze.statistics;

import android.app.Activity;
import android.content.ContentValues;
import android.view.ViewGroup;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.steema.teechart.TChart;
import com.steema.teechart.styles.Series;
import com.telmero.ui.DateSlider.SliderContainer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Puts nights and movement into the app's database and reads charts back, for the screen tests. */
class Nights {

	/** Id of a new night that starts at 22:00 on the day of start (plus days) and lasts hours. */
	static long add(Calendar start, int days, double hours, int rating, int feeling) {
		AlarmEntry e = new AlarmEntry();
		e.setStartTimestamp(start(start, days));
		// Fractional hours work: 7.5 hours adds 27,000,000 ms to the 22:00 start, ending the night
		// at 5:30.
		e.setEndTimestamp(start(start, days) + (long) (hours * 3600000));
		e.setRating(rating);
		e.setFeeling(feeling);
		// Every night stores an ideal of 8 hours, whatever the preferences hold.
		e.setIdealSleepTime(8);
		e.setSkipped(0);
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		long id = SqlTools.insertAlarmEntry(db, e);
		db.close();
		return id;
	}

	static long start(Calendar start, int days) {
		// The calendar is cloned so the caller's one keeps its date for the next call.
		Calendar c = (Calendar) start.clone();
		c.add(Calendar.DAY_OF_YEAR, days);
		// The time of day is set after the day shift; for example, 2 days from a Monday afternoon
		// gives Wednesday 22:00:00.000.
		c.set(Calendar.HOUR_OF_DAY, 22);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** One movement row every 5 minutes from start + 5 min, with these speeds. */
	static void move(long start, double... speeds) {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		for (int i = 0; i < speeds.length; i++) {
			ContentValues v = new ContentValues();
			v.put("SPEED", speeds[i]);
			// i + 1 keeps the first row off the start itself: three speeds give rows at 22:05,
			// 22:10 and 22:15.
			v.put("TIMESTAMP_MILLI", start + (i + 1) * 300000L);
			db.insert("movement_data", v);
		}
		db.close();
	}

	static Calendar monthStart() {
		Calendar c = Calendar.getInstance();
		// Only the day changes; the time of day stays that of now.
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c;
	}

	/** The week the weekly screens open on: the Monday on or before today. */
	static Calendar weekStart() {
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (day + 5) % 7 is the number of days
		// back to Monday: Sunday 6, Monday 0, Wednesday 2; the time of day is kept.
		c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c;
	}

	/**
	 * The nights a weekly screen charts when one is stored for today, in a time zone where today is
	 * no Monday and a locale whose week starts today (say, a Sunday in the US).
	 */
	static int nightsShownWhenTheWeekStartsToday(Class<? extends Activity> screen) {
		// The defaults are saved here and put back in the finally block, so later tests run in the
		// usual zone and locale.
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-12"));
			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				// GMT-12 and GMT+14 are 26 hours apart, so a Monday in the first zone is Tuesday
				// or Wednesday in the second, never Monday.
				TimeZone.setDefault(TimeZone.getTimeZone("GMT+14"));
			}
			// The fw locale extension sets the first day of the week to today's three-letter name
			// in lower case, for example "en-US-u-fw-sun" on a Sunday.
			Locale.setDefault(Locale.forLanguageTag("en-US-u-fw-" + new SimpleDateFormat("EEE", Locale.US).format(new Date()).toLowerCase(Locale.US)));
			// The night is stored after the zone change, so its 22:00 start falls on today in that
			// zone.
			add(Calendar.getInstance(), 0, 7, 3, 2);
			// The screen is built only after both defaults are set, and the count is taken from
			// its second series.
			return chart(Robolectric.setupActivity(screen)).getSeries().getSeries(1).getCount();
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}

	/** The header of the week a screen shows once its date slider is moved to this day. */
	static String weekOf(Activity a, Calendar day) {
		// The slider container keeps its listener in a private field; calling it acts as if the
		// user had moved the slider to day.
		SliderContainer.OnTimeChangeListener slider = ReflectionHelpers.getField(a.findViewById(R.id.dateSliderContainer), "listener");
		slider.onTimeChange(day);
		return chart(a).getHeader().getText();
	}

	static TChart chart(Activity a) {
		// The chart is the first child of the detail layout.
		return (TChart) ((ViewGroup) a.findViewById(R.id.linearLayoutTchart_detail)).getChildAt(0);
	}

	/** "x:y" of every point, e.g. "2:7.5 4:8". */
	static String points(Series s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.getCount(); i++) {
			// Points are joined by one space with none leading, so an empty series gives an empty
			// string.
			sb.append(i > 0 ? " " : "").append(TChart.format(s.getXValues().getValue(i))).append(':')
					.append(TChart.format(s.getYValues().getValue(i)));
		}
		return sb.toString();
	}
}
