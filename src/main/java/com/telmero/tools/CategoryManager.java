/*
 * Keeps a two-level category tree in SQLite: root rows in app_category_root, sorted into groups by
 * GROUP_IDENTIFIER, and child rows in app_category_child that point at a root through
 * APP_CATEGORY_ROOT_ID. Link rows in app_category_link tie a child to an outside key made of an id
 * and an upper-cased table name, with a checked flag and a scale value. Roots and children are
 * never removed; they carry DELETED and ENABLED flags that the queries filter on. Each method that
 * touches the database opens the shared adaptor, runs its statements and closes it before
 * returning. Helpers that also use the adaptor are called only before the open or after the close.
 */
package com.telmero.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.telmero.database.AbstractDBAdaptor;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryEntity;
import com.telmero.database.CategoryRootEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CategoryManager {

	/**
	 * One adaptor shared by every method. Its open/close pairs are never nested: a method finishes
	 * its own lookups before opening it and reloads results only after closing it.
	 */
	private DBAdaptor db;

	/**
	 * Runs createTables inside its own open/close before the instance is handed out, so every
	 * later query can rely on the tables being there.
	 */
	public CategoryManager(Context context, String dbPath, int dbVersion) {
		db = new DBAdaptor(context, dbPath, dbVersion);
		db.open();
		db.createTables();
		db.close();
	}

	/**
	 * LINK_TABLE_NAME is stored upper-cased and trimmed. Every lookup upper-cases and trims the
	 * argument to match. CHECKED is stored as 1/0, and the timestamp is refreshed on each call.
	 */
	public long add(long linkTableId, String linkTableName, long categoryId, boolean checked, int scale) {
		ContentValues values = new ContentValues();
		values.put("LINK_TABLE_ID", linkTableId);
		values.put("LINK_TABLE_NAME", linkTableName.toUpperCase().trim());
		values.put("APP_CATEGORY_CHILD_ID", categoryId);
		values.put("CHECKED", checked?1:0);
		values.put("SCALE", scale);
		values.put("TIMESTAMP_MILLI", System.currentTimeMillis());

		db.open();
		// The where clause builds the three-column key exactly as the values store it. For
		// linkTableName " orders " both sides become 'ORDERS', quoted by sqlEscapeString. The id
		// returned by updateOrInsert is passed straight back to the caller.
		long id = db.updateOrInsert(
				"app_category_link",
				values,
				"LINK_TABLE_ID='"+linkTableId+"' AND LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" AND APP_CATEGORY_CHILD_ID='"+categoryId+"'"
		);
		db.close();

		return id;
	}

	/**
	 * Uses the same three-column key as add and returns the number of link rows the adaptor
	 * reports as deleted.
	 */
	public int delete(long linkTableId, String linkTableName, long categoryId) {

		db.open();
		int deletedRows = db.delete(
				"app_category_link",
				"LINK_TABLE_ID='"+linkTableId+"' AND LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" AND APP_CATEGORY_CHILD_ID='"+categoryId+"'"
		);
		db.close();

		return deletedRows;
	}

	/**
	 * Returns the checked links of one outside key whose child belongs to the given root, ordered
	 * by child name ignoring case. rootCategoryIdentifier is escaped but not upper-cased here, so
	 * it must be passed in its stored form, e.g. "COLORS_5", not "colors_5". A null linkTableName
	 * throws before the adaptor is opened.
	 */
	public List<CategoryChildItem> get(long linkTableId, String linkTableName, String rootCategoryIdentifier) {
		List<CategoryChildItem> categories = new ArrayList<CategoryChildItem>();
		db.open();
		Cursor cursor = db.rawQuery(
			"select "+
				"t2.name child_name, "+
				"t1.checked checked, "+
				"t1.scale scale "+
			"from app_category_link t1 "+
			"join app_category_child t2 on t1.APP_CATEGORY_CHILD_ID = t2.ID "+
			" join app_category_root t3 on t3.ID = t2.APP_CATEGORY_ROOT_ID "+
			"where t1.LINK_TABLE_ID="+linkTableId+" and t1.LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" "+
			" and t3.IDENTIFIER="+DatabaseUtils.sqlEscapeString(rootCategoryIdentifier)+" and t1.CHECKED=1 "+
			"order by t2.NAME COLLATE NOCASE"
		);
		// On an empty cursor moveToFirst leaves isAfterLast true, so the loop body is skipped and
		// an empty list is returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			CategoryChildItem category = new CategoryChildItem();
			// Only the name and the scale are copied into each item.
			category.setName(cursor.getString(cursor.getColumnIndex("child_name")));
			category.setScale(cursor.getInt(cursor.getColumnIndex("scale")));
			categories.add(category);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return categories;
	}

	/**
	 * Starts from the enabled, non-deleted roots of the group and then runs one query per root to
	 * attach its checked children. A root with no checked links gets an empty list, not null.
	 */
	public List<CategoryRootEntity> getForGroup(long linkTableId, String linkTableName, String rootCategoryGroupIdentifier) {

		List<CategoryRootEntity> categories = getRootCategories(rootCategoryGroupIdentifier);

		for(int i=0; i < categories.size(); i++) {
			String rootCategoryIdentifier = categories.get(i).getIdentifier();

			List<CategoryChildItem> childItems = get(linkTableId, linkTableName, rootCategoryIdentifier);
			categories.get(i).setChildren(childItems);
		}

		return categories;
	}

	/**
	 * Reads the link for one child id, under the same outside key, if it is checked. When no row
	 * matches, the new item is returned with none of its setters called.
	 */
	public CategoryChildItem getChild(long childId, long linkTableId, String linkTableName) {
		CategoryChildItem category = new CategoryChildItem();
		db.open();
		String sql = "select "+
				"t2.name"+
				" CHILD_NAME, SCALE, CHECKED "+
				"from app_category_link t1 join "+
				"app_category_child t2 "+
				"on t1.APP_CATEGORY_CHILD_ID = t2.ID  "+
				"join app_category_root t3 on t3.ID = t2.APP_CATEGORY_ROOT_ID "+
				"where t1.LINK_TABLE_ID="+linkTableId+" "+
				"and t1.LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+"  "+
				"and t1.APP_CATEGORY_CHILD_ID="+childId+" "+
				"and t1.CHECKED=1 "+
				"order by t2.NAME COLLATE NOCASE";
		Cursor cursor = db.rawQuery(sql);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			category.setName(cursor.getString(cursor.getColumnIndex("CHILD_NAME")));
			category.setChecked(cursor.getInt(cursor.getColumnIndex("CHECKED")));
			category.setScale(cursor.getInt(cursor.getColumnIndex("SCALE")));

			// Only the first matching row is read; the loop never advances the cursor.
			break;
		}
		cursor.close();
		db.close();

		return category;
	}

	/**
	 * Same join as the identifier variant, but it filters on the root's numeric ID. It fills in
	 * only the child name.
	 */
	public List<CategoryChildItem> get(long linkTableId, String linkTableName, long rootId) {
		List<CategoryChildItem> categories = new ArrayList<CategoryChildItem>();
		db.open();
		Cursor cursor = db.rawQuery(
			"select "+
				"t2.name child_name "+
			"from app_category_link t1 "+
				"join app_category_child t2 on t1.APP_CATEGORY_CHILD_ID = t2.ID "+
				" join app_category_root t3 on t3.ID = t2.APP_CATEGORY_ROOT_ID "+
			"where t1.LINK_TABLE_ID="+linkTableId+" and t1.LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" "+
				" and t3.ID="+rootId+" and t1.CHECKED=1 "+
			"order by t2.NAME COLLATE NOCASE"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {

			CategoryChildItem category = new CategoryChildItem();
			category.setName(cursor.getString(cursor.getColumnIndex("child_name")));
			categories.add(category);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return categories;
	}

	/**
	 * Uses the same three-column key as add. Unlike add, it writes no CHECKED or SCALE value and
	 * returns nothing; it refreshes the timestamp.
	 */
	public void update(long linkTableId, String linkTableName, long appCategoryId) {
		ContentValues values = new ContentValues();
		values.put("LINK_TABLE_ID", linkTableId);
		values.put("LINK_TABLE_NAME", linkTableName.toUpperCase().trim());
		values.put("APP_CATEGORY_CHILD_ID", appCategoryId);
		values.put("TIMESTAMP_MILLI", System.currentTimeMillis());

		db.open();
		db.updateOrInsert(
				"app_category_link",
				values,
				"LINK_TABLE_ID='"+linkTableId+"' AND LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" AND APP_CATEGORY_CHILD_ID='"+appCategoryId+"'"
		);
		db.close();
	}

	/**
	 * Uses the same where clause as delete but discards the row count.
	 */
	public void remove(long linkTableId, String linkTableName, long appCategoryId) {
		db.open();
		db.delete(
				"app_category_link",
				"LINK_TABLE_ID='"+linkTableId+"' AND LINK_TABLE_NAME="+DatabaseUtils.sqlEscapeString(linkTableName.toUpperCase().trim())+" AND APP_CATEGORY_CHILD_ID='"+appCategoryId+"'"
		);
		db.close();
	}

	/**
	 * Leaves deleted children out.
	 */
	public List<CategoryEntity> fetchChildCategories(long parent, boolean showDisabled) {
		return fetchChildCategories(parent, showDisabled, false);
	}

	/**
	 * Returns "" for null or empty input without touching the database, and also when no root
	 * matches. The identifier is upper-cased but not trimmed. DELETED is not filtered, so a
	 * deleted root's name is still found.
	 */
	public String getNameForCategory(String identifier) {
		if(identifier == null || identifier.length() < 1) {
			return "";
		}
		String appCategoryName = "";

		db.open();
			Cursor cursor = db.query(
					"app_category_root",
					"identifier="+DatabaseUtils.sqlEscapeString(identifier.toUpperCase()),
					null,
					"1"
			);
			cursor.moveToFirst();
			while(! cursor.isAfterLast()) {

				appCategoryName = cursor.getString(cursor.getColumnIndex("NAME"));

				break;
			}
			cursor.close();
		db.close();

		return appCategoryName;
	}

	/**
	 * Builds the filter by appending clauses. For parent 7 with both flags false the where clause
	 * is "APP_CATEGORY_ROOT_ID=7 AND ENABLED = 1 AND DELETED = 0". The rows are ordered by name
	 * ignoring case, then SORT.
	 */
	public List<CategoryEntity> fetchChildCategories(long parent, boolean showDisabled, boolean showDeleted) {
		String enabledFilter = "";
		String deletedFilter = "";
		if(!showDisabled) {
			enabledFilter = " AND ENABLED = 1";
		}
		if(!showDeleted) {
			deletedFilter = " AND DELETED = 0";
		}
		List<CategoryEntity> list = new ArrayList<CategoryEntity>();
		db.open();
			Cursor cursor = db.query(
					"app_category_child",
					"APP_CATEGORY_ROOT_ID="+parent+enabledFilter+deletedFilter,
					"NAME COLLATE NOCASE, SORT", "2000"
			);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			CategoryEntity appCategory = new CategoryEntity();
			appCategory.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			appCategory.setParentId(cursor.getLong(cursor.getColumnIndex("APP_CATEGORY_ROOT_ID")));
			appCategory.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			appCategory.setUseScale(cursor.getInt(cursor.getColumnIndex("USE_SCALE")));
			appCategory.setMinScale(cursor.getInt(cursor.getColumnIndex("SCALE_MIN")));
			appCategory.setMaxScale(cursor.getInt(cursor.getColumnIndex("SCALE_MAX")));
			appCategory.setParameter1(cursor.getInt(cursor.getColumnIndex("PARAMETER_1")));
			appCategory.setParameter2(cursor.getInt(cursor.getColumnIndex("PARAMETER_2")));
			appCategory.setParameter3(cursor.getString(cursor.getColumnIndex("PARAMETER_3")));
			appCategory.setParameter4(cursor.getString(cursor.getColumnIndex("PARAMETER_4")));
			appCategory.setEnabled(cursor.getInt(cursor.getColumnIndex("ENABLED")));
			appCategory.setDeleted(cursor.getInt(cursor.getColumnIndex("DELETED")));

			list.add(appCategory);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Counts only non-deleted children, whether or not they are enabled. It returns false as soon
	 * as one row exists.
	 */
	public boolean isChildEmpty(long parent) {
		boolean empty = true;
		db.open();
		Cursor cursor = db.query(
				"app_category_child",
				"DELETED = 0 AND APP_CATEGORY_ROOT_ID=" + parent,
				null,
				"1"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			empty = false;
			break;
		}
		cursor.close();
		db.close();

		return empty;
	}

	public boolean isRootEmpty(String appCategoryIdentifier) {
		boolean empty = true;
		// The root is looked up before this method opens the adaptor, since getRootCategory opens
		// and closes it itself. An unknown or deleted identifier gives an id the check below
		// treats as empty when it is zero or less.
		long appCategoryId = getRootCategory(appCategoryIdentifier).getId();
		if(appCategoryId <= 0) {
			return empty;
		}

		db.open();
		Cursor cursor = db.query(
				"app_category_child",
				"DELETED = 0 AND APP_CATEGORY_ROOT_ID=" + appCategoryId,
				null,
				"1"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			empty = false;
			break;
		}
		cursor.close();
		db.close();

		return empty;
	}

	/**
	 * The group identifier is upper-cased to match how addRootCategory stores it; null throws.
	 * Disabled roots still count as members.
	 */
	public boolean isRootGroupEmpty(String appCategoryGroupIdentifier) {
		boolean empty = true;

		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0 AND GROUP_IDENTIFIER=" + DatabaseUtils.sqlEscapeString(appCategoryGroupIdentifier.toUpperCase()),
				null,
				"1"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			empty = false;
			break;
		}
		cursor.close();
		db.close();

		return empty;
	}

	/**
	 * Returns every non-deleted root, enabled or not, across all groups. Unlike the group variant
	 * it leaves GROUP_IDENTIFIER unset.
	 */
	public List<CategoryRootEntity> getRootCategories() {
		List<CategoryRootEntity> list = new ArrayList<CategoryRootEntity>();
		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0",
				"NAME COLLATE NOCASE, SORT",
				"2000"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			CategoryRootEntity rootItem = new CategoryRootEntity();
			rootItem.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			rootItem.setIdentifier(cursor.getString(cursor.getColumnIndex("IDENTIFIER")));
			rootItem.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			rootItem.setParameter1(cursor.getInt(cursor.getColumnIndex("PARAMETER_1")));
			rootItem.setParameter2(cursor.getInt(cursor.getColumnIndex("PARAMETER_2")));
			rootItem.setParameter3(cursor.getString(cursor.getColumnIndex("PARAMETER_3")));
			rootItem.setParameter4(cursor.getString(cursor.getColumnIndex("PARAMETER_4")));
			rootItem.setEnabled(cursor.getInt(cursor.getColumnIndex("ENABLED")));
			rootItem.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));

			list.add(rootItem);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return list;
	}


	public List<CategoryRootEntity> getRootCategories(String groupIdentifier) {
		return getRootCategories(groupIdentifier, false);
	}

	/**
	 * With showDisabled false the clause gains " AND ENABLED=1". The group identifier is
	 * upper-cased, so "colors" and "COLORS" select the same roots.
	 */
	public List<CategoryRootEntity> getRootCategories(String groupIdentifier, boolean showDisabled) {
		String enabledFilter = "";
		if(!showDisabled) {
			enabledFilter = " AND ENABLED=1";
		}
		List<CategoryRootEntity> list = new ArrayList<CategoryRootEntity>();
		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0 AND GROUP_IDENTIFIER=" + DatabaseUtils.sqlEscapeString(groupIdentifier.toUpperCase()) + enabledFilter,
				"NAME COLLATE NOCASE, SORT",
				"2000"
		);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			CategoryRootEntity rootItem = new CategoryRootEntity();
			rootItem.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			rootItem.setIdentifier(cursor.getString(cursor.getColumnIndex("IDENTIFIER")));
			rootItem.setGroupIdentifier(cursor.getString(cursor.getColumnIndex("GROUP_IDENTIFIER")));
			rootItem.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			rootItem.setParameter1(cursor.getInt(cursor.getColumnIndex("PARAMETER_1")));
			rootItem.setParameter2(cursor.getInt(cursor.getColumnIndex("PARAMETER_2")));
			rootItem.setParameter3(cursor.getString(cursor.getColumnIndex("PARAMETER_3")));
			rootItem.setParameter4(cursor.getString(cursor.getColumnIndex("PARAMETER_4")));
			rootItem.setEnabled(cursor.getInt(cursor.getColumnIndex("ENABLED")));
			rootItem.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));

			list.add(rootItem);

			cursor.moveToNext();
		}
		cursor.close();
		db.close();

		return list;
	}

	/**
	 * Looks up one non-deleted root by upper-cased identifier. When none matches, the fresh entity
	 * is returned without any setter called, and callers such as isRootEmpty then inspect its id.
	 */
	public CategoryRootEntity getRootCategory(String identifier) {
		CategoryRootEntity appCategory = new CategoryRootEntity();
		db.open();

		Cursor cursor = db.query("app_category_root", "DELETED = 0 AND IDENTIFIER=" + DatabaseUtils.sqlEscapeString(identifier.toUpperCase()), null, "1");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			appCategory.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			appCategory.setIdentifier(cursor.getString(cursor.getColumnIndex("IDENTIFIER")));
			appCategory.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			appCategory.setParameter1(cursor.getInt(cursor.getColumnIndex("PARAMETER_1")));
			appCategory.setParameter2(cursor.getInt(cursor.getColumnIndex("PARAMETER_2")));
			appCategory.setParameter3(cursor.getString(cursor.getColumnIndex("PARAMETER_3")));
			appCategory.setParameter4(cursor.getString(cursor.getColumnIndex("PARAMETER_4")));
			appCategory.setEnabled(cursor.getInt(cursor.getColumnIndex("ENABLED")));
			appCategory.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));

			break;
		}
		cursor.close();
		db.close();

		return appCategory;
	}

	/**
	 * Same as the identifier lookup but keyed on ID. addRootCategory uses it to reload the row it
	 * has just written.
	 */
	public CategoryRootEntity getRootCategory(long id) {
		CategoryRootEntity appCategory = new CategoryRootEntity();
		db.open();

		Cursor cursor = db.query("app_category_root", "DELETED = 0 AND ID=" + id, null, "1");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			appCategory.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			appCategory.setIdentifier(cursor.getString(cursor.getColumnIndex("IDENTIFIER")));
			appCategory.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			appCategory.setParameter1(cursor.getInt(cursor.getColumnIndex("PARAMETER_1")));
			appCategory.setParameter2(cursor.getInt(cursor.getColumnIndex("PARAMETER_2")));
			appCategory.setParameter3(cursor.getString(cursor.getColumnIndex("PARAMETER_3")));
			appCategory.setParameter4(cursor.getString(cursor.getColumnIndex("PARAMETER_4")));
			appCategory.setEnabled(cursor.getInt(cursor.getColumnIndex("ENABLED")));
			appCategory.setSort(cursor.getInt(cursor.getColumnIndex("SORT")));

			break;
		}
		cursor.close();
		db.close();

		return appCategory;
	}

	/**
	 * Stores IDENTIFIER as the upper-cased identifier plus the next id, and keeps the bare
	 * upper-cased identifier as GROUP_IDENTIFIER. For "colors" with a current max ID of 4, that
	 * gives IDENTIFIER "COLORS_5" and GROUP_IDENTIFIER "COLORS". A live root of that group with
	 * the same name is returned instead of inserting a new one.
	 */
	public CategoryRootEntity addRootCategory(String name, String identifier) {

		CategoryRootEntity rootCategory = getRootCategoryInGroup(identifier, name);
		if(rootCategory == null) {
			db.open();
			// getMaxID is read inside the same open as the write, so the suffix and the written
			// row come from one adaptor session.
			long maxId = db.getMaxID("app_category_root") + 1;

			ContentValues values = new ContentValues();
			values.put("IDENTIFIER", identifier.toUpperCase() + "_" + maxId);
			values.put("GROUP_IDENTIFIER", identifier.toUpperCase());
			values.put("NAME", name.trim());
			values.put("LANGUAGE", Locale.getDefault().getLanguage());
			values.put("TIMESTAMP_MILLI", System.currentTimeMillis());
			long id = db.updateOrInsert(
					"app_category_root",
					values,
					"IDENTIFIER=" + DatabaseUtils.sqlEscapeString(identifier) + " AND lower(NAME)=" + DatabaseUtils.sqlEscapeString(name.toLowerCase().trim())
			);
			db.close();
			// The reload runs after close, because getRootCategory opens the adaptor itself.
			rootCategory = getRootCategory(id);
		}

		return rootCategory;
	}

	/**
	 * Stores the identifier without a numeric suffix, exactly as given but upper-cased. If a live
	 * root already has this identifier and name, the existing root is fetched by identifier alone
	 * and no write happens.
	 */
	public CategoryRootEntity addRootCategory(String name, String identifier, String groupIdentifier) {

		CategoryRootEntity rootCategory;
		if(!rootCategoryExists(identifier, name)) {
			ContentValues values = new ContentValues();
			values.put("IDENTIFIER", identifier.toUpperCase());
			values.put("GROUP_IDENTIFIER", groupIdentifier.toUpperCase());
			values.put("NAME", name.trim());
			values.put("LANGUAGE", Locale.getDefault().getLanguage());
			values.put("TIMESTAMP_MILLI", System.currentTimeMillis());
			db.open();
			long id = db.updateOrInsert(
					"app_category_root",
					values,
					"IDENTIFIER=" + DatabaseUtils.sqlEscapeString(identifier.toUpperCase()) + " AND lower(NAME)=" + DatabaseUtils.sqlEscapeString(name.toLowerCase().trim())
			);
			db.close();
			rootCategory = getRootCategory(id);
		}
		else {
			rootCategory = getRootCategory(identifier);
		}

		return rootCategory;
	}

	/**
	 * Matches non-deleted roots only. The identifier is upper-cased, as it is stored, and the name
	 * comparison is trimmed and case-insensitive. String.valueOf turns a null identifier into the
	 * text "NULL"; a null name throws.
	 */
	private boolean rootCategoryExists(String identifier, String name) {

		boolean exists = false;
		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0 AND IDENTIFIER="+DatabaseUtils.sqlEscapeString(String.valueOf(identifier).toUpperCase())+" AND lower(NAME)="+DatabaseUtils.sqlEscapeString(name.toLowerCase().trim()),
				null,
				"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			exists = true;
			break;
		}
		cursor.close();
		db.close();

		return exists;
	}

	/**
	 * The first live root of the group, enabled or not, whose trimmed name equals this one
	 * ignoring case; null if there is none.
	 */
	private CategoryRootEntity getRootCategoryInGroup(String groupIdentifier, String name) {
		for(CategoryRootEntity root : getRootCategories(groupIdentifier, true)) {
			if(root.getName().trim().equalsIgnoreCase(name.trim())) {
				return root;
			}
		}
		return null;
	}

	/**
	 * Same check as the name-based one, but keyed on ID; deleted rows do not count.
	 */
	private boolean rootCategoryExists(long id) {

		boolean exists = false;
		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0 AND ID=" + id,
				null,
				"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			exists = true;
			break;
		}
		cursor.close();
		db.close();

		return exists;
	}

	public long addChildCategory(long parent, String name) {
		return addChildCategory(parent, name, false);
	}

	/**
	 * Returns -1 when a live child with the same trimmed, case-insensitive name already sits under
	 * the parent. For example, an existing "Red" makes adding " red " return -1. New children
	 * start enabled, and the two-argument overload stores a scale range of 0 to 9.
	 */
	public long addChildCategory(long parent, String name, boolean useScale) {
		int scale = 0;
		if(useScale) {
			scale = 1;
		}
		long id = -1;
		if(!childCategoryExists(parent, name)) {
			ContentValues values = new ContentValues();

			values.put("NAME", name.trim());
			values.put("APP_CATEGORY_ROOT_ID", parent);
			values.put("LANGUAGE", Locale.getDefault().getLanguage());
			values.put("ENABLED", 1);
			values.put("TIMESTAMP_MILLI", System.currentTimeMillis());
			values.put("USE_SCALE", scale);
			values.put("SCALE_MIN", 0);
			values.put("SCALE_MAX", 9);

			db.open();
			// The where clause repeats the duplicate check's condition, lower-cased name plus
			// parent plus DELETED = 0.
			id = db.updateOrInsert(
					"app_category_child",
					values,
					"DELETED = 0 AND APP_CATEGORY_ROOT_ID=" + parent + " AND lower(NAME)=" + DatabaseUtils.sqlEscapeString(name.toLowerCase().trim())
			);
			db.close();
		}

		return id;
	}

	/**
	 * Same as the three-argument form, but stores min and max as given; they are not compared with
	 * each other.
	 */
	public long addChildCategory(long parent, String name, boolean useScale, int min, int max) {
		int scale = 0;
		if(useScale) {
			scale = 1;
		}
		long id = -1;
		if(!childCategoryExists(parent, name)) {
			ContentValues values = new ContentValues();

			values.put("NAME", name.trim());
			values.put("APP_CATEGORY_ROOT_ID", parent);
			values.put("LANGUAGE", Locale.getDefault().getLanguage());
			values.put("ENABLED", 1);
			values.put("TIMESTAMP_MILLI", System.currentTimeMillis());
			values.put("USE_SCALE", scale);
			values.put("SCALE_MIN", min);
			values.put("SCALE_MAX", max);

			db.open();
			id = db.updateOrInsert(
					"app_category_child",
					values,
					"DELETED = 0 AND APP_CATEGORY_ROOT_ID="+parent+" AND lower(NAME)="+DatabaseUtils.sqlEscapeString(name.toLowerCase().trim())
			);
			db.close();
		}

		return id;
	}

	/**
	 * Passes lowercase false, so the name is only trimmed before it is compared with lower(NAME).
	 * Thus "Red" is not blocked by an existing "red", while "red" is. When the rename goes ahead
	 * it also re-enables the row and sets its root to rootItemId.
	 */
	public void updateChildCategoryName(long id, long rootItemId, String name) {
		if(!childCategoryExists(rootItemId, name, false)) {
			ContentValues values = new ContentValues();
			values.put("NAME", name.trim());
			values.put("ENABLED", 1);
			values.put("APP_CATEGORY_ROOT_ID", rootItemId);
			db.open();
			db.update(
				"app_category_child",
				values,
				"ID="+id
			);
			db.close();
		}
	}

	/**
	 * The duplicate check uses the identifier and name, but the update targets rootItemId. It
	 * returns false without writing when a live root with that identifier and name exists, and
	 * true after writing otherwise.
	 */
	public boolean updateRootCategoryName(long rootItemId, String identifier, String name) {
		if(!rootCategoryExists(identifier, name)) {
			ContentValues values = new ContentValues();
			values.put("NAME", name.trim());
			values.put("ENABLED", 1);
			db.open();
			db.update(
					"app_category_root",
					values,
					"ID="+rootItemId
			);
			db.close();
			return true;
		}
		else {
			return false;
		}
	}

	private boolean childCategoryExists(long parent, String name) {
		return childCategoryExists(parent, name, true);
	}

	/**
	 * With lowercase true the argument is lower-cased and trimmed to match lower(NAME). With false
	 * it is only trimmed. Matches only non-deleted children.
	 */
	private boolean childCategoryExists(long parent, String name, boolean lowercase) {

		boolean exists = false;
		String thisName;
		if(lowercase) {
			thisName = name.toLowerCase().trim();
		}
		else {
			thisName = name.trim();
		}
		db.open();
		Cursor cursor = db.query(
				"app_category_child",
				"DELETED = 0 AND APP_CATEGORY_ROOT_ID=" + parent + " AND lower(NAME)=" + DatabaseUtils.sqlEscapeString(thisName),
				null,
				"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			exists = true;
			break;
		}
		cursor.close();
		db.close();

		return exists;
	}

	/**
	 * The children are flagged deleted first, then the root. Each step runs in its own open/close,
	 * and link rows are left untouched.
	 */
	public void deleteRootCategory(long id) {
		deleteChildCategoryForParent(id);
		ContentValues values = new ContentValues();
		values.put("DELETED", 1);
		db.open();
		db.update(
				"app_category_root",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	/**
	 * Soft delete: the DELETED=0 guard makes a repeat call a no-op.
	 */
	public void deleteChildCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("DELETED", 1);
		db.open();
		db.update(
				"app_category_child",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	/**
	 * Flags every live child of the root in one statement.
	 */
	public void deleteChildCategoryForParent(long parentId) {
		ContentValues values = new ContentValues();
		values.put("DELETED", 1);
		db.open();
		db.update(
				"app_category_child",
				values,
				"APP_CATEGORY_ROOT_ID="+parentId+" AND DELETED=0"
		);
		db.close();
	}

	/**
	 * The DELETED=0 guard means a deleted child is not changed. The same guard is used by the
	 * other enable, disable and scale updates.
	 */
	public void disableChildCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("ENABLED", 0);
		db.open();
		db.update(
				"app_category_child",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	public void disableRootCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("ENABLED", 0);
		db.open();
		db.update(
				"app_category_root",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	/**
	 * Reads and writes in two separate adaptor sessions. For a deleted or missing id,
	 * isChildEnabled returns false, so enableChildCategory runs and its DELETED=0 guard matches
	 * nothing.
	 */
	public void toggleChildCategory(long id) {
		if(isChildEnabled(id)) {
			disableChildCategory(id);
		}
		else {
			enableChildCategory(id);
		}
	}

	public void toggleRootCategory(long id) {
		if(isRootEnabled(id)) {
			disableRootCategory(id);
		}
		else {
			enableRootCategory(id);
		}
	}

	public void toggleChildUseScale(long id) {
		if(isChildUseScale(id)) {
			disableChildUseScale(id);
		}
		else {
			enableChildUseScale(id);
		}
	}

	public void enableChildCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("ENABLED", 1);
		db.open();
		db.update(
				"app_category_child",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	public void enableChildUseScale(long id) {
		ContentValues values = new ContentValues();
		values.put("USE_SCALE", 1);
		db.open();
		db.update(
				"app_category_child",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	public void disableChildUseScale(long id) {
		ContentValues values = new ContentValues();
		values.put("USE_SCALE", 0);
		db.open();
		db.update(
				"app_category_child",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	public void enableRootCategory(long id) {
		ContentValues values = new ContentValues();
		values.put("ENABLED", 1);
		db.open();
		db.update(
				"app_category_root",
				values,
				"ID='"+id+"' AND DELETED=0"
		);
		db.close();
	}

	/**
	 * Only a stored value of exactly 1 counts as enabled. Missing and deleted rows yield false.
	 */
	public boolean isChildEnabled(long id) {
		boolean enabled = false;
		db.open();
		Cursor cursor = db.query(
				"app_category_child",
				"DELETED = 0 AND ID=" + id,
				null,
				"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			if(cursor.getInt(cursor.getColumnIndex("ENABLED")) == 1) {
				enabled = true;
			}
			break;
		}
		cursor.close();
		db.close();

		return enabled;
	}

	public boolean isRootEnabled(long id) {
		boolean enabled = false;
		db.open();
		Cursor cursor = db.query(
				"app_category_root",
				"DELETED = 0 AND ID=" + id,
				null,
				"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			if(cursor.getInt(cursor.getColumnIndex("ENABLED")) == 1) {
				enabled = true;
			}
			break;
		}
		cursor.close();
		db.close();

		return enabled;
	}

	/**
	 * Same shape as isChildEnabled, but reads USE_SCALE.
	 */
	public boolean isChildUseScale(long id) {
		boolean useScale = false;
		db.open();
		Cursor cursor = db.query(
			"app_category_child",
			"DELETED = 0 AND ID=" + id,
			null,
			"1"
		);
		cursor.moveToFirst();
		while(!cursor.isAfterLast()) {
			if(cursor.getInt(cursor.getColumnIndex("USE_SCALE")) == 1) {
				useScale = true;
			}
			break;
		}
		cursor.close();
		db.close();

		return useScale;
	}

	/**
	 * Adaptor bound to the schema class named in adaptors. The manager creates it through the
	 * three-argument constructor.
	 */
	private static class DBAdaptor extends AbstractDBAdaptor {

		/**
		 * The schema class is given by its fully qualified name as a string and handed to
		 * AbstractDBAdaptor.
		 */
		private static final String[] adaptors = {"com.telmero.database.CategorySchema"};

		public DBAdaptor(Context context, String databaseName, int databaseVersion) {
			super(context, databaseName, databaseVersion, adaptors);
		}

		public DBAdaptor(Context context, String databaseName, int databaseVersion, String[] adaptors) {
			super(context, databaseName, databaseVersion, adaptors);
		}

		/**
		 * Always reports false, whatever the tables hold.
		 */
		@Override
		public boolean isEmpty() {
			return false;
		}
	}
}
