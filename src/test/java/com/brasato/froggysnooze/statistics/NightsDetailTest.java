/*
 * Covers the single-night screen opened with an "ID" extra. The first test checks the fact list,
 * the frog and sheep images and the movement chart, then paging to the chart by a fling and
 * deleting the night. The second checks the help action, sharing the chart as a PNG, and the chart
 * being hidden when no movement is stored. Data come from Nights and CategoryManager before the
 * screen is built, and the delete check reads the tables again afterwards.
 */
package com.brasato.froggysnooze.statistics;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.marketing.ChartHelp;
import com.steema.teechart.TChart;
import com.telmero.tools.CategoryManager;

import com.telmero.ui.DragableSpaceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NightsDetailTest {

	private static NightsDetail open(long id) {
		// The screen learns which night to show from the long "ID" extra.
		return Robolectric.buildActivity(NightsDetail.class, new Intent().putExtra("ID", id)).setup().get();
	}

	@Test
	public void factsMovementChartPagesAndDelete() {
		Calendar week = Nights.weekStart();
		long id = Nights.add(week, 0, 7.5, 4, 2);
		// three rows above the deep-sleep line (1 + 0.7): 15 minutes awake
		Nights.move(Nights.start(week, 0), 1, 1, 1, 4, 4, 4, 1, 1);
		CategoryManager cm = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		long root = cm.addRootCategory("Activities", "CATEGORY_ACTIVITIES", "CATEGORY_ACTIVITIES").getId();
		cm.add(id, "alarm_entry", cm.addChildCategory(root, "Sport"), true, 0);

		NightsDetail a = open(id);
		ListView list = (ListView) a.findViewById(R.id.list);
		StringBuilder facts = new StringBuilder();
		// Items 0 and 1 are not facts, so reading starts at 2; item 0 holds the two images checked
		// below.
		for (int i = 2; i < list.getAdapter().getCount(); i++) {
			NightsDetail.Container c = (NightsDetail.Container) list.getAdapter().getItem(i);
			facts.append(c.title).append('=').append(c.result).append(c.isRedText ? "!" : "").append('|');
		}
		// The 7.5-hour night less 15 minutes awake gives 7 h 15 of real sleep. That is 45 minutes
		// under the stored ideal of 8 hours, so it shows in red. The 22:00 bedtime plus 7.5 hours
		// gives the 5:30 wake-up.
		assertEquals(a.getString(R.string.duration) + "=7 hour  30 mins|Real sleep time=7 hours  15 mins|Sleep deficit=- 45 minutes!|"
				+ "Ideal sleep time=8.0 hours|Bedtime=22:00|Wake-up=5:30|Diary filled in=Yes|Activities=Sport|"
				+ "Medicaments=not set|Interruptions=not set|Notes=not set|", facts.toString());
		NightsDetail.Container images = (NightsDetail.Container) list.getAdapter().getItem(0);
		// Feeling 2 shows frog_ok and rating 4 shows sheep_4.
		assertEquals(R.drawable.frog_ok, shadowOf(images.imageLeft).getCreatedFromResId());
		assertEquals(R.drawable.sheep_4, shadowOf(images.imageRight).getCreatedFromResId());

		TChart chart = Nights.chart(a);
		// Each speed appears raised by 0.5, with a 0.5 point on each side, so the eight rows fill
		// x 1 to 8 between x 0 and x 9.
		assertTrue(Nights.points(chart.getSeries().getSeries(0)).startsWith("0:0.5 1:1.5 2:1.5 3:1.5 4:4.5 5:4.5 6:4.5 7:1.5 8:1.5 9:0.5"));
		// The second series is the flat deep-sleep line, read far along at point 50.
		assertEquals(1.7, chart.getSeries().getSeries(1).getYValues().getValue(50), 1e-9);
		assertEquals("Deep sleep", chart.getAxes().getLeft().getLabels().getItems().getItem(0).getText());

		// a fling to the left shows the chart page and fills its dot
		View space = a.findViewById(R.id.details);
		DragableSpaceTest.swipe(space, 250, 50, 50);
		assertEquals(R.drawable.dot_full, shadowOf(((ImageView) a.findViewById(R.id.dot2)).getDrawable()).getCreatedFromResId());

		// The cancel button is on the last row, which is built here through the adapter rather
		// than taken from the list's children.
		View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		last.findViewById(R.id.cancel).performClick();
		// Confirming the dialog runs the delete, and idling the main looper lets posted work
		// finish before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals(NightsOverview.class.getName(), back.getComponent().getClassName());
		DBAdaptor db = new DBAdaptor(a);
		db.open();
		// Counts cannot be negative, so a zero sum means both the night and its movement rows are
		// gone.
		assertEquals(0, db.getCount("alarm_entry") + db.getCount("movement_data"));
		db.close();
	}

	@Test
	public void shareWritesThePngAndOffersItHelpOpensAndNoMovementHidesTheChart() throws Exception {
		// External storage reports mounted, so the screen can write the chart file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NightsDetail a = open(Nights.add(Nights.weekStart(), 0, 7.5, 4, 2));
		// This night has no movement rows, so the chart layout is gone and the no-data text shows
		// instead.
		assertEquals(View.GONE, a.findViewById(R.id.linearLayoutTchart_detail).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_no_data).getVisibility());

		ViewGroup actions = (ViewGroup) a.findViewById(R.id.actionbar_actions);
		// The first action in the bar opens the chart help.
		actions.getChildAt(0).findViewById(R.id.actionbar_item).performClick();
		assertEquals(ChartHelp.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		actions.getChildAt(1).findViewById(R.id.actionbar_item).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share action wraps an ACTION_SEND in a chooser, and the inner intent is found under
		// EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		// The chart is expected as sleep_chart.png, in a folder named after the package on
		// external storage.
		File png = new File(new File(Environment.getExternalStorageDirectory(), a.getPackageName()), "sleep_chart.png");
		assertEquals(Uri.fromFile(png), send.getParcelableExtra(Intent.EXTRA_STREAM));
		byte[] head = new byte[4];
		FileInputStream in = new FileInputStream(png);
		in.read(head);
		in.close();
		// The first four bytes must be the start of the PNG signature, so the file holds encoded
		// image data rather than being empty.
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G' }, head);
	}
}
