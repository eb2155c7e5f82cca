/*
 * Drives the settings screens in the default pro edition, checking the screen each button opens
 * and what the About and General screens store. The Development screen is reachable only when the
 * static test flag is set, and that flag is reset in finally blocks. Both the SoundManager
 * singleton and the preferences outlive a single test, so the last test turns sounds back on.
 */
package com.brasato.froggysnooze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import com.brasato.froggysnooze.alarm.AlarmOverview;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.export.ExportOverview;
import com.brasato.froggysnooze.marketing.FeatureRequest;
import com.brasato.froggysnooze.marketing.Help;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;
import com.brasato.froggysnooze.sleepentry.SleepEntrySettingsOverview;
import com.brasato.froggysnooze.sleeptracking.SleepTrackingSettingsOverview;
import com.brasato.froggysnooze.wakeup.CalculationTask;
import com.brasato.froggysnooze.wakeup.ShakePhoneTask;
import com.telmero.media.SoundManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@Test
	public void settingsMenuOpensItsEightScreens() {
		SettingsMenu menu = Robolectric.setupActivity(SettingsMenu.class);
		// Pairs with screens by index: button i must start screens[i].
		int[] buttons = { R.id.export, R.id.alarmsettings, R.id.sleeptracking, R.id.formsettings,
				R.id.general, R.id.help, R.id.about, R.id.feature };
		Class<?>[] screens = { ExportOverview.class, AlarmOverview.class, SleepTrackingSettingsOverview.class,
				SleepEntrySettingsOverview.class, SettingsGeneral.class, Help.class, About.class, FeatureRequest.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Each read removes the intent from the queue, so every pass sees only the intent its
			// own click started.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void aboutShowsVersionAndYearOpensAppsMailAndStoresTheRating() {
		ActivityController<About> c = Robolectric.buildActivity(About.class).setup();
		About about = c.get();
		assertEquals("version: 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		assertEquals("copyright " + Calendar.getInstance().get(Calendar.YEAR),
				((TextView) about.findViewById(R.id.about_copyright)).getText().toString());
		// Hidden in pro, while the lite test expects the same layout to be visible.
		assertEquals(View.GONE, about.findViewById(R.id.sleepdiary_layout).getVisibility());

		View headache = about.findViewById(R.id.headache_layout);
		headache.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		headache.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(Features.getHeadacheMarketUrl(), shadowOf(about).getNextStartedActivity().getDataString());

		about.findViewById(R.id.emailButton).performClick();
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		about.findViewById(R.id.rateUsButton).performClick();
		// Rating goes through startActivityForResult. Even a cancelled result, delivered between
		// pause and resume, must store the rated flag and hide both rating views.
		Intent market = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(Features.getCurrentMarketUrl(), market.getDataString());
		c.pause();
		shadowOf(about).receiveResult(market, Activity.RESULT_CANCELED, null);
		c.resume();
		assertTrue(about.getSharedPreferences("froggysnooze_preference", 0).getBoolean("prefs_rated_app", false));
		assertEquals(View.GONE, about.findViewById(R.id.rateUsButton).getVisibility());
		assertEquals(View.GONE, about.findViewById(R.id.aboutRateUs).getVisibility());
	}

	@Test
	public void developmentOnlyInTestMode() {
		SettingsMenu screen = Robolectric.setupActivity(SettingsMenu.class);
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		// Outside test mode the options menu stays empty.
		assertEquals(0, menu.size());
		Features.setTest(true);
		try {
			// The menu is filled again in test mode, and finally resets the static flag even if
			// filling throws.
			screen.onCreateOptionsMenu(menu);
		} finally {
			Features.setTest(false);
		}
		assertTrue(menu.findItem(R.id.m_dev) != null && menu.findItem(R.id.m_help) != null);
		shadowOf(screen).clickMenuItem(R.id.m_help);
		// Help opened from the menu carries the boolean extra "menu" set to true.
		assertTrue(shadowOf(screen).getNextStartedActivity().getBooleanExtra("menu", false));
		shadowOf(screen).clickMenuItem(R.id.m_dev);
		assertEquals(Development.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void developmentAddsNightsOpensTasksAndDropsTheDatabase() {
		Development dev = Robolectric.setupActivity(Development.class);
		dev.findViewById(R.id.dev_random_data).performClick();
		DBAdaptor db = new DBAdaptor(dev);
		db.open();
		// Starting from a fresh database, the random-data button leaves 91 alarm entries.
		assertEquals(91, SqlTools.getAlarmEntryCount(db));
		long last = db.getMaxID("alarm_entry");
		db.close();

		dev.findViewById(R.id.dev_add_entry).performClick();
		Intent entry = shadowOf(dev).getNextStartedActivity();
		assertEquals(AddSleepEntry.class.getName(), entry.getComponent().getClassName());
		// Add-entry passes the highest alarm_entry id as the "ID" extra.
		assertEquals(last, entry.getLongExtra("ID", -1));
		dev.findViewById(R.id.dev_shake).performClick();
		assertEquals(ShakePhoneTask.class.getName(), shadowOf(dev).getNextStartedActivity().getComponent().getClassName());
		dev.findViewById(R.id.dev_calc).performClick();
		assertEquals(CalculationTask.class.getName(), shadowOf(dev).getNextStartedActivity().getComponent().getClassName());

		SharedPreferences prefs = dev.getSharedPreferences(Constants.PREFERENCES, 0);
		// Dropping the database must delete the sleep.db file and also remove the
		// MIGRATED_FROM_LITE preference.
		prefs.edit().putBoolean("MIGRATED_FROM_LITE", true).commit();
		dev.findViewById(R.id.dev_drop_db).performClick();
		assertFalse(dev.getDatabasePath("sleep.db").exists());
		assertFalse(prefs.contains("MIGRATED_FROM_LITE"));
	}

	@Test
	public void generalTogglesAreStored() {
		SettingsGeneral screen = Robolectric.setupActivity(SettingsGeneral.class);
		SharedPreferences prefs = screen.getSharedPreferences("froggysnooze_preference", 0);
		int[] toggles = { R.id.feedback_sound_button, R.id.splash_screen_button, R.id.stay_ontop_button,
				R.id.hemisphere_button, R.id.wake_lock_button };
		String[] keys = { "pref_feedback_sounds", "pref_splashscreen", "pref_stay_on_top", "PREF_HEMISPHERE",
				"pref_wake_lock_hack" };
		for (int i = 0; i < toggles.length; i++) {
			screen.findViewById(toggles[i]).performClick();
			// the splash screen starts on, the others off
			assertEquals(keys[i], i != 1, prefs.getBoolean(keys[i], i == 1));
		}
		// After the loop the feedback sound is on, and SoundManager's private isEnabled field is
		// read by reflection to confirm it.
		assertTrue((Boolean) ReflectionHelpers.getField(SoundManager.getInstance(), "isEnabled"));
		screen.findViewById(R.id.feedback_sound_button).performClick();
		assertFalse(prefs.getBoolean("pref_feedback_sounds", true));
		assertFalse((Boolean) ReflectionHelpers.getField(SoundManager.getInstance(), "isEnabled"));
		// SoundManager is a singleton that outlives this test, so sounds are turned back on for
		// later tests.
		SoundManager.getInstance().setEnableSounds(true);
	}
}
