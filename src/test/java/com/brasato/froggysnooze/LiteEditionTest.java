/*
 * Runs screens and the alarm service with the lite edition switched on, and checks every place
 * where lite limits a feature or points to the market. The static lite flag is set before each
 * test and cleared after it. Test mode is switched on only inside try/finally blocks, so neither
 * flag leaks into other test classes. The helpers opened, night and tap read started intents,
 * insert nights and send touch events.
 */
package com.brasato.froggysnooze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasato.froggysnooze.alarm.AlarmService;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.export.ExportOverview;
import com.brasato.froggysnooze.marketing.Advertise;
import com.brasato.froggysnooze.marketing.BuyPromoActivity;
import com.brasato.froggysnooze.marketing.PromotionOffer;
import com.brasato.froggysnooze.marketing.ProVersionOnly;
import com.brasato.froggysnooze.marketing.RateUsActivity;
import com.brasato.froggysnooze.marketing.RateUsFeature;
import com.brasato.froggysnooze.sleepentry.ActivitiesCategory;
import com.brasato.froggysnooze.sleepentry.SleepEntrySettingsOverview;
import com.brasato.froggysnooze.statistics.NightsOverview;
import com.google.ads.AdView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LiteEditionTest {

	@Before
	public void lite() {
		// Features holds this flag statically, so it must be set before any activity is built.
		Features.setLite(true);
	}

	@After
	public void pro() {
		Features.setLite(false);
	}

	/**
	 * getNextStartedActivity removes the intent from the queue and returns null when nothing was
	 * started, which makes this throw.
	 */
	private static String opened(Activity a) {
		return shadowOf(a).getNextStartedActivity().getDataString();
	}

	@Test
	public void proVersionOnlyShowsTheChosenScreenshotAndBuys() {
		// Indexed by the "id" extra, 0 to 2, that selects the screenshot.
		int[] shots = { R.drawable.screen_calc, R.drawable.screen_sleep_monthly, R.drawable.screen_activity };
		for (int id = 0; id < 3; id++) {
			Activity a = Robolectric.buildActivity(ProVersionOnly.class, new Intent().putExtra("id", id)).setup().get();
			// getCreatedFromResId tells which drawable resource the chart image was loaded from.
			assertEquals(shots[id], shadowOf(((ImageView) a.findViewById(R.id.chart)).getDrawable()).getCreatedFromResId());
			a.findViewById(R.id.buy_button).performClick();
			assertEquals(Features.getMarketUrl(), opened(a));
		}
	}

	@Test
	public void buyPromoAndPromotionOfferOpenTheMarketAndCloseWhenLeft() {
		ActivityController<BuyPromoActivity> promo = Robolectric.buildActivity(BuyPromoActivity.class).setup();
		promo.get().findViewById(R.id.buy_button).performClick();
		assertEquals(Features.getMarketUrl(), opened(promo.get()));
		// Leaving the screen after the buy click must finish it.
		promo.pause();
		assertTrue(promo.get().isFinishing());
		// A new instance is needed for the quit button because the first one is already finishing.
		BuyPromoActivity quit = Robolectric.setupActivity(BuyPromoActivity.class);
		quit.findViewById(R.id.quit_button).performClick();
		assertTrue(quit.isFinishing());

		ActivityController<PromotionOffer> offer = Robolectric.buildActivity(PromotionOffer.class).setup();
		offer.get().findViewById(R.id.button2).performClick();
		assertEquals(Features.getMarketUrl(), opened(offer.get()));
		offer.pause();
		assertTrue(offer.get().isFinishing());
	}

	@Test
	public void aboutShowsTheLiteNameAndTheProApp() {
		About about = Robolectric.setupActivity(About.class);
		assertEquals(about.getString(R.string.app_lite_name), ((TextView) about.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, about.findViewById(R.id.sleepdiary_layout).getVisibility());
	}

	@Test
	public void adShowsAHouseAdWithTheBannerOpensItsAppAndCloses() {
		Activity screen = Robolectric.setupActivity(ProVersionOnly.class);
		// half of the calls show an ad; onStart made the first
		ImageView image = (ImageView) screen.findViewById(R.id.image);
		// The cap of 40 keeps the loop finite; at even odds, missing all 40 times has a chance of
		// about 1 in 10^12.
		for (int i = 0; i < 40 && image.getVisibility() != View.VISIBLE; i++) {
			new Advertise().displayAds(screen, "unit");
		}
		assertEquals(View.VISIBLE, image.getVisibility());
		assertTrue(((ViewGroup) screen.findViewById(R.id.adUnit)).getChildAt(0) instanceof AdView);
		int art = shadowOf(image.getDrawable()).getCreatedFromResId();
		// The shown house-ad picture decides which market URL the click must open; any picture not
		// checked here falls back to the Sneeze URL.
		String url = art == R.drawable.sleepdiary_advertise ? Features.getSleepDiaryMarketUrl()
				: art == R.drawable.headache ? Features.getHeadacheMarketUrl()
				: art == R.drawable.stockometer ? Features.getStockOMeterMarketUrl() : Features.getSneezeMarketUrl();
		image.performClick();
		assertEquals(url, opened(screen));

		screen.findViewById(R.id.close).performClick();
		// Idling two seconds of main-looper time lets the delayed hiding after close run before
		// the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(View.GONE, screen.findViewById(R.id.adNetwork).getVisibility());
		assertEquals(View.GONE, image.getVisibility());
	}

	@Test
	public void mainScreenLimitsTrialNightsOffersBuyAndPromotesOnExit() {
		// Gives the package a signature, so code that reads the package signatures finds one.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).signatures =
				new Signature[] { new Signature("cert".getBytes()) };
		StartActivity main = Robolectric.setupActivity(StartActivity.class);
		DBAdaptor db = new DBAdaptor(main);
		// Nights i = 1..7 each start at i·1,000,000 ms and last 500,000 ms; for i = 3 that is
		// 3,000,000 to 3,500,000.
		for (int i = 1; i <= 7; i++) {
			AlarmEntry e = new AlarmEntry();
			e.setStartTimestamp(1000000L * i);
			e.setEndTimestamp(1000000L * i + 500000L);
			db.open();
			SqlTools.insertAlarmEntry(db, e);
			db.close();
			if (i >= 6) {
				// the 7th night may still start, with the last-night notice; the 8th may not
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
				// Start/stop is clicked only after the 6th and 7th nights are stored, each time
				// after five seconds of idling.
				main.findViewById(R.id.start_stop).performClick();
			}
			// After six stored nights, notification 98733224 must say that one trial night is
			// left.
			if (i == 6) {
				Notification n = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
						.getNotification(98733224);
				assertEquals(String.format(main.getString(R.string.upgrade_pro_version), "1"),
						n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			}
		}
		// After seven nights the click shows the trial-limit toast for 7 and starts no service.
		assertEquals(String.format(main.getString(R.string.trial_limited), 7), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedService());

		// The menu is built and prepared by hand so that the lite-only buy item's visibility can
		// be read.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.m_buy).isVisible());
		main.onOptionsItemSelected(menu.findItem(R.id.m_buy));
		assertEquals(Features.getMarketUrl(), opened(main));

		// With the rated flag set, two back presses must start BuyPromoActivity and finish the
		// main screen.
		main.getSharedPreferences("froggysnooze_preference", 0).edit().putBoolean("prefs_rated_app", true).commit();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(BuyPromoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	/**
	 * Stores one night whose end is start + seconds · 1000 ms.
	 */
	private static void night(Context c, long start, long seconds) {
		AlarmEntry e = new AlarmEntry();
		e.setStartTimestamp(start);
		e.setEndTimestamp(start + seconds * 1000);
		DBAdaptor db = new DBAdaptor(c);
		db.open();
		SqlTools.insertAlarmEntry(db, e);
		db.close();
	}

	@Test
	public void nightsOverviewAddsNothingAndDeletesOnlyShortNights() {
		// The two starts are 100,000,000 ms apart; the 601-second night is the older one.
		night(RuntimeEnvironment.getApplication(), 1000000000000L, 601);
		night(RuntimeEnvironment.getApplication(), 1000100000000L, 600); // newest: listed first
		NightsOverview a = Robolectric.setupActivity(NightsOverview.class);
		a.findViewById(R.id.add).performClick();
		assertEquals(a.getString(R.string.pro_version_feature), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < 2; i++) { // the 600 s night goes, the 601 s one stays
			// Selects context item 2 for list position 0; the overridden getMenuInfo supplies an
			// AdapterContextMenuInfo with no target view and id 0.
			a.onContextItemSelected(new RoboMenuItem(2) {
				@Override
				public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
					return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
				}
			});
		}
		assertEquals(1, list.getAdapter().getCount());
		// The first pass deletes the 600-second night at position 0. The second pass reaches the
		// 601-second night, which moves up to position 0, is refused and shows the pro-only toast.
		assertEquals(601, ((AlarmEntry) list.getAdapter().getItem(0)).getDurationInSeconds());
		assertEquals(a.getString(R.string.pro_version_feature), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exportRefusesImportOutsideTestModeAndKeepsAutoBackupOff() {
		ExportOverview a = Robolectric.setupActivity(ExportOverview.class);
		a.findViewById(R.id.export_import).performClick();
		assertEquals(a.getString(R.string.trial_limited2), ShadowToast.getTextOfLatestToast());
		// Outside test mode import only shows the trial toast. In test mode it tries to read
		// sleepDiary/sleep.db, which is missing here, so it fails.
		Features.setTest(true);
		try {
			a.findViewById(R.id.export_import).performClick();
			assertEquals(a.getString(R.string.import_failed) + " sleepDiary/sleep.db", ShadowToast.getTextOfLatestToast());
		} finally {
			Features.setTest(false);
		}
		CheckBox backup = (CheckBox) a.findViewById(R.id.auto_backup);
		// The click is turned back, so the box stays unchecked and the preference key is never
		// written.
		backup.performClick();
		assertFalse(backup.isChecked());
		assertEquals(a.getString(R.string.pro_version_feature), ShadowToast.getTextOfLatestToast());
		assertFalse(a.getSharedPreferences("froggysnooze_preference", 0).contains("pref_enable_auto_backup"));
	}

	/**
	 * Sends a down/up pair at (1,1) so that touch handlers on the row run, then returns the intent
	 * this started, or null.
	 */
	private static Intent tap(Activity a, int row) {
		View v = a.findViewById(row);
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void sleepEntrySettingsGateTheActivitiesRowByRating() {
		ActivityController<SleepEntrySettingsOverview> c = Robolectric.buildActivity(SleepEntrySettingsOverview.class).setup();
		SleepEntrySettingsOverview a = c.get();
		// In lite the medicament and interruption rows start nothing.
		assertNull(tap(a, R.id.medicament_entries));
		assertNull(tap(a, R.id.interruption_entries));
		// Until the app is rated, the activities row sends the user to RateUsFeature.
		assertEquals(RateUsFeature.class.getName(), tap(a, R.id.activity_entries).getComponent().getClassName());

		a.getSharedPreferences("froggysnooze_preference", 0).edit().putBoolean("prefs_rated_app", true).commit();
		// Pausing and resuming makes the screen read the changed preferences again.
		c.pause().resume();
		assertEquals(ActivitiesCategory.class.getName(), tap(a, R.id.activity_entries).getComponent().getClassName());
		assertEquals(View.GONE, a.findViewById(R.id.free).getVisibility());

		// Once the never-rate flag is set, the activities row starts nothing, the pro-only mark is
		// shown and the title turns to the disabled colour.
		a.getSharedPreferences("froggysnooze_preference", 0).edit().putBoolean("prefs_never_rate_this_app", true).commit();
		c.pause().resume();
		assertNull(tap(a, R.id.activity_entries));
		assertEquals(View.VISIBLE, a.findViewById(R.id.pro_only).getVisibility());
		assertEquals(a.getResources().getColor(R.color.list_text_disabled),
				((TextView) a.findViewById(R.id.activity_entries_title)).getCurrentTextColor());
	}

	@Test
	public void alarmServiceNotificationCarriesTheLiteName() {
		Context app = RuntimeEnvironment.getApplication();
		// the service sets the edition again from the stored flag (a pro package name keeps it)
		app.getSharedPreferences("froggysnooze_preference", 0).edit().putBoolean(Constants.IS_LITE_MODE, true).commit();
		Robolectric.buildService(AlarmService.class).create();
		// The service posts notification 98763224 when it is created, and its title must be the
		// lite app name.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(98763224);
		assertEquals(app.getString(R.string.app_lite_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
