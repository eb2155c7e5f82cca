/*
 * Tests WheelView item selection and touch handling: clamping versus wrapping in setCurrentItem,
 * and the changed, scrolling and clicking listeners. It also checks how a drag settles on the
 * nearest item once the scroll runs on the main looper.
 */
package com.telmero.ui.wheel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telmero.ui.wheel.adapters.NumericWheelAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * JUnit builds a fresh wheel and event list for each method; events collects every listener
	 * callback as text.
	 */
	private final WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
	private final List<String> events = new ArrayList<String>();

	private void listen() {
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				events.add(oldValue + ">" + newValue);
			}
		});
	}

	@Test
	public void positionsWrapOnlyWhenCyclic() {
		listen();
		// Without an adapter the call changes nothing and the item stays 0.
		wheel.setCurrentItem(3);
		assertEquals(0, wheel.getCurrentItem());

		wheel.setViewAdapter(new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 0, 9));
		// Not cyclic, so 12 and -1 fall outside 0 to 9 and change nothing, firing no events.
		wheel.setCurrentItem(12);
		wheel.setCurrentItem(-1);
		assertEquals(0, wheel.getCurrentItem());
		// This value is in range and fires 0>4.
		wheel.setCurrentItem(4);
		wheel.setCyclic(true);
		// Cyclic, -1 wraps to 9 and 13 wraps to 3, giving 4>9 and 9>3.
		wheel.setCurrentItem(-1);
		wheel.setCurrentItem(13);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("[0>4, 4>9, 9>3]", events.toString());
	}

	private void touch(int action, long time, float y) {
		// Every event has downTime 0, and x 50 lies inside the 100-pixel width.
		MotionEvent e = MotionEvent.obtain(0, time, action, 50, y, 0);
		wheel.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dragTurnsToNearestItemAndTapClicks() {
		wheel.setViewAdapter(new NumericWheelAdapter(RuntimeEnvironment.getApplication(), 0, 59, "%02d"));
		wheel.setCurrentItem(5);
		// Listening starts after item 5 is set, so that change is not recorded.
		listen();
		wheel.addClickingListener(new OnWheelClickedListener() {
			public void onItemClicked(WheelView w, int itemIndex) {
				events.add("click " + itemIndex);
			}
		});
		wheel.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(WheelView w) {
				events.add("start");
			}

			public void onScrollingFinished(WheelView w) {
				events.add("end");
			}
		});
		wheel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, 100, wheel.getMeasuredHeight());
		float center = wheel.getHeight() / 2f;
		// One item is taken as a fifth of the wheel's height.
		float item = wheel.getHeight() / 5f;

		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, center);
		// The wheel moves up 1.3 items in a second and is held for two more before release,
		// leaving almost no fling, so it settles one item on, at 6.
		touch(MotionEvent.ACTION_MOVE, t + 1000, center - item * 1.3f);
		touch(MotionEvent.ACTION_UP, t + 3000, center - item * 1.3f);
		// One second of looper time lets the settling scroll finish and fire the end event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(6, wheel.getCurrentItem());

		// A quick down and up one item below center taps the item after the current 6, reported as
		// click 7 without changing the current item.
		touch(MotionEvent.ACTION_DOWN, t + 4000, center + item);
		touch(MotionEvent.ACTION_UP, t + 4050, center + item);
		assertEquals("[start, 5>6, end, click 7]", events.toString());
	}
}
