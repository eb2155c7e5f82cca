/*
 * Checks that removing a widget id drops only that id, keeps the others in the order they were
 * recorded, ignores an id never recorded, and leaves an empty list once every id is gone.
 */
package com.telmero.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureActivityTest {

	@Test
	public void removeWidgetIdRemovesOnlyThatId() {
		Context context = RuntimeEnvironment.getApplication();
		for (int id : new int[] {112, 12, 40}) {
			WidgetConfigureActivity.recordWidgetId(id, context);
		}
		// 12 ends 112 and 4 begins 40, yet both 112 and 40 stay recorded.
		WidgetConfigureActivity.removeWidgetId(12, context);
		assertEquals(Arrays.asList(112, 40), WidgetConfigureActivity.fetchWidgetIds(context));
		WidgetConfigureActivity.removeWidgetId(4, context);
		assertEquals(Arrays.asList(112, 40), WidgetConfigureActivity.fetchWidgetIds(context));
		WidgetConfigureActivity.removeWidgetId(112, context);
		WidgetConfigureActivity.removeWidgetId(40, context);
		assertEquals(Arrays.asList(), WidgetConfigureActivity.fetchWidgetIds(context));
	}
}
