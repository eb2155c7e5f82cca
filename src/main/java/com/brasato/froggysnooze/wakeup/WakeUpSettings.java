/*
 * Shows the wake-up settings layout and sets up the action bar with the base class's default call.
 */
package com.brasato.froggysnooze.wakeup;

import android.os.Bundle;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class WakeUpSettings extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wakeup_settings);
		init();
	}

	private void init() {
		initActionBar();
	}

}
