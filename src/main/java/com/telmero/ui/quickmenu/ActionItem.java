/*
 * Holds what QuickActionBar needs for one entry: the id it passes back on a tap, a title that
 * refreshActionItem can change, and an icon, which may be null to hide the image.
 */
package com.telmero.ui.quickmenu;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickActionBar: the id handed back on a tap, its title and icon.
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	int getActionId() {
		return actionId;
	}

	String getTitle() {
		return title;
	}

	void setTitle(String title) {
		this.title = title;
	}

	Drawable getIcon() {
		return icon;
	}
}
