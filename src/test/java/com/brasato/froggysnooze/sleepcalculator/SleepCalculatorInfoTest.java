package com.brasato.froggysnooze.sleepcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasato.froggysnooze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SleepCalculatorInfoTest {

	@Test
	public void fourPagesWithDotsAndCloseReturnsToTheCalculator() {
		SleepCalculatorInfo a = Robolectric.setupActivity(SleepCalculatorInfo.class);
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.details);
		assertEquals(4, pages.getChildCount());
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		for (int i = 1; i <= 5; i++) {
			pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 250 - 40 * i, 100, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(R.drawable.dot_full, shadowOf(((ImageView) a.findViewById(R.id.dot2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_empty, shadowOf(((ImageView) a.findViewById(R.id.dot1)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.close).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(SleepCalculator.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
