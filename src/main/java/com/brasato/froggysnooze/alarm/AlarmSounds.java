/*
 * Shows the alarm sounds layout and sets up the shared action bar through the base activity; it
 * holds no state and handles no input.
 */
package com.brasato.froggysnooze.alarm;

import android.os.Bundle;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class AlarmSounds extends BaseActivity {

	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_sounds);
        init();
    }

    
    private void init() {
    	
    	initActionBar();
    	
    }

}
