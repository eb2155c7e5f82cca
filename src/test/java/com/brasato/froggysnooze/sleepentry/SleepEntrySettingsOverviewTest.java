/*
 * Drives the sleep-entry settings screen. Its form toggle must write the "pref_show_form" flag
 * each time it flips, and must show a stored off. Each category row must open its own editor.
 * tapOpens gives a row a down and an up touch and returns the class of the activity that started;
 * the last test only checks that the list and settings screens inflate their action bar.
 */
package com.brasato.froggysnooze.sleepentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brasato.froggysnooze.R;
import com.telmero.ui.FrogToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SleepEntrySettingsOverviewTest {

	/**
	 * The down and up share one time and the point (1, 1) inside the row, so together they make a
	 * tap; the method fails with a NullPointerException if the tap starts nothing.
	 */
	private static String tapOpens(SleepEntrySettingsOverview a, int row) {
		View v = a.findViewById(row);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void formToggleIsStoredAndRowsOpenTheEditors() {
		SleepEntrySettingsOverview a = Robolectric.buildActivity(SleepEntrySettingsOverview.class).setup().get();
		SharedPreferences prefs = a.getSharedPreferences("froggysnooze_preference", 0);
		FrogToggleButton toggle = (FrogToggleButton) a.findViewById(R.id.form_enable_button);
		// With nothing stored, the toggle starts checked.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		// Each read uses the opposite of the expected value as its default, so a key that was
		// never written cannot pass the assertion.
		assertFalse(prefs.getBoolean("pref_show_form", true));
		toggle.performClick();
		assertTrue(prefs.getBoolean("pref_show_form", false));

		assertEquals(ActivitiesCategory.class.getName(), tapOpens(a, R.id.activity_entries));
		assertEquals(MedicamentsCategory.class.getName(), tapOpens(a, R.id.medicament_entries));
		assertEquals(InterruptionCategory.class.getName(), tapOpens(a, R.id.interruption_entries));
	}

	@Test
	public void aStoredOffIsShownOff() {
		// commit writes the flag before the activity is built, so the screen's setup already reads
		// off.
		RuntimeEnvironment.getApplication().getSharedPreferences("froggysnooze_preference", 0).edit()
				.putBoolean("pref_show_form", false).commit();
		SleepEntrySettingsOverview a = Robolectric.buildActivity(SleepEntrySettingsOverview.class).setup().get();
		assertFalse(((FrogToggleButton) a.findViewById(R.id.form_enable_button)).isChecked());
	}

	@Test
	public void categoryListAndSettingsScreensOpen() {
		assertNotNull(Robolectric.buildActivity(SleepEntryCategoryList.class).setup().get().findViewById(R.id.actionbar));
		assertNotNull(Robolectric.buildActivity(SleepEntryCategorySettings.class).setup().get().findViewById(R.id.actionbar));
	}
}
