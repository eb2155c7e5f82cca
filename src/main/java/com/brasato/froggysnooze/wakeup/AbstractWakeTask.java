/*
 * Base screen for an alarm wake-up challenge. It shows over the lock screen, turns the screen on,
 * wires the shared snooze button, and ends the activity with a result intent whose boolean extra
 * SNOOZE tells the caller whether to snooze. Subclasses call onCreate, set their own layout, and
 * then call init, because init looks up the snooze view by id. The Back key and the stop menu item
 * give other ways out, and each exit path sets RESULT_OK before finish.
 */
package com.brasato.froggysnooze.wakeup;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.telmero.tools.FrogPreferenceManager;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public abstract class AbstractWakeTask extends BaseActivity {
	/**
	 * Counts Back presses not yet acted on; it only grows, and once it reaches MAX_EXIT_COUNT the
	 * next Back press stops the alarm.
	 */
	private int exitCount = 0;
	private final int MAX_EXIT_COUNT = 5;

	/**
	 * Raises the create event
	 * 
	 * @param savedInstanceState
	 *            The bundle
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the challenge appear on top of the lock screen, wake the display
		// and keep it lit while the user works on it.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
						| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
						| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Must run after setContentView, since the snooze button and the action bar come from the
	 * subclass layout.
	 */
	protected void init(){
		initActionBar(false, false, false);
		final Button snooze = (Button) findViewById(R.id.snooze);
		snooze.setText(R.string.snooze);
		snooze.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Swaps the background by hand to show a pressed state; returning true consumes
				// every touch event, so only ACTION_UP triggers the snooze.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					snooze.setBackgroundDrawable(getResources().getDrawable(R.drawable.numberbtnbg_pressed));
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					snooze.setBackgroundDrawable(getResources().getDrawable(R.drawable.numberbtnbg));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					snooze.setBackgroundDrawable(getResources().getDrawable(R.drawable.numberbtnbg));
					playClickSound();
					final Intent intent = new Intent();
					intent.putExtra("SNOOZE", true);
					setResult(RESULT_OK, intent);
					finish();
				}
				return true;
			}
		});
		SharedPreferences appPrefs = this.getSharedPreferences(
				"froggysnooze_preference", Activity.MODE_PRIVATE);
		long alarmRunningStateId = appPrefs.getLong(
				"alarm_running_state_id", -1);
		// The snooze length is read for the running alarm, using the id stored under
		// alarm_running_state_id (-1 when absent), with 10 as the default.
		int snoozeTime = FrogPreferenceManager.getInt(alarmRunningStateId,
				"pref_alarm_snoozey_time", 10);
		// A snooze time of 0 or less hides the button but keeps its space in the layout.
		if (snoozeTime < 1) {
			snooze.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// With MAX_EXIT_COUNT at 5, presses one to five only count and the sixth closes the screen
		// with SNOOZE false; the hint toast appears on the first press only and shows 5.
		if (KeyEvent.KEYCODE_BACK == keyCode && exitCount >= MAX_EXIT_COUNT) {
			final Intent intent = new Intent();
			intent.putExtra("SNOOZE", false);
			setResult(RESULT_OK, intent);
			finish();
			handled = super.onKeyDown(keyCode, event);
		} else if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (exitCount == 0) {
				String backButtonText = String.format(
					getString(R.string.press_to_stop_alarm),
					(MAX_EXIT_COUNT - exitCount));
				Toast.makeText(this, backButtonText, Toast.LENGTH_SHORT).show();
			}
			// Back presses below the limit skip the superclass and return false, so they do not
			// close the activity.
			exitCount++;
			
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	
	/**
	 * Inflates the options menu.
	 * 
	 * @param menu
	 *            The menu
	 * 
	 * @return boolean display the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity, menu);
		return true;
	}

	/**
	 * This hook is called whenever an item in your options menu is selected.
	 * 
	 * @param item
	 *            The menu item
	 * 
	 * @return boolean true to consume the event, false otherwise
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// Stop sends KILL_ALARM alongside SNOOZE false; any other item is still reported as
		// consumed.
		if (itemId == R.id.m_stop) {
			final Intent intent = new Intent();
			intent.putExtra("SNOOZE", false);
			intent.putExtra("KILL_ALARM", true);
			setResult(RESULT_OK, intent);
			finish();
		}
		return true;
	}

}
