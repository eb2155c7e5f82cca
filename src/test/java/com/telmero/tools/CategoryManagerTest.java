package com.telmero.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brasato.froggysnooze.Constants;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

	private static final String[] GROUPS = { Constants.CATEGORY_INTERRUPTION, Constants.CATEGORY_MEDICAMENTS, Constants.CATEGORY_ACTIVITIES };

	/** The steps of BootStrap.firstsetupCategories. */
	private static void seed(CategoryManager manager) {
		for (String group : GROUPS) {
			if (manager.isRootGroupEmpty(group)) {
				CategoryRootEntity entity = manager.addRootCategory(group.toLowerCase(), group, group);
				long id = entity.getId();
				manager.addChildCategory(id, "Walk " + group);
				manager.addChildCategory(id, "coffee " + group);
				manager.addChildCategory(id, "Bath " + group);
			}
		}
	}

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
		manager.add(1, "alarm_entry", bath, true, 1);
		manager.add(2, "alarm_entry", coffee, true, 1);

		String a = Constants.CATEGORY_ACTIVITIES;
		assertEquals("Bath " + a + ";Walk " + a + ";", names(manager.get(1, "alarm_entry", a)));
		assertEquals("coffee " + a + ";", names(manager.get(2, "ALARM_ENTRY", a)));
		assertEquals("", names(manager.get(1, "alarm_entry", Constants.CATEGORY_MEDICAMENTS)));

		CategoryChildItem child = manager.getChild(walk, 1, "alarm_entry");
		assertTrue(child.isFilled() && child.isChecked());
		assertEquals(4, child.getScale());
		assertFalse(manager.getChild(coffee, 1, "alarm_entry").isFilled());

		manager.delete(1, "alarm_entry", walk);
		assertEquals("Bath " + a + ";", names(manager.get(1, "alarm_entry", root.getId())));
	}

	@Test
	public void addingARootTwiceKeepsOne() {
		CategoryManager manager = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		// a lower-case identifier is stored upper-cased
		long pills = manager.addRootCategory("Pills", "category_medicaments", "category_medicaments").getId();
		assertEquals(pills, manager.addRootCategory("pills", "category_medicaments", "category_medicaments").getId());
		assertEquals(1, manager.getRootCategories(Constants.CATEGORY_MEDICAMENTS).size());

		// as CategoryRootLayout adds them to a group
		long yoga = manager.addRootCategory("Yoga", Constants.CATEGORY_ACTIVITIES).getId();
		assertEquals(yoga, manager.addRootCategory("yoga ", Constants.CATEGORY_ACTIVITIES).getId());
		assertEquals(1, manager.getRootCategories(Constants.CATEGORY_ACTIVITIES).size());
	}
}
