/*
 * Checks the monthly sleep chart screen under Robolectric. Nights are stored through the Nights
 * helper and the activity is set up. The chart's series are then compared as "x:y" point strings
 * against expected values padded with zero days. The date slider is moved by synthetic touch drags
 * on the first child of the slider container, and a positive dx goes back one month. One test
 * fires a configuration change between drags, so the slider must still work after the screen sets
 * itself up again.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.brasato.froggysnooze.R;
import com.steema.teechart.TChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SleepOverviewMonthlyTest {

	/** Zero points from day 'from' (1-based) to the end of the month of c. */
	static String zeros(Calendar c, int from) {
		StringBuilder sb = new StringBuilder();
		// Point x values are zero-based, so day d becomes x = d - 1. For a 30-day month with from
		// = 6 this yields " 5:0 6:0 ... 29:0". Each point starts with a space, so the result can
		// be appended straight after an existing point string.
		for (int d = from; d <= c.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			sb.append(' ').append(d - 1).append(":0");
		}
		return sb.toString();
	}

	/** Drags a date slider row by dx pixels: to the right goes back in time. */
	static void drag(View row, float dx) {
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// The time argument t is advanced by a second inside the call, so each event is a
			// second after the one before it. Only DOWN sits at x = 150, while MOVE and UP sit at
			// 150 + dx, so the whole gesture covers dx pixels.
			row.dispatchTouchEvent(MotionEvent.obtain(t, t += 1000, action, action == MotionEvent.ACTION_DOWN ? 150 : 150 + dx, 10, 0));
		}
	}

	/** Drags the month row one back, rotates (init runs again), drags it two forward; returns the header then. */
	static String backRotateAndForward(Activity a) {
		String shown = Nights.chart(a).getHeader().getText();
		drag(((ViewGroup) a.findViewById(R.id.dateSliderContainer)).getChildAt(0), 120);
		assertNotEquals(shown, Nights.chart(a).getHeader().getText());
		a.onConfigurationChanged(a.getResources().getConfiguration());
		// The caller expects the starting header back after one back and two forward drags, so the
		// second forward drag must not move the slider past the current month.
		for (int i = 0; i < 2; i++) {
			drag(((ViewGroup) a.findViewById(R.id.dateSliderContainer)).getChildAt(0), -120);
		}
		return Nights.chart(a).getHeader().getText();
	}

	@Test
	public void afterARotationTheSliderStillReachesTheCurrentMonth() {
		SleepOverviewMonthly a = Robolectric.setupActivity(SleepOverviewMonthly.class);
		assertEquals(Nights.chart(a).getHeader().getText(), backRotateAndForward(a));
	}

	@Test
	public void sleepPerDayOfTheMonthAndTheSliderMovesAMonthBack() {
		Calendar month = Nights.monthStart();
		Nights.add(month, 2, 7.5, 3, 2);
		Nights.add(month, 4, 8, 4, 3);
		Calendar last = Nights.monthStart();
		last.add(Calendar.MONTH, -1);
		Nights.add(last, 9, 6, 1, 1);

		SleepOverviewMonthly a = Robolectric.setupActivity(SleepOverviewMonthly.class);
		TChart chart = Nights.chart(a);
		// the day summed when the list ran out (the 5th) is on the chart, the zero days follow it
		assertEquals("2:7.5 4:8" + zeros(month, 6), Nights.points(chart.getSeries().getSeries(0)));
		assertEquals("2:2 4:3" + zeros(month, 6), Nights.points(chart.getSeries().getSeries(1)));
		// Point 1 has x = 4 and carries the day-of-month label 5, one more than its zero-based x.
		assertEquals("5", chart.getSeries().getSeries(0).getLabel(1));

		drag(((ViewGroup) a.findViewById(R.id.dateSliderContainer)).getChildAt(0), 120);
		// After one back drag the header names the previous month. Series 0 then holds only that
		// month's entry at x = 9, followed by zeros from x = 10.
		assertEquals(new SimpleDateFormat("MMM yyyy").format(last.getTime()), chart.getHeader().getText());
		assertEquals("9:6" + zeros(last, 11), Nights.points(chart.getSeries().getSeries(0)));
	}
}
