/*
 * Checks the calculator's info screen: four swipeable pages with page dots, and a close button
 * that returns to SleepCalculator.
 */
package com.brasato.froggysnooze.sleepcalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brasato.froggysnooze.R;

import com.telmero.ui.DragableSpaceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class SleepCalculatorInfoTest {

	@Test
	public void fourPagesWithDotsAndCloseReturnsToTheCalculator() {
		SleepCalculatorInfo a = Robolectric.setupActivity(SleepCalculatorInfo.class);
		ViewGroup pages = (ViewGroup) a.findViewById(R.id.details);
		assertEquals(4, pages.getChildCount());
		// Swiping left from the first of the four pages moves to the second, so dot2 fills and
		// dot1 empties.
		DragableSpaceTest.swipe(pages, 250, 50, 50);
		assertEquals(R.drawable.dot_full, shadowOf(((ImageView) a.findViewById(R.id.dot2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.dot_empty, shadowOf(((ImageView) a.findViewById(R.id.dot1)).getDrawable()).getCreatedFromResId());

		a.findViewById(R.id.close).performClick();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(SleepCalculator.class.getName(), back.getComponent().getClassName());
		// Close goes back to SleepCalculator with CLEAR_TOP and finishes the info screen.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(a.isFinishing());
	}
}
