/*
 * Checks CategoryManager's category tree in the sleep database and the three category views built
 * on it. Root categories belong to groups, and child categories hang under a root. Entries link to
 * children by entry id and table name, with a checked flag and a scale. The UI tests put a layout
 * into a bare host activity and drive it with touches through the window, picks from the latest
 * quick-action popup and the add field. They then read the stored categories back to see what the
 * gestures changed. Each helper idles the main looper, so posted work finishes before the next
 * step.
 */
package com.telmero.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.brasato.froggysnooze.Constants;
import com.telmero.R;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;
import com.telmero.ui.CategoryGroupLayout;
import com.telmero.ui.CategoryLayout;
import com.telmero.ui.CategoryRootLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

	/**
	 * The three groups that seed creates, in the order it visits them.
	 */
	private static final String[] GROUPS = { Constants.CATEGORY_INTERRUPTION, Constants.CATEGORY_MEDICAMENTS, Constants.CATEGORY_ACTIVITIES };

	/** The steps of BootStrap.firstsetupCategories. */
	private static void seed(CategoryManager manager) {
		for (String group : GROUPS) {
			// The isRootGroupEmpty check keeps a second seeding from adding anything, as the first
			// test relies on.
			if (manager.isRootGroupEmpty(group)) {
				// The root's name is the group id lower-cased, and the group id fills both
				// remaining arguments.
				CategoryRootEntity entity = manager.addRootCategory(group.toLowerCase(), group, group);
				long id = entity.getId();
				// The mixed-case names let tests check that sorting ignores case: Bath, coffee,
				// Walk.
				manager.addChildCategory(id, "Walk " + group);
				manager.addChildCategory(id, "coffee " + group);
				manager.addChildCategory(id, "Bath " + group);
			}
		}
	}

	/**
	 * Each name is followed by ';', so an empty list gives an empty string.
	 */
	private static String names(List<CategoryChildItem> items) {
		StringBuilder sb = new StringBuilder();
		for (CategoryChildItem item : items) {
			sb.append(item.getName()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void seededCategoriesAndLinksPerEntry() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		seed(manager);
		// Seeding twice must still leave three roots with three children each.
		seed(manager);

		assertEquals(3, manager.getRootCategories().size());
		CategoryRootEntity root = manager.getRootCategory(Constants.CATEGORY_ACTIVITIES);
		assertEquals(Constants.CATEGORY_ACTIVITIES, root.getIdentifier());
		List<CategoryEntity> children = manager.fetchChildCategories(root.getId(), false);
		assertEquals(3, children.size());
		// sorted by name, any case
		long bath = children.get(0).getId();
		long coffee = children.get(1).getId();
		long walk = children.get(2).getId();
		assertEquals("coffee " + Constants.CATEGORY_ACTIVITIES, children.get(1).getName());

		// as CategoryGroupLayout saves them for entries 1 and 2
		manager.add(1, "alarm_entry", walk, true, 4);
		// The arguments are entry id, table name, child id, checked flag and scale; getChild reads
		// the flag and scale back below.
		manager.add(1, "alarm_entry", bath, true, 1);
		manager.add(2, "alarm_entry", coffee, true, 1);

		String a = Constants.CATEGORY_ACTIVITIES;
		// get lists a group's linked children for one entry, sorted by name, so Bath comes before
		// Walk.
		assertEquals("Bath " + a + ";Walk " + a + ";", names(manager.get(1, "alarm_entry", a)));
		// The table name is matched regardless of case.
		assertEquals("coffee " + a + ";", names(manager.get(2, "ALARM_ENTRY", a)));
		// A group with no links gives an empty list, not null.
		assertEquals("", names(manager.get(1, "alarm_entry", Constants.CATEGORY_MEDICAMENTS)));

		// getChild takes the child id first and the entry id second, the reverse of add.
		CategoryChildItem child = manager.getChild(walk, 1, "alarm_entry");
		assertTrue(child.isFilled() && child.isChecked());
		assertEquals(4, child.getScale());
		// coffee is linked only to entry 2, so it is not filled for entry 1.
		assertFalse(manager.getChild(coffee, 1, "alarm_entry").isFilled());

		manager.delete(1, "alarm_entry", walk);
		// After the delete only Bath stays; this overload of get takes the root id instead of the
		// group name.
		assertEquals("Bath " + a + ";", names(manager.get(1, "alarm_entry", root.getId())));
	}

	@Test
	public void addingARootTwiceKeepsOne() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		// a lower-case identifier is stored upper-cased
		long pills = manager.addRootCategory("Pills", "category_medicaments", "category_medicaments").getId();
		// Adding the same name again in another case returns the existing root's id instead of a
		// second root.
		assertEquals(pills, manager.addRootCategory("pills", "category_medicaments", "category_medicaments").getId());
		assertEquals(1, manager.getRootCategories(Constants.CATEGORY_MEDICAMENTS).size());

		// as CategoryRootLayout adds them to a group
		long yoga = manager.addRootCategory("Yoga", Constants.CATEGORY_ACTIVITIES).getId();
		// A trailing space is ignored as well, so "yoga " matches "Yoga".
		assertEquals(yoga, manager.addRootCategory("yoga ", Constants.CATEGORY_ACTIVITIES).getId());
		assertEquals(1, manager.getRootCategories(Constants.CATEGORY_ACTIVITIES).size());
	}

	private static Activity show(View content) {
		// A bare activity gives the view a window, a layout pass and touch dispatch.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.setContentView(content);
		// Idling lets the posted layout finish, so views have a size and position before touch
		// reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/** Sends one touch event to the middle of the view, through its window. */
	private static void touch(View v, int action) {
		int[] at = new int[2];
		// Window position plus half the size aims at the view's centre. Dispatching from the root
		// lets the parents route the event as a real tap would be routed.
		v.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action,
				at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks entry pos of the quick-action bar shown last. */
	private static void pick(int pos) {
		// The bar is a popup window whose entries are the children of its tracks group, so pos is
		// a child index.
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.tracks);
		tracks.getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types the name into the add field and presses the add button, which saves it as a new row or
	 * into the row chosen for edit.
	 */
	private static void save(View layout, String name) {
		((EditText) layout.findViewById(R.id.addfield)).setText(name);
		layout.findViewById(R.id.add_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void groupTitleTapChecksItsBoxOnceAndAScrollLeavesIt() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		seed(manager);
		CategoryGroupLayout group = new CategoryGroupLayout(RuntimeEnvironment.getApplication());
		group.setShowExpanded(true);
		group.initialize(manager, Constants.CATEGORY_ACTIVITIES);
		show(group);
		View title = group.findViewById(R.id.title);
		CheckBox box = (CheckBox) group.findViewById(R.id.cbox);

		// DOWN then CANCEL leaves the box unchecked; only DOWN then UP on the title checks it.
		touch(title, MotionEvent.ACTION_DOWN);
		touch(title, MotionEvent.ACTION_CANCEL);
		assertFalse(box.isChecked());
		touch(title, MotionEvent.ACTION_DOWN);
		touch(title, MotionEvent.ACTION_UP);
		assertTrue(box.isChecked());
	}

	@Test
	public void childRenameGoesToTheRowChosenForEdit() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		seed(manager);
		CategoryLayout layout = new CategoryLayout(RuntimeEnvironment.getApplication());
		layout.initialize(manager, Constants.CATEGORY_ACTIVITIES);
		show(layout);
		ListView list = (ListView) layout.findViewById(R.id.list);

		// Row 0 is Bath, and entry 0 of its bar chooses it for edit. The later tap on row 1 must
		// not move the rename, so Bath becomes "Hot bath" and sorts after coffee.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pick(0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		save(layout, "Hot bath");
		List<CategoryEntity> children = manager.fetchChildCategories(manager.getRootCategory(Constants.CATEGORY_ACTIVITIES).getId(), true);
		assertEquals("coffee " + Constants.CATEGORY_ACTIVITIES, children.get(0).getName());
		assertEquals("Hot bath", children.get(1).getName());
	}

	@Test
	public void rootLongPressOnlyOpensTheBarAndRenameKeepsItsRow() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		seed(manager);
		String a = Constants.CATEGORY_ACTIVITIES;
		// Two more roots in the same group give the list three rows.
		manager.addRootCategory("evening", "EVENING", a);
		manager.addRootCategory("morning", "MORNING", a);
		CategoryRootLayout roots = new CategoryRootLayout(RuntimeEnvironment.getApplication());
		roots.initialize(manager, a, Activity.class);
		Activity host = show(roots);
		ListView list = (ListView) roots.findViewById(R.id.list);

		// Holding DOWN for a second before UP makes a long press; it must open the quick-action
		// bar and start no activity.
		touch(list.getChildAt(1), MotionEvent.ACTION_DOWN);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		touch(list.getChildAt(1), MotionEvent.ACTION_UP);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Entry 0 of row 1's bar chooses that row for edit.
		pick(0);
		// The long click on row 2 opens its bar, where entry 1 is picked and the dialog confirmed.
		// One root fewer remains, and the later save must still rename row 1.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
		pick(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		save(roots, "Night");
		// Of the two roots left, the renamed one is second.
		List<CategoryRootEntity> left = manager.getRootCategories(a, true);
		assertEquals(2, left.size());
		assertEquals("Night", left.get(1).getName());
	}
}
