/*
 * Extends LinearLayout: initialize stores the given CategoryManager and then calls init, whose
 * body is empty; parentIdentifier is not stored, and nothing is inflated.
 */
package com.telmero.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.telmero.tools.CategoryManager;

public class CategoryListDisplay extends LinearLayout {
	private CategoryManager manager;
	public CategoryListDisplay(Context context) {
		super(context);

	}

	public CategoryListDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CategoryListDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public void initialize(CategoryManager categoryManager, String parentIdentifier) {
		manager = categoryManager;
		init();
	}

	private void init() {

	}
}
