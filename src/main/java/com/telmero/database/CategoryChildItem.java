/*
 * Holds one category link as read from the database: its name, scale and checked flag. The object
 * is marked filled only when a name is set.
 */
package com.telmero.database;

/**
 * A child category as linked to one entry (app_category_link): its name, scale and checked
 * flag. isFilled() tells whether a link row was read into it.
 */
public class CategoryChildItem {

	private String name;
	private int scale;
	private int checked;
	private boolean filled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// Setting the name is what marks the item as filled, even when the name is null; setting
		// the scale or checked alone leaves it unfilled.
		this.filled = true;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public boolean isChecked() {
		// Only the stored value 1 counts as checked.
		return checked == 1;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public boolean isFilled() {
		return filled;
	}
}
