package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;
import com.telmero.ui.DateSlider.SliderContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DurationDetailsTest {

	@Test
	public void idealRecordedAndRealSleepPerDayAnd3D() {
		RuntimeEnvironment.getApplication().getSharedPreferences("froggysnooze_preference", 0).edit()
				.putFloat("pref_sleeptracking_ideal_time", 7.5f).commit();
		Calendar week = Nights.weekStart();
		Nights.add(week, 2, 6, 2, 1);
		Nights.add(week, 4, 8, 5, 2);
		Nights.add(week, 0, 7.5, 3, 3);
		// three rows above the deep-sleep level: 15 minutes awake
		Nights.move(Nights.start(week, 0), 1, 1, 1, 4, 4, 4, 1, 1, 1, 1, 1, 1);
		DurationDetails a = Robolectric.setupActivity(DurationDetails.class);

		a.findViewById(R.id.chart_3d).performClick();
		TChart chart = Nights.chart(a);
		assertTrue(chart.getAspect().getView3D());
		// days without a night take the ideal time of the preferences
		assertEquals("0:8 1:7.5 2:8 3:7.5 4:8 5:7.5 6:7.5", Nights.points(chart.getSeries().getSeries(0)));
		assertEquals("0:7.5 2:6 4:8", Nights.points(chart.getSeries().getSeries(1)));
		assertEquals("0:7.25 2:6 4:8", Nights.points(chart.getSeries().getSeries(2)));
	}

	@Test
	public void afterARotationTheSliderStillReachesTheCurrentWeek() {
		DurationDetails a = Robolectric.setupActivity(DurationDetails.class);
		assertEquals(Nights.chart(a).getHeader().getText(), SleepOverviewMonthlyTest.backRotateAndForward(a));
	}

	@Test
	public void aLateDecemberDayOfWeekOneKeepsItsYear() {
		DurationDetails a = Robolectric.setupActivity(DurationDetails.class);
		SliderContainer.OnTimeChangeListener slider = ReflectionHelpers.getField(a.findViewById(R.id.dateSliderContainer), "listener");
		// Tuesday 30 Dec 2025 is in week 1 of 2026 in the US
		slider.onTimeChange(new GregorianCalendar(2025, Calendar.DECEMBER, 30));
		assertEquals("29 Dec 2025 - 04 Jan 2026", Nights.chart(a).getHeader().getText());
	}

	@Test
	public void opensOnTheWeekOfTodayWhenTheLocaleWeekStartsToday() {
		TimeZone zone = TimeZone.getDefault();
		Locale locale = Locale.getDefault();
		try {
			Nights.weekStartingToday();
			Nights.add(Calendar.getInstance(), 0, 7, 3, 2);
			TChart chart = Nights.chart(Robolectric.setupActivity(DurationDetails.class));
			assertEquals(1, chart.getSeries().getSeries(1).getCount());
		} finally {
			TimeZone.setDefault(zone);
			Locale.setDefault(locale);
		}
	}
}
