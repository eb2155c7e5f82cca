package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.styles.Series;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SleepEntryOverviewTest {

	@Test
	public void weeklyBarsWithRatingAndFeelingOnTheirCheckboxes() {
		Calendar week = Nights.weekStart();
		Nights.add(week, 0, 7.5, 3, 3);
		Nights.add(week, 2, 6, 2, 1);
		Nights.add(week, 4, 8, 5, 2);

		SleepEntryOverview a = Robolectric.setupActivity(SleepEntryOverview.class);
		TChart chart = Nights.chart(a);
		assertEquals("0:7.5 1:0 2:6 3:0 4:8 5:0 6:0", Nights.points(chart.getSeries().getSeries(0)));
		assertEquals(new SimpleDateFormat("EEE\ndd").format(week.getTime()), chart.getSeries().getSeries(2).getLabel(0));
		assertFalse(chart.getSeries().getSeries(3).getVisible());

		a.findViewById(R.id.show_rating).performClick();
		Series rating = chart.getSeries().getSeries(3);
		assertTrue(rating.getVisible());
		assertEquals("0:3 1:0 2:2 3:0 4:5 5:0 6:0", Nights.points(rating));

		a.findViewById(R.id.show_feeling).performClick();
		Series feeling = chart.getSeries().getSeries(1);
		assertTrue(feeling.getVisible());
		assertEquals("0:-1 2:-1 4:-1", Nights.points(feeling));
		assertEquals(Color.GREEN.getRGB(), feeling.getPointColor(0).getRGB());
		assertEquals(Color.fromCode("#cc0000").getRGB(), feeling.getPointColor(1).getRGB());
	}
}
