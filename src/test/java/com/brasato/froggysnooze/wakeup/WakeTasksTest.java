/*
 * Checks how the wake-up task screens end. Each one finishes with RESULT_OK and a result intent
 * whose SNOOZE and KILL_ALARM extras tell the caller whether to snooze or stop. Six back presses
 * on the sheep task, the stop menu item on the QR task and a DOWN then UP on the shake task's
 * snooze view each produce such a result.
 */
package com.brasato.froggysnooze.wakeup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.brasato.froggysnooze.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WakeTasksTest {

	/**
	 * Asserts that the task is finishing and its result code is RESULT_OK before handing back the
	 * result intent, so every caller checks both.
	 */
	private static Intent result(Activity task) {
		assertTrue(task.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(task).getResultCode());
		return shadowOf(task).getResultIntent();
	}

	@Test
	public void backSixTimesStopsTheAlarm() {
		CountSheepTask sheep = Robolectric.buildActivity(CountSheepTask.class).setup().get();
		for (int i = 0; i < 5; i++)
			sheep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("Press back 5 more times to stop the alarm.", ShadowToast.getTextOfLatestToast());
		// Five presses leave the task running; only the sixth finishes it.
		assertFalse(sheep.isFinishing());
		sheep.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(result(sheep).getBooleanExtra("SNOOZE", true));
	}

	@Test
	public void menuStopKillsTheAlarmAndSnoozeSnoozes() {
		QRCodeTask qr = Robolectric.buildActivity(QRCodeTask.class).setup().get();
		qr.onOptionsItemSelected(new RoboMenuItem(R.id.m_stop));
		Intent stop = result(qr);
		// Each read default is the opposite of the expected value, so the assertion fails if the
		// extra is missing.
		assertFalse(stop.getBooleanExtra("SNOOZE", true));
		assertTrue(stop.getBooleanExtra("KILL_ALARM", false));

		ShakePhoneTask shake = Robolectric.buildActivity(ShakePhoneTask.class).setup().get();
		shake.findViewById(R.id.snooze).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// DOWN alone must not finish the task; the UP on the snooze view does.
		assertFalse(shake.isFinishing());
		shake.findViewById(R.id.snooze).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(result(shake).getBooleanExtra("SNOOZE", false));
	}
}
