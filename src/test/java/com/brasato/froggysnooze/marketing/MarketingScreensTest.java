/*
 * Drives the help pages, the ad banner, the feature-request mail, the two rating screens and the
 * rating prompt on leaving the main screen. Each test builds its activity with Robolectric, acts
 * through clicks, touch events or key events, and then checks the started intent, finishing state
 * and the shared preference file "froggysnooze_preference". The rating tests clear that file
 * themselves, because its contents decide what the screens do next.
 */
package com.brasato.froggysnooze.marketing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MarketingScreensTest {

	/**
	 * Returns the resource id that an image view's drawable was inflated from, read through its
	 * Robolectric shadow.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "de")
	public void helpPagesMoveTheDotsShowLocalisedPicturesAndCloseToTheMainScreen() {
		Help help = Robolectric.buildActivity(Help.class, new Intent().putExtra("menu", true)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Under the German locale the first page keeps its English picture, while the second page
		// uses the German one.
		assertEquals(R.drawable.help1_en, image(help, R.id.help_image1));
		assertEquals(R.drawable.help2_de, image(help, R.id.help_image2));

		View pages = help.findViewById(R.id.details);
		// A leftward drag from x=250 to x=50 over three events moves one page on, which fills the
		// second dot and empties the first.
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 100, 0));
		assertEquals(R.drawable.dot_full, image(help, R.id.dot2));
		assertEquals(R.drawable.dot_empty, image(help, R.id.dot1));

		help.findViewById(R.id.close).performClick();
		Intent main = shadowOf(help).getNextStartedActivity();
		// Close returns to StartActivity with CLEAR_TOP, stores that the help intro was seen, and
		// finishes Help.
		assertEquals(StartActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(help.getSharedPreferences("froggysnooze_preference", 0).getBoolean("display_help_intro", true));
		assertTrue(help.isFinishing());
	}

	/** The ad layout without one of its parts: the ad slides in (on a coin toss) and the close button hides it. */
	private static void adClosesWithout(int part) {
		Activity screen = Robolectric.setupActivity(Activity.class);
		screen.setContentView(R.layout.main_ad_network);
		// The named part is detached from its parent, so the close path runs on a layout that
		// lacks it.
		View missing = screen.findViewById(part);
		((ViewGroup) missing.getParent()).removeView(missing);
		View ad = screen.findViewById(R.id.adNetwork);
		// Each call decides by chance whether the ad animates in. Up to 100 tries make a miss
		// vanishingly unlikely, and the loop stops as soon as an animation is attached.
		for (int i = 0; i < 100 && ad.getAnimation() == null; i++)
			new Advertise().displayAds(screen, "unit");
		screen.findViewById(R.id.close).performClick();
		// Idling one second lets the hiding run to its end before the visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ad.getVisibility());
	}

	@Test
	public void adClosesWithoutItsBannerOrItsImage() {
		adClosesWithout(R.id.adUnit);
		adClosesWithout(R.id.image);
	}

	@Test
	public void featureRequestMailsWithItsSubject() {
		FeatureRequest screen = Robolectric.setupActivity(FeatureRequest.class);
		screen.findViewById(R.id.emailButton).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("FeatureRequest: "));
	}

	@Test
	public void rateScreensStoreReviewNeverAndLater() {
		for (Class<? extends Activity> c : new Class[] { RateUsActivity.class, RateUsFeature.class }) {
			Activity rate = Robolectric.setupActivity(c);
			SharedPreferences prefs = rate.getSharedPreferences("froggysnooze_preference", 0);
			// The preferences are cleared after the screen has started, so only what the buttons
			// write is seen.
			prefs.edit().clear().commit();
			rate.findViewById(R.id.later).performClick();
			assertTrue(rate.isFinishing());
			// Later only finishes; it writes no preference at all.
			assertTrue(prefs.getAll().isEmpty());

			rate = Robolectric.setupActivity(c);
			rate.findViewById(R.id.review).performClick();
			// Review starts the store page for a result; the rated flag appears only once the OK
			// result is delivered, and the never key stays absent.
			Intent market = shadowOf(rate).getNextStartedActivityForResult().intent;
			assertEquals(Features.getCurrentMarketUrl(), market.getDataString());
			shadowOf(rate).receiveResult(market, Activity.RESULT_OK, null);
			assertTrue(prefs.getBoolean("prefs_rated_app", false));
			assertFalse(prefs.contains("prefs_never_rate_this_app"));
			assertTrue(rate.isFinishing());

			// Cleared again so the never case starts from an empty file.
			prefs.edit().clear().commit();
			rate = Robolectric.setupActivity(c);
			rate.findViewById(R.id.never).performClick();
			// Never sets both the rated flag and the never flag before finishing.
			assertTrue(prefs.getBoolean("prefs_rated_app", false));
			assertTrue(prefs.getBoolean("prefs_never_rate_this_app", false));
			assertTrue(rate.isFinishing());
		}
	}

	@Test
	public void mainScreenAsksForARatingOnExitAfterThreeDays() {
		Application app = RuntimeEnvironment.getApplication();
		// Gives the app's package one signature before StartActivity is created.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("cert".getBytes()) };
		SharedPreferences prefs = app.getSharedPreferences("froggysnooze_preference", 0);
		// Runs once with the first launch set to now and once with time 0, which lies far more
		// than three days back.
		for (long firstLaunch : new long[] { System.currentTimeMillis(), 0 }) {
			prefs.edit().putLong("date_firstlaunch", firstLaunch).commit();
			StartActivity main = Robolectric.setupActivity(StartActivity.class);
			// The main screen finishes only after a second back press.
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(main.isFinishing());
			Intent next = shadowOf(main).getNextStartedActivity();
			// Only the old first-launch date leads on to RateUsActivity; with a fresh date nothing
			// is started on exit.
			if (firstLaunch == 0) {
				assertEquals(RateUsActivity.class.getName(), next.getComponent().getClassName());
			} else {
				assertEquals(null, next);
			}
		}
	}
}
