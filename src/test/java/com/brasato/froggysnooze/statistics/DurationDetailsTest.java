package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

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
}
