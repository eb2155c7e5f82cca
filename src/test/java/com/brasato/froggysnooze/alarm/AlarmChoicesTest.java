/*
 * Opens the per-alarm SmartAlarmSettings and WakeUpActivities screens for alarm id 5 and checks
 * that each choice is written to FrogPreferenceManager under that id. With the TabHost shadows in
 * place, selecting a tab moves the pager, and after layout each page can be found by its title
 * through page().
 */
package com.brasato.froggysnooze.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TabHost;

import com.brasato.froggysnooze.R;
import com.telmero.tools.FrogPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The smart alarm window and the wake-up task of one alarm. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class AlarmChoicesTest {

	// Alarm id 5 as a long extra; every preference below is read and written under 5.
	private static final Intent ALARM_5 = new Intent().putExtra("ID", 5L);

	@Test
	public void smartAlarmStoresTheChosenWindow() {
		// 15 is stored beforehand, so the screen opens with the 15-minute box checked and showing
		// its lit drawable.
		FrogPreferenceManager.putInt(5, "pref_smart_alarm_time", 15);
		SmartAlarmSettings activity = Robolectric.buildActivity(SmartAlarmSettings.class, ALARM_5).setup().get();
		CheckBox fifteen = (CheckBox) activity.findViewById(R.id.timer_15);
		assertTrue(fifteen.isChecked());
		assertEquals(R.drawable.timer_15, shadowOf(fifteen.getBackground()).getCreatedFromResId());

		// Choosing 30 stores 30 and swaps the 15 box to its disabled drawable; off stores 0, which
		// is read with -1 as default, so the 0 must have been written.
		activity.findViewById(R.id.timer_30).performClick();
		assertEquals(30, FrogPreferenceManager.getInt(5, "pref_smart_alarm_time", 0));
		assertEquals(R.drawable.timer_15_disabled, shadowOf(fifteen.getBackground()).getCreatedFromResId());
		activity.findViewById(R.id.timer_off).performClick();
		assertEquals(0, FrogPreferenceManager.getInt(5, "pref_smart_alarm_time", -1));
		activity.findViewById(R.id.done).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wakeUpTaskPageSelectStoresItsTask() {
		WakeUpActivities activity = Robolectric.buildActivity(WakeUpActivities.class, ALARM_5).setup().get();
		CustomViewPager pager = (CustomViewPager) activity.findViewById(R.id.pager);
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		assertEquals(2, pager.getCurrentItem());
		// Measuring and laying out makes the pager create its three pages, which page() then
		// searches.
		pager.measure(800, 1600);
		pager.layout(0, 0, 800, 1600);
		assertEquals(3, pager.getChildCount());

		// Shake stores 1 and math stores 2, the values StartActivityTest sets to get
		// ShakePhoneTask and CalculationTask; do-nothing stores 0, read with default 2.
		page(pager, activity.getString(R.string.shake_title)).findViewById(R.id.select).performClick();
		assertEquals(1, FrogPreferenceManager.getInt(5, "pref_wake_up_activity", 0));
		// Selecting a task finishes the screen, yet the remaining pages still take clicks in this
		// test.
		assertTrue(activity.isFinishing());
		page(pager, activity.getString(R.string.math_title)).findViewById(R.id.select).performClick();
		assertEquals(2, FrogPreferenceManager.getInt(5, "pref_wake_up_activity", 0));
		page(pager, activity.getString(R.string.do_nothing_title)).findViewById(R.id.select).performClick();
		assertEquals(0, FrogPreferenceManager.getInt(5, "pref_wake_up_activity", 2));
	}

	// Returns the first pager child that holds a view whose text matches the title; found only
	// grows, so the first hit ends the search.
	private static View page(ViewGroup pager, String title) {
		ArrayList<View> found = new ArrayList<View>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
			if (!found.isEmpty()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}
}
