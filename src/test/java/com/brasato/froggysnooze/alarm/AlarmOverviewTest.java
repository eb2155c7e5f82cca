/*
 * Robolectric tests for the alarm list screen. Helpers write and read alarms through their own
 * DBAdaptor, so every assertion sees what the activity actually stored, not the list's in-memory
 * items. Each test inserts its alarms before building the activity, because the list is filled
 * during setup. The tests drive the check box, item taps, context-menu items and the add button,
 * then check the database, the broadcasts and the intents that were started.
 */
package com.brasato.froggysnooze.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmOverviewTest {

	/**
	 * Opens and closes its own adaptor, so it works with no activity. It sets only the hour,
	 * minute and Monday; every other field keeps its default, so the alarm starts disabled.
	 * AlarmSettingsOverviewTest reuses it.
	 */
	static long insertAlarm(int hour, int minute, boolean monday) {
		AlarmSetting a = new AlarmSetting();
		a.setHour(hour);
		a.setMinute(minute);
		a.setMonday(monday);
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		long id = SqlTools.insertAlarmSetting(db, a);
		db.close();
		return id;
	}

	/**
	 * Reads the row back from the database. For an id that was deleted, the result reports no
	 * alarm.
	 */
	static AlarmSetting fetch(long id) {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		AlarmSetting a = SqlTools.fetchAlarmSetting(db, id);
		db.close();
		return a;
	}

	/**
	 * A ListView has no child views until it is measured and laid out. The 800 by 1600 size is
	 * room for the rows, and the child index equals the adapter position because nothing is
	 * scrolled.
	 */
	private static View row(ListView list, int position) {
		list.measure(800, 1600);
		list.layout(0, 0, 800, 1600);
		return list.getChildAt(position);
	}

	@Test
	public void listsAlarmsAndEnablesEditsAndDeletesThem() {
		long id = insertAlarm(19, 5, true);
		AlarmOverview activity = Robolectric.buildActivity(AlarmOverview.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		View row = row(list, 0);
		assertEquals(1, list.getCount());
		// 19:05 is shown in 12-hour form with AM/PM.
		assertEquals("07:05 PM", ((TextView) row.findViewById(R.id.column1)).getText().toString());
		// Monday is set, so its label is bright. Sunday is unset, so its label is grey.
		assertEquals(activity.getResources().getColor(R.color.brightText), ((TextView) row.findViewById(R.id.monday)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.grey), ((TextView) row.findViewById(R.id.sunday)).getCurrentTextColor());

		// the check box enables the alarm and tells the widget
		((CheckBox) row.findViewById(R.id.checkbox1)).performClick();
		// The alarm was inserted disabled, so one click turns it on.
		assertTrue(fetch(id).isEnabled());
		// Other broadcasts may come first, so only the last one is checked.
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Constants.APPWIDGET_UPDATE, broadcasts.get(broadcasts.size() - 1).getAction());

		// a tap opens the alarm's settings
		list.performItemClick(row, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlarmSettingsOverview.class.getName(), next.getComponent().getClassName());
		assertEquals(id, next.getLongExtra("ID", 0));

		// the context menu edits and deletes
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, 0, 0);
		RoboMenuItem edit = new RoboMenuItem(1) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		activity.onContextItemSelected(edit);
		assertEquals(id, shadowOf(activity).getNextStartedActivity().getLongExtra("ID", 0));
		RoboMenuItem delete = new RoboMenuItem(2) {
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
		activity.onContextItemSelected(delete);
		// Deleting empties the adapter and removes the row from the database.
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(fetch(id).hasAlarm());

		activity.findViewById(R.id.add_new_entry).performClick();
		assertEquals(AddAlarm2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void firstVisitWithNoAlarmsStoresADisabledSample() {
		// With an empty database, opening the list stores a sample alarm. It has Friday set and is
		// left disabled.
		AlarmOverview activity = Robolectric.buildActivity(AlarmOverview.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(1, list.getCount());
		AlarmSetting sample = (AlarmSetting) list.getAdapter().getItem(0);
		assertFalse(fetch(sample.getId()).isEnabled());
		assertTrue(fetch(sample.getId()).isFriday());

		// with no weekday the check box does not stay on
		long id = insertAlarm(6, 0, false);
		activity = Robolectric.buildActivity(AlarmOverview.class).setup().get();
		list = (ListView) activity.findViewById(R.id.list);
		// The test does not fix the row order, so the position is found by matching the id.
		int position = ((AlarmSetting) list.getAdapter().getItem(0)).getId() == id ? 0 : 1;
		CheckBox box = (CheckBox) row(list, position).findViewById(R.id.checkbox1);
		// Enabling an alarm with no weekday is refused: the box unchecks itself and the row stays
		// disabled.
		box.performClick();
		assertFalse(box.isChecked());
		assertFalse(fetch(id).isEnabled());
	}
}
