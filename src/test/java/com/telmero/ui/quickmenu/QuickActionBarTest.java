/*
 * Shows a QuickActionBar anchored to a button and inspects the popup that Robolectric records. It
 * checks the item rows and a relabelled title. It also checks that tapping a row calls the item
 * listener with position and action id, and only then the dismiss listener.
 */
package com.telmero.ui.quickmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickActionBarTest {
	private String clicked;

	@Test
	public void itemsShowAndATapCallsListenerAndDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Button anchor = new Button(activity);
		activity.setContentView(anchor);

		QuickActionBar bar = new QuickActionBar(activity, 0);
		bar.addActionItem(new ActionItem(1, "Edit", null));
		bar.addActionItem(new ActionItem(3, "Disable", null));
		// This relabels the row at position 1, which holds action id 3, as the check on the second
		// row shows.
		bar.refreshActionItem(1, "Enable");
		bar.setOnActionItemClickListener(new QuickActionBar.OnActionItemClickListener() {
			public void onItemClick(QuickActionBar source, int pos, int actionId) {
				clicked = pos + "/" + actionId;
			}
		});
		bar.setOnDismissListener(new QuickActionBar.OnDismissListener() {
			public void onDismiss() {
				// The dismiss listener appends to clicked, so the final value proves the item
				// callback ran before dismissal.
				clicked += " dismissed";
			}
		});
		bar.setAnimStyle(3);
		bar.show(anchor);

		// Robolectric keeps the most recent PopupWindow, which gives access to the bar's content
		// view.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertEquals(2, tracks.getChildCount());
		TextView second = (TextView) tracks.getChildAt(1).findViewById(R.id.tv_title);
		assertEquals("Enable", second.getText().toString());

		tracks.getChildAt(1).performClick();
		// Position 1 and action id 3 both come from the second row.
		assertEquals("1/3 dismissed", clicked);
		assertFalse(popup.isShowing());
	}
}
