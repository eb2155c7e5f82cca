/*
 * Screen that only loads the sleep entry category list layout and sets up the default action bar.
 */
package com.brasato.froggysnooze.sleepentry;

import android.os.Bundle;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class SleepEntryCategoryList extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleepentry_category_list);
		init();
	}
	
	private void init() {
		initActionBar();
	}
}
