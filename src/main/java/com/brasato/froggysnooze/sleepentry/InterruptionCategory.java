/*
 * Lists the interruption categories kept in "sleep.db" for editing. onCreate loads the shared
 * category layout and the action bar, then init binds a CategoryManager to the
 * CATEGORY_INTERRUPTION group.
 */
package com.brasato.froggysnooze.sleepentry;

import android.os.Bundle;

import com.telmero.tools.CategoryManager;
import com.telmero.ui.CategoryLayout;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.R;

public class InterruptionCategory extends BaseActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleepentry_category);
        initActionBar(false,false);
        init();
    }
    private void init(){
        CategoryManager categories = new CategoryManager(this, "sleep.db", DBAdaptor.DATABASE_VERSION);
        CategoryLayout cl = (CategoryLayout) findViewById(R.id.category);
        // The layout's title bar and description are hidden before it is initialized.
        cl.disableTitleBar();
        cl.disableDescription();
        cl.initialize(categories, "CATEGORY_INTERRUPTION");
        
    }
   
}
