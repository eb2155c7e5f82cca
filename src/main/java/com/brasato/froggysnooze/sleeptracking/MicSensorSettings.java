/*
 * Screen that only loads the microphone sensor settings layout and sets up the default action bar.
 */
package com.brasato.froggysnooze.sleeptracking;

import android.os.Bundle;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class MicSensorSettings  extends BaseActivity {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tracking_mic_sensor_settings);
		init();
	}
	
	private void init() {
		initActionBar();
	}
	
}
