/*
 * Checks the list of finished nights: newest first, unrated rows without a sheep, row reuse, and
 * the duration and date columns. It also checks opening a night, the add button, and the edit and
 * delete items of the context menu. Three nights are stored on the first three days of the week,
 * and only the newest gets movement rows, so its delete can be seen in movement_data.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NightsOverviewTest {

	private static RoboMenuItem menuItem(int id, final View row, final int position) {
		// A plain RoboMenuItem has no menu info, so this one returns the row and position a long
		// press would give, with the position also used as the id.
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(row, position, position);
			}
		};
	}

	@Test
	public void finishedNightsNewestFirstOpenEditAndDelete() {
		Calendar week = Nights.weekStart();
		Nights.add(week, 0, 6, 3, 2);
		// A rating of -1 leaves the night unrated, so its row hides the sheep image.
		Nights.add(week, 1, 7, -1, 2);
		long newest = Nights.add(week, 2, 7.5, 5, 3);
		Nights.move(Nights.start(week, 2), 1, 1, 1);

		NightsOverview a = Robolectric.setupActivity(NightsOverview.class);
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		View unrated = list.getAdapter().getView(1, null, list);
		assertEquals(View.INVISIBLE, unrated.findViewById(R.id.image1).getVisibility());
		// the same row view shows the newest night: its sheep is shown again
		View row = list.getAdapter().getView(0, unrated, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.image1).getVisibility());
		// The 7.5-hour night shows as hours and minutes, 07 : 30.
		assertEquals("07 : 30", ((TextView) row.findViewById(R.id.column2)).getText().toString());
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(Nights.start(week, 2));
		assertEquals(android.text.format.DateFormat.getDateFormat(a).format(day.getTime()),
				((TextView) row.findViewById(R.id.column1)).getText().toString());

		// Newest first puts the day-2 night at position 0.
		list.performItemClick(row, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(NightsDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(newest, detail.getLongExtra("ID", 0));
		a.findViewById(R.id.add).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getBooleanExtra("ADD", false));

		// Item 1 edits and item 2 deletes the night at the given position.
		a.onContextItemSelected(menuItem(1, row, 0));
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(AddSleepEntry.class.getName(), edit.getComponent().getClassName());
		assertEquals(newest, edit.getLongExtra("ID", 0));

		a.onContextItemSelected(menuItem(2, row, 0));
		assertEquals(2, list.getAdapter().getCount());
		DBAdaptor db = new DBAdaptor(a);
		db.open();
		// Deleting the newest night also removes its three movement rows.
		assertEquals(0, db.getCount("movement_data"));
		db.close();
	}
}
