/*
 * Checks the statistics menu's touch rows. A DOWN on a row only turns it white, an UP opens the
 * matching screen and clears the background, and a CANCEL after DOWN opens nothing. In the lite
 * build the month and activity rows open ProVersionOnly instead, with ids 1 and 2. The lite flag
 * is set through a static call, so the @After hook sets it back to the full build before the next
 * test builds its menu.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.marketing.ProVersionOnly;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsMenuTest {

	/**
	 * Same order as the screens array in the first test, so index i pairs a row with the screen it
	 * must open.
	 */
	private static final int[] ROWS = { R.id.nightlayout, R.id.nightentry_layout, R.id.sleep_overview_monthly,
			R.id.nightstatistic_layout, R.id.duration_layout, R.id.activity_layout };

	private StatisticsMenu menu;

	/**
	 * Dispatches each action at (5, 5) inside the row. It then takes the next activity the menu
	 * started, which is null when nothing was started since the previous call.
	 */
	private Intent touch(int row, int... actions) {
		View v = menu.findViewById(row);
		for (int action : actions) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
		}
		return shadowOf(menu).getNextStartedActivity();
	}

	@After
	public void full() {
		Features.setLite(false);
	}

	@Test
	public void eachRowOpensItsScreenOnDownThenUp() {
		menu = Robolectric.setupActivity(StatisticsMenu.class);
		Class<?>[] screens = { NightsOverview.class, SleepEntryOverview.class, SleepOverviewMonthly.class,
				SleepStatisticsOverview.class, DurationDetails.class, ActivityStatistics.class };
		for (int i = 0; i < ROWS.length; i++) {
			assertNull(touch(ROWS[i], MotionEvent.ACTION_DOWN));
			// 0xFFFFFFFF is opaque white, the pressed highlight.
			assertEquals(0xFFFFFFFF, ((ColorDrawable) menu.findViewById(ROWS[i]).getBackground()).getColor());
			assertEquals(screens[i].getName(), touch(ROWS[i], MotionEvent.ACTION_UP).getComponent().getClassName());
			assertNull(menu.findViewById(ROWS[i]).getBackground());
		}
		// a cancelled touch opens nothing
		assertNull(touch(R.id.nightlayout, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL));
	}

	@Test
	public void liteBuildSendsMonthAndActivityRowsToProVersionOnly() {
		Features.setLite(true);
		menu = Robolectric.setupActivity(StatisticsMenu.class);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.pro_only).getVisibility());
		Intent month = touch(R.id.sleep_overview_monthly, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		Intent activity = touch(R.id.activity_layout, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		assertEquals(ProVersionOnly.class.getName(), month.getComponent().getClassName());
		// The "id" extra differs per row: 1 for the month row and 2 for the activity row. The read
		// default 0 would show the extra was missing.
		assertEquals(1, month.getIntExtra("id", 0));
		assertEquals(2, activity.getIntExtra("id", 0));
	}
}
