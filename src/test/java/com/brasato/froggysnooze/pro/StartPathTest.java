/*
 * Follows the pro app's start path: the market license gates, the buy screen, migration of data
 * from the lite app, and the launch receiver. Launches go through StartApp.launch, with a device
 * prepared in @Before by StartApp.playDevice. launchEightTimes carries the shared gate scenario:
 * the license check starts only on later launches, and the eighth launch ends on the buy screen.
 * Each test then checks the screen it ends on, the intents that screen starts, or the database
 * contents.
 */
package com.brasato.froggysnooze.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.brasato.froggysnooze.StartApp;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.marketing.Help;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The manifest's launcher intent, so a launch enters the app the same way a user's tap would.
	 */
	private final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

	@Before
	public void device() {
		StartApp.playDevice();
	}

	/** Eight launches through a gate on the refusing stand-in; returns the screen of the 8th. */
	private Activity launchEightTimes(Intent gate) throws Exception {
		Activity screen = null;
		for (int n = 1; n <= 8; n++) {
			// Reset before each launch so showedToast reflects only the current launch.
			ShadowToast.reset();
			screen = StartApp.launch(gate);
			// Launches 1 to 5 run without the checking toast, and 6 to 8 show it. The first seven
			// reach Help, and the 8th lands on BuyActivity.
			assertEquals("checked on launch " + n, n > 5, ShadowToast.showedToast(app.getString(R.string.checking_license)));
			assertEquals("launch " + n, n < 8 ? Help.class : BuyActivity.class, screen.getClass());
		}
		assertEquals(app.getString(R.string.dont_allow), ((TextView) screen.findViewById(R.id.message)).getText().toString());
		return screen;
	}

	@Test
	public void googleMarketGateAndBuyScreen() throws Exception {
		Activity buy = launchEightTimes(launcher);
		buy.findViewById(R.id.buyButton).performClick();
		Intent market = shadowOf(buy).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// Buy opens the store page of the pro package, and Later only finishes the screen.
		assertEquals("market://details?id=com.brasato.froggysnooze.pro", market.getDataString());
		buy.findViewById(R.id.laterButton).performClick();
		assertTrue(buy.isFinishing());
	}

	@Test
	public void androidPitMarketGate() throws Exception {
		// The AndroidPit gate follows the same eight-launch pattern through its own activity.
		launchEightTimes(new Intent(app, AndroidPitMarket.class));
	}

	@Test
	public void liteDataIsMigratedOnce() throws Exception {
		DBAdaptor db = new DBAdaptor(app);
		db.open();
		AlarmSetting lite = new AlarmSetting();
		lite.setHour(6);
		lite.setMinute(30);
		SqlTools.insertAlarmSetting(db, lite);
		// the lite app's sleep.db on external storage, and an empty pro database
		db.backupToSD("/Android/data/com.brasato.froggysnooze.lite/files/");
		// Emptying the pro table leaves the lite backup as the only place a 6:30 alarm could come
		// from.
		db.delete("alarm_setting", null);
		db.close();

		StartApp.launch(launcher);
		db.open();
		// The first launch copies the lite alarm into the pro database.
		assertEquals(6, SqlTools.fetchAlarmSettings(db).get(0).getHour24HourFormat());
		db.delete("alarm_setting", null);
		db.close();

		// After that alarm is deleted again, a second launch must not bring it back, so the
		// migration runs only once.
		StartApp.launch(launcher);
		db.open();
		assertEquals(0, db.getCount("alarm_setting"));
		db.close();
	}

	@Test
	public void launchAppReceiverStartsTheAppWithoutSplash() throws Exception {
		new LaunchAppReceiver().onReceive(app, new Intent());
		Intent i = shadowOf(app).getNextStartedActivity();
		// pro.BootStrap, then the gate (1st launch, unchecked), each handing on at once
		for (Class<? extends Activity> c : new Class[] { BootStrap.class, GoogleMarket.class }) {
			assertEquals(c.getName(), i.getComponent().getClassName());
			// Each screen is created with the intent its predecessor started, and yields the next
			// started intent in turn.
			i = shadowOf(Robolectric.buildActivity(c, i).create().get()).getNextStartedActivity();
		}
		Activity boot = Robolectric.buildActivity(com.brasato.froggysnooze.BootStrap.class, i).create().get();
		// handed over in onCreate, with no splash shown first
		assertEquals(Help.class.getName(), shadowOf(boot).getNextStartedActivity().getComponent().getClassName());
	}
}
