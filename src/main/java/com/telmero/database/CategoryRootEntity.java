/*
 * Extends CategoryEntity with the root's identifier, group identifier, sort order and its list of
 * child links. The list starts empty, so a root that gets no children still has a list to iterate.
 */
package com.telmero.database;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of app_category_root, with the checked children that CategoryManager.getForGroup
 * attaches to it.
 */
public class CategoryRootEntity extends CategoryEntity {

	private String identifier;
	private String groupIdentifier;
	private int sort;
	/**
	 * Starts as an empty list rather than null, so a root never given children reads as having
	 * none.
	 */
	private List<CategoryChildItem> children = new ArrayList<CategoryChildItem>();

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public void setChildren(List<CategoryChildItem> children) {
		// Stores the list reference it is given in place of the default list.
		this.children = children;
	}
}
