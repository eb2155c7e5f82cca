/*
 * Drives the category editors: the per-group lists of ActivitiesCategory, MedicamentsCategory and
 * InterruptionCategory, and the CategoryRootLayout that lists the groups of one kind. type()
 * enters a name in the add field, and action() opens a row's popup and picks an item by position.
 * rows() renders the list as "name;" with " (off)" after disabled rows. Each of these helpers
 * idles the main looper, so adapter updates, popups and dialogs have settled before the next step.
 */
package com.brasato.froggysnooze.sleepentry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.R;
import com.telmero.tools.CategoryManager;
import com.telmero.ui.CategoryRootLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CategoryEditorTest {
	private CategoryManager categories;

	@Before
	public void seedCategories() {
		Robolectric.buildActivity(BootStrap.class).create();
		categories = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
	}

	/**
	 * The looper is idled first so the list has laid out its rows; a visible second column marks a
	 * disabled row.
	 */
	private static String rows(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(((TextView) row.findViewById(R.id.column1)).getText());
			if (row.findViewById(R.id.column2).getVisibility() == View.VISIBLE) sb.append(" (off)");
			sb.append(';');
		}
		return sb.toString();
	}

	private static void type(View screen, String text) {
		((EditText) screen.findViewById(R.id.addfield)).setText(text);
		screen.findViewById(R.id.add_button).performClick();
	}

	/** Opens the quick-action popup of a row (by tap or long press) and picks item pos. */
	private static void action(ListView list, int row, boolean longPress, int pos) {
		shadowOf(Looper.getMainLooper()).idle();
		View v = list.getChildAt(row);
		// Long press goes straight to the listener, while a plain tap uses performItemClick. The
		// popup's tracks container then holds the actions by position: 0 renames, 1 deletes after
		// confirmation, 2 disables.
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, v, row, row);
		else list.performItemClick(v, row, row);
		ViewGroup tracks = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(com.telmero.R.id.tracks);
		tracks.getChildAt(pos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirmDelete() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void categoryIsAddedRenamedDisabledAndDeleted() {
		Activity a = Robolectric.buildActivity(ActivitiesCategory.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list);
		assertEquals("Activities", ((TextView) a.findViewById(R.id.title)).getText().toString());
		// The seeded activities, listed alphabetically.
		assertEquals("Alcohol;Coffee;Sport;", rows(list));

		// Input made only of blanks is refused with the invalid toast.
		type(a.getWindow().getDecorView(), "  ");
		assertEquals(a.getString(R.string.category_invalid), ShadowToast.getTextOfLatestToast());
		type(a.getWindow().getDecorView(), "Tea");
		// A name differing only in case is not added a second time.
		type(a.getWindow().getDecorView(), "tea");
		assertEquals("Alcohol;Coffee;Sport;Tea;", rows(list));

		// Rename copies the name into the add field, and the next add replaces it; the list
		// re-sorts, so Herbal tea moves ahead of Sport.
		action(list, 3, false, 0);
		assertEquals("Tea", ((EditText) a.findViewById(R.id.addfield)).getText().toString());
		type(a.getWindow().getDecorView(), "Herbal tea");
		assertEquals("Alcohol;Coffee;Herbal tea;Sport;", rows(list));

		action(list, 2, false, 2);
		// The disabled row stays listed, but marked (off).
		assertEquals("Alcohol;Coffee;Herbal tea (off);Sport;", rows(list));
		// the form no longer offers a disabled category
		long root = categories.getRootCategory("CATEGORY_ACTIVITIES").getId();
		// Fetched with false, only the three enabled children remain, so the form no longer offers
		// Herbal tea.
		assertEquals(3, categories.fetchChildCategories(root, false).size());

		action(list, 2, false, 1);
		// Delete takes effect only after the dialog is confirmed.
		confirmDelete();
		assertEquals("Alcohol;Coffee;Sport;", rows(list));
	}

	@Test
	public void medicamentAndInterruptionEditorsShowTheirGroups() {
		// The other two editors list their own seeded groups alphabetically.
		assertEquals("Allergy tablet;Painkiller;Sleeping pill;",
				rows((ListView) Robolectric.buildActivity(MedicamentsCategory.class).setup().get().findViewById(R.id.list)));
		assertEquals("Bad dream;Noise;Toilet;",
				rows((ListView) Robolectric.buildActivity(InterruptionCategory.class).setup().get().findViewById(R.id.list)));
	}

	@Test
	public void groupsOfOneKindAreAddedRenamedDisabledDeletedAndOpened() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CategoryRootLayout groups = new CategoryRootLayout(host);
		host.setContentView(groups);
		// The layout is bound to one kind and to the editor class that a tapped group opens.
		groups.initialize(categories, "CATEGORY_ACTIVITIES", ActivitiesCategory.class);
		ListView list = (ListView) groups.findViewById(R.id.list);
		assertEquals("Activities;", rows(list));

		type(groups, "evening");
		// Lowercase input is stored with a capital first letter.
		assertEquals("Activities;Evening;", rows(list));
		// Group rows take their actions by long press, because a plain tap opens the group.
		action(list, 1, true, 0);
		type(groups, "Night");
		action(list, 1, true, 2);
		assertEquals("Activities;Night (off);", rows(list));
		action(list, 1, true, 1);
		confirmDelete();
		assertEquals("Activities;", rows(list));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(ActivitiesCategory.class.getName(), next.getComponent().getClassName());
		// The started editor receives the group's kind as CATEGORY_ROOT_IDENTIFIER.
		assertEquals("CATEGORY_ACTIVITIES", next.getStringExtra("CATEGORY_ROOT_IDENTIFIER"));
	}
}
