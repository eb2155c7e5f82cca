/*
 * Builds an ActionBar without attributes, registers two actions and a home click listener, then
 * taps each child to record the order in which the callbacks fire.
 */
package com.telmero.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.telmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionBarTest {

	@Test
	public void actionsAndHomeTap() {
		ActionBar bar = new ActionBar(RuntimeEnvironment.getApplication(), null);
		final List<String> calls = new ArrayList<String>();
		bar.addAction(action("settings", calls), 0);
		// Both actions are inserted at index 0, so charts, added later, ends up as the first
		// child.
		bar.addAction(action("charts", calls), 0);
		bar.setOnClicklistener(new View.OnClickListener() {
			public void onClick(View v) {
				calls.add("home");
			}
		});

		ViewGroup actions = (ViewGroup) bar.findViewById(R.id.actionbar_actions);
		assertEquals(2, actions.getChildCount());
		actions.getChildAt(0).performClick();
		actions.getChildAt(1).performClick();
		bar.findViewById(R.id.actionbar_home_bg).performClick();
		// Child 0 ran charts and child 1 ran settings, and the home background forwards its tap to
		// the listener set through setOnClicklistener.
		assertEquals("[charts, settings, home]", calls.toString());
	}

	/**
	 * Each action uses a fixed drawable and appends its name to the shared list when performed.
	 */
	private ActionBar.Action action(final String name, final List<String> calls) {
		return new ActionBar.Action() {
			public int getDrawable() {
				return R.drawable.round_button_normal;
			}

			public void performAction(View view) {
				calls.add(name);
			}
		};
	}
}
