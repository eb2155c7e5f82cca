/*
 * Checks the sleep entry form in both its modes: ADD for a new night and ID for editing a stored
 * one. BootStrap seeds the category groups first, and the form's checkboxes are found by their
 * category id through box(). Each test fills the form, presses save or cancel, and reads back the
 * stored AlarmEntry through entries() and its category links through CategoryManager.get.
 */
package com.brasato.froggysnooze.sleepentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryEntity;
import com.telmero.tools.CategoryManager;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddSleepEntryTest {
	private Context app = RuntimeEnvironment.getApplication();
	private CategoryManager categories;

	@Before
	public void seedCategories() {
		// BootStrap seeds the three default category groups on first launch.
		Robolectric.buildActivity(BootStrap.class).create();
		categories = new CategoryManager(app, "sleep.db", 2);
	}

	/**
	 * Starts the form with one extra: a Boolean for ADD or a Long id for ID. Any other value type
	 * fails the cast.
	 */
	static AddSleepEntry open(String key, Object value) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AddSleepEntry.class);
		if (value instanceof Boolean) i.putExtra(key, (Boolean) value); else i.putExtra(key, (Long) value);
		return Robolectric.buildActivity(AddSleepEntry.class, i).setup().get();
	}

	/**
	 * Searches the whole window for the checkbox tagged with the category's id, because the boxes
	 * of every group sit in the same window; a name that was never seeded fails the test.
	 */
	private CheckBox box(AddSleepEntry a, String group, String name) {
		long root = categories.getRootCategory(group).getId();
		for (CategoryEntity c : categories.fetchChildCategories(root, true)) {
			if (c.getName().equals(name)) return (CheckBox) a.findViewById(R.id.category_activities).getRootView().findViewWithTag(c.getId());
		}
		throw new AssertionError(name);
	}

	/**
	 * Sends a down and an up at (1,1) with the same time, so touch listeners receive a complete
	 * tap.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private List<AlarmEntry> entries() {
		DBAdaptor db = new DBAdaptor(app);
		db.open();
		List<AlarmEntry> list = SqlTools.fetchAlarmEntries(db);
		db.close();
		return list;
	}

	private static String names(List<CategoryChildItem> items) {
		StringBuilder sb = new StringBuilder();
		for (CategoryChildItem i : items) sb.append(i.getName()).append(';');
		return sb.toString();
	}

	@Test
	public void newEntryIsSavedWithItsCategoriesAndDuration() {
		// The stored ideal time sets the form's default duration.
		app.getSharedPreferences("froggysnooze_preference", 0).edit().putFloat("pref_sleeptracking_ideal_time", 7.5f).commit();
		AddSleepEntry a = open("ADD", true);
		assertEquals(View.VISIBLE, a.findViewById(R.id.date_layout).getVisibility());
		// 7.5 hours are 15 half hours on the bar, as the label says
		assertEquals(15, ((SeekBar) a.findViewById(R.id.default_time_seek)).getProgress());
		assertEquals("7.5", ((TextView) a.findViewById(R.id.duration_number)).getText().toString());

		((DatePicker) a.findViewById(R.id.DateSelection)).updateDate(2024, Calendar.MARCH, 10);
		((TimePicker) a.findViewById(R.id.TimeSelection)).setHour(22);
		((TimePicker) a.findViewById(R.id.TimeSelection)).setMinute(30);
		tap(a.findViewById(R.id.feeling_3));
		((RatingBar) a.findViewById(R.id.rating_feel)).setRating(4);
		((EditText) a.findViewById(R.id.notes)).setText("late dinner");
		box(a, "CATEGORY_ACTIVITIES", "Coffee").setChecked(true);
		box(a, "CATEGORY_INTERRUPTION", "Noise").setChecked(true);
		a.findViewById(R.id.save).performClick();
		assertTrue(a.isFinishing());

		List<AlarmEntry> list = entries();
		// Only one row exists, because opening with ADD already inserts it and save updates that
		// same row, as the cancel test shows.
		assertEquals(1, list.size());
		AlarmEntry e = list.get(0);
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(e.getStartTimestamp());
		assertEquals(2024, start.get(Calendar.YEAR));
		assertEquals(10, start.get(Calendar.DAY_OF_MONTH));
		assertEquals(22, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, start.get(Calendar.MINUTE));
		// The default 7.5 hours gives an end 450 minutes after the chosen start.
		assertEquals(450 * 60000L, e.getEndTimestamp() - e.getStartTimestamp());
		assertEquals(3, e.getFeeling());
		assertEquals(4, e.getRating());
		assertEquals("late dinner", e.getNotes());
		assertEquals(7.5, e.getIdealSleepTime(), 0.001);
		// Only the ticked boxes are linked, so medicaments stays empty.
		assertEquals("Coffee;", names(categories.get(e.getId(), "alarm_entry", "CATEGORY_ACTIVITIES")));
		assertEquals("", names(categories.get(e.getId(), "alarm_entry", "CATEGORY_MEDICAMENTS")));
		assertEquals("Noise;", names(categories.get(e.getId(), "alarm_entry", "CATEGORY_INTERRUPTION")));
	}

	/**
	 * Stores an eight-hour night with feeling 1, rating 2 and notes, and no ideal time.
	 */
	private long night() {
		DBAdaptor db = new DBAdaptor(app);
		db.open();
		AlarmEntry e = new AlarmEntry();
		e.setStartTimestamp(1000000000000L);
		e.setEndTimestamp(1000028800000L);
		e.setFeeling(1);
		e.setRating(2);
		e.setNotes("noisy");
		long id = SqlTools.insertAlarmEntry(db, e);
		db.close();
		return id;
	}

	@Test
	public void editShowsTheStoredNightAndSavesChanges() {
		long id = night();
		AddSleepEntry a = open("ID", id);
		// In edit mode the date fields are hidden, and the stored rating, notes and feeling are
		// shown.
		assertEquals(View.GONE, a.findViewById(R.id.date_layout).getVisibility());
		assertEquals(2f, ((RatingBar) a.findViewById(R.id.rating_feel)).getRating(), 0f);
		assertEquals("noisy", ((EditText) a.findViewById(R.id.notes)).getText().toString());
		assertTrue(a.findViewById(R.id.feeling_1).isSelected());

		CheckBox sport = box(a, "CATEGORY_ACTIVITIES", "Sport");
		sport.setChecked(true);
		((EditText) a.findViewById(R.id.notes)).setText("better");
		a.findViewById(R.id.save).performClick();
		AlarmEntry e = entries().get(0);
		assertEquals("better", e.getNotes());
		// Saving an edit leaves the stored start and end as they were.
		assertEquals(1000000000000L, e.getStartTimestamp());
		assertEquals(1000028800000L, e.getEndTimestamp());
		assertEquals("Sport;", names(categories.get(id, "alarm_entry", "CATEGORY_ACTIVITIES")));

		// opened again, the saved category is checked; unchecking it and saving removes the link
		a = open("ID", id);
		box(a, "CATEGORY_ACTIVITIES", "Sport").setChecked(false);
		a.findViewById(R.id.save).performClick();
		// Unchecking and saving removes the stored link.
		assertEquals("", names(categories.get(id, "alarm_entry", "CATEGORY_ACTIVITIES")));
	}

	@Test
	public void cancelRemovesANewEntryAndSkipsAnExistingOne() {
		AddSleepEntry a = open("ADD", true);
		// Opening with ADD has already stored a row before anything is saved.
		assertEquals(1, entries().size());
		assertEquals(a.getString(R.string.cancel), ((TextView) a.findViewById(R.id.cancel)).getText().toString());
		a.findViewById(R.id.cancel).performClick();
		assertTrue(a.isFinishing());
		// Cancel deletes that new row again.
		assertEquals(0, entries().size());

		long id = night();
		open("ID", id).findViewById(R.id.cancel).performClick();
		// For an existing night, cancel keeps the row and sets skipped to 1.
		assertEquals(1, entries().get(0).getSkipped());
	}
}
