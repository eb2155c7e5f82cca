/*
 * Checks that preferences stored through FrogPreferenceManager are keyed by both an alarm
 * identifier and a name, and that a repeated put replaces the stored value instead of adding a
 * row. It also checks that a missing entry returns the caller's default. At the end it opens
 * sleep.db through DBAdaptor and counts the rows in app_preferences directly.
 */
package com.telmero.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.brasato.froggysnooze.database.DBAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// BootStrapApplication has created sleep.db and run FrogPreferenceManager.init on it.
@RunWith(RobolectricTestRunner.class)
public class FrogPreferenceManagerTest {

	@Test
	public void valuesAreKeptPerAlarm() {
		// No put has run yet, so alarm 1 has no volume row and the default 6 comes back.
		assertEquals(6, FrogPreferenceManager.getInt(1, "pref_alarm_volume", 6));
		FrogPreferenceManager.putInt(1, "pref_alarm_volume", 3);
		// The second put for the same alarm and name must overwrite the 3; the count query below
		// confirms there is a single row.
		FrogPreferenceManager.putInt(1, "pref_alarm_volume", 4);
		FrogPreferenceManager.putInt(2, "pref_alarm_volume", 9);
		FrogPreferenceManager.putBoolean(1, "pref_alarm_vibraton", false);
		FrogPreferenceManager.putString(2, "pref_alarm_sound_name", "content://media/1");

		assertEquals(4, FrogPreferenceManager.getInt(1, "pref_alarm_volume", 6));
		assertEquals(9, FrogPreferenceManager.getInt(2, "pref_alarm_volume", 6));
		assertFalse(FrogPreferenceManager.getBoolean(1, "pref_alarm_vibraton", true));
		// Alarm 2 never got a vibration value, so the default true is returned; the value stored
		// for alarm 1 does not carry over to alarm 2.
		assertTrue(FrogPreferenceManager.getBoolean(2, "pref_alarm_vibraton", true));
		assertEquals("content://media/1", FrogPreferenceManager.getString(2, "pref_alarm_sound_name", "x"));
		assertEquals("x", FrogPreferenceManager.getString(1, "pref_alarm_sound_name", "x"));

		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		// Counting rows, rather than reading the value, shows that two puts produced exactly one
		// row for this identifier and name.
		Cursor c = db.rawQuery("select count(*) from app_preferences where IDENTIFIER=1 and NAME='pref_alarm_volume'");
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
		c.close();
		db.close();
	}
}
