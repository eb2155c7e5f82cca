/*
 * Shows the medicaments category list: a category manager is opened on the "sleep.db" database at
 * DBAdaptor.DATABASE_VERSION, and the layout's category view is bound to the
 * "CATEGORY_MEDICAMENTS" key.
 */
package com.brasato.froggysnooze.sleepentry;

import android.os.Bundle;

import com.telmero.tools.CategoryManager;
import com.telmero.ui.CategoryLayout;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.R;

public class MedicamentsCategory extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleepentry_category);
		initActionBar(false, false);
		init();
	}
	
	private void init() {
		CategoryManager manager = new CategoryManager(this, "sleep.db", DBAdaptor.DATABASE_VERSION);
		CategoryLayout layout = (CategoryLayout)findViewById(R.id.category);
		// The title bar and description are turned off before initialize, so the bound layout
		// shows only the category entries.
		layout.disableTitleBar();
		layout.disableDescription();
		layout.initialize(manager, "CATEGORY_MEDICAMENTS");
	}
}
