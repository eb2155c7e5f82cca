/*
 * Starts the app from a fresh install through its launcher intent and checks what a first launch
 * leaves behind. It expects the Help screen, one seeded alarm and three category groups that each
 * hold three child names. It then closes Help and checks that both the next activity and a second
 * launch lead to StartActivity.
 */
package com.brasato.froggysnooze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.marketing.Help;
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;
import com.telmero.tools.CategoryManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootStrapTest {

	@Test
	public void firstLaunchSeedsAndShowsHelpUntilTheIntroIsRead() throws Exception {
		StartApp.playDevice();
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// On a first launch the launcher intent must end on Help and not on the main screen.
		Activity help = StartApp.launch(launcher);
		assertTrue(help instanceof Help);

		DBAdaptor db = new DBAdaptor(app);
		db.open();
		List<AlarmSetting> alarms = SqlTools.fetchAlarmSettings(db);
		db.close();
		assertEquals(1, alarms.size());
		AlarmSetting alarm = alarms.get(0);
		// Hour and minute are joined without padding, so 08:00 appears as "8:0".
		assertEquals("8:0", alarm.getHour24HourFormat() + ":" + alarm.getMinute());
		assertFalse(alarm.isEnabled());
		// The seeded alarm runs on weekdays and not on weekends; only Monday and Friday stand in
		// for the weekdays.
		assertTrue(alarm.isMonday() && alarm.isFriday() && !alarm.isSaturday() && !alarm.isSunday());

		CategoryManager categories = new CategoryManager(app, "sleep.db", 2);
		String[] groups = { Constants.CATEGORY_INTERRUPTION, Constants.CATEGORY_MEDICAMENTS, Constants.CATEGORY_ACTIVITIES };
		int[][] names = { { R.string.interruption_1, R.string.interruption_2, R.string.interruption_3 },
				{ R.string.medicament_1, R.string.medicament_2, R.string.medicament_3 },
				{ R.string.activities_1, R.string.activities_2, R.string.activities_3 } };
		// Each group must have exactly one root category. Its children are compared as sets of
		// localized names, so their order does not matter.
		for (int g = 0; g < 3; g++) {
			List<CategoryRootEntity> roots = categories.getRootCategories(groups[g]);
			assertEquals(1, roots.size());
			Set<String> children = new HashSet<String>();
			for (CategoryEntity child : categories.fetchChildCategories(roots.get(0).getId(), false)) {
				children.add(child.getName());
			}
			assertEquals(new HashSet<String>(Arrays.asList(app.getString(names[g][0]), app.getString(names[g][1]),
					app.getString(names[g][2]))), children);
		}

		// Closing Help must start StartActivity, and launching from the launcher again must now
		// skip Help, so the first-launch state has been stored.
		help.findViewById(R.id.close).performClick();
		Activity start = StartApp.launch(shadowOf(help).getNextStartedActivity());
		assertTrue(start instanceof StartActivity);
		assertTrue(StartApp.launch(launcher) instanceof StartActivity);
	}
}
