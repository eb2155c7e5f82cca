/*
 * Checks SmartAlarm's gating and firing rule. The smart window length is read from a per-alarm
 * preference, 30 minutes for alarm 9, and an alarm without one is not smart. An alarm only counts
 * as smart when its whole window still lies ahead. Once smart, it may fire only after five
 * readings more than 0.2 above the baseline set by the earlier readings.
 */
package com.brasato.froggysnooze.utils;

import static org.junit.Assert.*;

import com.telmero.tools.FrogPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartAlarmTest {

	@Test
	public void firesOnFiveReadingsWellAboveTheBaselineWhenItsWholeWindowLiesAhead() {
		long now = System.currentTimeMillis();
		FrogPreferenceManager.putInt(9, "pref_smart_alarm_time", 30);
		assertFalse(new SmartAlarm(8, now + 3600000).isSmartAlarm()); // no window chosen
		// With a 30-minute window, an alarm 20 minutes away would have opened its window 10
		// minutes ago. One 40 minutes away opens it in 10 minutes.
		assertFalse(new SmartAlarm(9, now + 1200000).isSmartAlarm()); // window already begun
		SmartAlarm smart = new SmartAlarm(9, now + 2400000);
		assertTrue(smart.isSmartAlarm());
		assertFalse(smart.isEarlyAlarmPeriod());

		for (int i = 0; i < 10; i++)
			smart.increment(i % 2 == 0 ? 0.05f : 0.15f); // baseline 0.1
		smart.increment(0.28f); // not 0.2 above it
		for (int i = 0; i < 4; i++)
			smart.increment(0.35f);
		assertFalse(smart.canFireAlarm());
		smart.increment(0.35f);
		assertTrue(smart.canFireAlarm());
	}
}
