/*
 * Launches the app's launcher activity under Robolectric on a simulated device and follows any
 * activities it hands over to. It then prints the visible texts of the screen that stays open and
 * draws that screen to target/start.png. playDevice() and launch() are public and static so
 * StartActivityTest can reuse them, and start() calls playDevice() before launching, the same
 * order device() uses there.
 */
package com.brasato.froggysnooze;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

/**
 * Starts the app as a phone does: `mvn -B test -Dtest=StartApp`. Not one of the tests (its name
 * keeps it out of `mvn test`); the start-path tests borrow its device part and its launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		playDevice();
		Context app = RuntimeEnvironment.getApplication();
		// The launcher intent names the first activity, and launch() follows the hand-overs from
		// there.
		Activity screen = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("Screen shown: " + screen.getClass().getName());
		View root = screen.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly 480 x 800, giving it the size of the
		// bitmap it is drawn into; in NATIVE graphics mode the canvas paints real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/start.png");
	}

	/** The phone's part: a signed package, mounted external storage, an accelerometer. */
	public static void playDevice() {
		Context app = RuntimeEnvironment.getApplication();
		// Gives the installed package a single signature built from the bytes of a fixed string.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("device certificate".getBytes()) };
		// Mounted external storage lets code that writes there, such as the database backup, find
		// a usable directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// After this, getDefaultSensor(TYPE_ACCELEROMETER) returns a sensor that tests can send
		// readings to.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	/**
	 * Starts the intent's activity and each one it hands over to, running the main looper for a
	 * few seconds on each, until one stays open; returns that one.
	 */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		Activity activity;
		do {
			// The class is loaded by the component's name, so every intent followed has to name
			// its component explicitly.
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			activity = Robolectric.buildActivity(c, intent).setup().get();
			// Three seconds of looper time let the activity finish or start its successor before
			// the next intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			intent = shadowOf(activity).getNextStartedActivity();
		} while (activity.isFinishing() && intent != null);
		return activity;
	}

	/**
	 * Prints the text of each non-empty TextView that is shown and has a visible area, walking the
	 * tree depth first; a view that is not shown cuts off its whole subtree.
	 */
	private static void printTexts(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
