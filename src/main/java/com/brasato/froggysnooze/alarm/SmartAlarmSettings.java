/*
 * Lets the user choose a smart alarm time of 10, 15, 20 or 30, or off, for one alarm, stored as
 * the int preference "pref_smart_alarm_time" under the alarm id, with 0 meaning off. init marks
 * the stored choice before any listener is attached, then each box's listener greys out all five
 * boxes through disableAll, re-highlights itself and saves immediately through save. The Done
 * button therefore only closes the screen, and the overview screen reads the same key when it
 * resumes.
 */
package com.brasato.froggysnooze.alarm;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.telmero.tools.FrogPreferenceManager;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

public class SmartAlarmSettings extends BaseActivity {

	/**
	 * Alarm id from the "ID" extra, used as the preference key for the choice.
	 */
	private long alarmId;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_smart_alarm_settings);
        
        alarmId = getIntent().getExtras().getLong("ID");
        init();
    }

    
    /**
     * The stored choice is checked and highlighted before any listener is attached, so this setup
     * triggers no save and no click sound.
     */
    private void init() {
    	initActionBar(false, false);
    	
    	//setup the current settings for the radio btns
    	int smartTime = FrogPreferenceManager.getInt(alarmId, "pref_smart_alarm_time", 0);

    	// Only 10, 15, 20 and 30 select a timer box; 0 or any other stored value shows the off
    	// box.
    	if(smartTime == 10) {
    		((CheckBox)findViewById(R.id.timer_10)).setChecked(true);
    		findViewById(R.id.timer_10).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_10));
    	}
    	else if(smartTime == 15) {
    		((CheckBox)findViewById(R.id.timer_15)).setChecked(true);
    		findViewById(R.id.timer_15).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_15));
    	}
    	else if(smartTime == 20) {
    		((CheckBox)findViewById(R.id.timer_20)).setChecked(true);
    		findViewById(R.id.timer_20).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_20));
    	}
    	else if(smartTime == 30) {
    		((CheckBox)findViewById(R.id.timer_30)).setChecked(true);
    		findViewById(R.id.timer_30).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_30));
    	}
    	else {
    		((CheckBox)findViewById(R.id.timer_off)).setChecked(true);
    		findViewById(R.id.timer_off).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_off));
    	}

    	//UI
    	CheckBox timer10 = (CheckBox)findViewById(R.id.timer_10);
    	// Runs on every change of this box's checked state, checking or unchecking: greys all five
    	// boxes, plays a click, highlights this one and stores 10. The other four listeners follow
    	// the same steps with their own value, the off box storing 0.
    	timer10.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disableAll();
		    	playClickSound();
		    	buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_10));
				save(10);
			}
		});
    	CheckBox timer15 = (CheckBox)findViewById(R.id.timer_15);
    	timer15.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disableAll();
		    	playClickSound();
		    	buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_15));
				save(15);
			}
		});
    	CheckBox timer20 = (CheckBox)findViewById(R.id.timer_20);
    	timer20.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disableAll();
		    	playClickSound();
		    	buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_20));
				save(20);
			}
		});
    	CheckBox timer30 = (CheckBox)findViewById(R.id.timer_30);
    	timer30.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disableAll();
		    	playClickSound();
		    	buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_30));
				save(30);
			}
		});
    	CheckBox timerOff = (CheckBox)findViewById(R.id.timer_off);
    	timerOff.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				disableAll();
		    	playClickSound();
		    	buttonView.setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_off));
				save(0);
			}
		});

    	// Each choice is already saved when tapped, so Done only closes the screen.
    	FrogButton btn = (FrogButton)findViewById(R.id.done);
    	btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SmartAlarmSettings.this.finish();	
			}
		});
    }
    
    /**
     * Sets every box to its disabled image; each caller then restores its own box's image, so only
     * one box looks active.
     */
    private void disableAll() {
    	findViewById(R.id.timer_10).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_10_disabled));
    	findViewById(R.id.timer_15).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_15_disabled));
    	findViewById(R.id.timer_20).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_20_disabled));
    	findViewById(R.id.timer_30).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_30_disabled));
    	findViewById(R.id.timer_off).setBackgroundDrawable(getResources().getDrawable(R.drawable.timer_off_disabled));
    }
    
    /**
     * Stores the choice under this alarm's id; the overview screen reads the same key on resume
     * and treats 0 as off.
     */
    private void save(int selection) {
    	FrogPreferenceManager.putInt(alarmId, "pref_smart_alarm_time", selection);
    }
    
}
