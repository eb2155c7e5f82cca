/*
 * Drives a month-stepping ScrollLayout inside a SliderContainer with synthetic horizontal drags
 * and records each time the container reports to its listener. Attributes give the row its labeler
 * class, its format and a 100-pixel child width. The container is laid out 480 pixels wide, so
 * each 100-pixel drag moves exactly one month. The max time caps how far forward the row may go.
 */
package com.telmero.ui.DateSlider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SliderContainerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ScrollLayout row;
	/**
	 * One event clock is shared by every drag, and each event moves it on by a second, so
	 * successive drags never overlap in time.
	 */
	private long t = SystemClock.uptimeMillis();

	/**
	 * One drag is a down at x=240, followed by a move and an up both offset by dx. Each event is
	 * recycled after dispatch.
	 */
	private void drag(float dx) {
		float x = 240;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t += 1000, action, action == MotionEvent.ACTION_DOWN ? x : x + dx, 20, 0);
			row.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	@Test
	public void rowStepsMonthsUpToTheMaximumAndTellsTheListener() {
		row = new ScrollLayout(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.labelerClass, "com.telmero.ui.DateSlider.labeler.MonthLabeler")
				.addAttribute(R.attr.labelerFormat, "%tb")
				.addAttribute(R.attr.childWidth, "100px").build());
		SliderContainer container = new SliderContainer(context, null);
		container.addView(row);
		Calendar max = new GregorianCalendar(2024, Calendar.MARCH, 16);
		container.setTime(max);
		// Starting exactly at the maximum means a forward step is refused until the row has moved
		// back.
		container.setMaxTime(max);
		final List<String> times = new ArrayList<String>();
		container.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {
			public void onTimeChange(Calendar time) {
				times.add(String.format("%tF", time));
			}
		});
		container.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
		container.layout(0, 0, 480, container.getMeasuredHeight());

		// The first leftward drag would pass March 16 and reports nothing. Then +100 gives
		// February, +100 gives January and -100 gives February again.
		drag(-100);
		drag(100);
		drag(100);
		drag(-100);
		assertEquals("[2024-02-16, 2024-01-16, 2024-02-16]", times.toString());
		// One step forward reaches March 16, the maximum; the next step is refused and adds
		// nothing.
		drag(-100);
		drag(-100);
		assertEquals("[2024-02-16, 2024-01-16, 2024-02-16, 2024-03-16]", times.toString());
	}
}
