/*
 * Puts three plain views in a DragableSpace that starts on page 1, lays it out in an activity and
 * drives it with timed swipes. Fast swipes should move one page, while a slow, short drag settles
 * back. A DragableListener counts settled moves. Each swipe idles the main looper so the snap
 * scroll has finished before the scroll position is read.
 */
package com.telmero.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DragableSpaceTest {
	/**
	 * Counts the listener's afterMove calls.
	 */
	private int moves;

	@Test
	public void flingPagesAndSlowDragSnapsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DragableSpace space = new DragableSpace(activity,
				Robolectric.buildAttributeSet().addAttribute(R.attr.default_screen, "1").build());
		for (int i = 0; i < 3; i++) {
			space.addView(new View(activity));
		}
		activity.setContentView(space);
		// Idling the main looper runs the layout pass, so getWidth returns the page width.
		shadowOf(Looper.getMainLooper()).idle();
		int w = space.getWidth();
		space.setDragableListener(new DragableListener() {
			public boolean afterMove() {
				moves++;
				return false;
			}
		});
		// default_screen 1 puts the scroll position one page width in.
		assertEquals(w, space.getScrollX());

		swipe(space, 250, 50, 50);   // fast to the left: next page
		assertEquals(2, space.getPageIndicator());
		assertEquals(2 * w, space.getScrollX());
		// Sixty pixels over two seconds counts as neither a fling nor a page change, so the space
		// settles back on page 2.
		swipe(space, 100, 160, 2000); // slow and short: back to the nearest
		assertEquals(2 * w, space.getScrollX());
		swipe(space, 50, 250, 50);   // fast to the right: previous page
		assertEquals(1, space.getPageIndicator());
		assertEquals(w, space.getScrollX());
		// The listener fires on every settled move, the snap-back included, not only when the page
		// changes.
		assertEquals(3, moves);
	}

	/** A horizontal drag from fromX to toX over the given time, then the looper runs the snap. */
	public static void swipe(View v, float fromX, float toX, long millis) {
		// Every event shares downTime t, and event times are spread evenly over millis, so the
		// speed comes out as distance divided by duration.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis * i / 5, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 5, 100, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + millis, MotionEvent.ACTION_UP, toX, 100, 0));
		// Three seconds of looper time lets the snap scroll complete.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
