/*
 * Builds a menu of eight buttons, each of which opens another screen through an explicit Intent.
 * For every button init attaches a click listener that starts the target activity and a touch
 * listener that swaps in a pressed background and plays a click sound. All touch listeners share
 * one pressed Drawable and a null default, so releasing a button leaves it with no background at
 * all. After wiring, init clears every button's background so they all start in the unpressed
 * look.
 */
package com.brasato.froggysnooze;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.brasato.froggysnooze.alarm.AlarmOverview;
import com.brasato.froggysnooze.export.ExportOverview;
import com.brasato.froggysnooze.marketing.FeatureRequest;
import com.brasato.froggysnooze.marketing.Help;
import com.brasato.froggysnooze.sleepentry.SleepEntrySettingsOverview;
import com.brasato.froggysnooze.sleeptracking.SleepTrackingSettingsOverview;

/**
 *   This class gives access to several settings.
 *   Each setting is described in a seperate class.
 *   Eg. Alarm settings are available through AlarmOverview.class
 */
public class SettingsMenu extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings_menu);	
		init();
	}
	
	//-------------------------------------------------------------------
	//UI
	//-------------------------------------------------------------------
	private void init()
	{
		initActionBar();
		
		// One Drawable instance is shared by all eight buttons as their pressed look.
		final Drawable onClickBackground = this.getResources().getDrawable(R.drawable.numberbtnbg_pressed);
		
		// Null removes the background entirely, so a released button is drawn with no background
		// rather than its layout one.
		final Drawable defaultBackground = null;	
		
		//--Export button
        final Button export = (Button)findViewById(R.id.export);
        export.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// The target class is named directly, so the screen starts without any intent
				// filter; the base context is used to build the Intent.
				Intent nextScreen = new Intent(getBaseContext(), ExportOverview.class);
				startActivity(nextScreen);
			}        	
        });
        
        export.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The touch listener sees the raw events before the click is recognised, so the
				// pressed look and the sound come at the moment of the press.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					export.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				// CANCEL is handled together with UP so a press that is interrupted or slides away
				// still restores the unpressed look.
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					export.setBackgroundDrawable(defaultBackground);
				}
				// Returning false leaves the event unconsumed, so the button's own handling still
				// runs and the click listener fires on release; returning true would stop onClick
				// from being called.
				return false;
			}        	
        });		
		
        //--Alarm settings button
        final Button alarmSettingsButton = (Button)findViewById(R.id.alarmsettings);
        alarmSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the alarm settings screen; the touch handling below follows the same
				// pattern as the export button.
				Intent nextScreen = new Intent(getBaseContext(), AlarmOverview.class);
				startActivity(nextScreen);
			}        	
        });
        
        alarmSettingsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					alarmSettingsButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					alarmSettingsButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });		
        
        //--Sleep tracking settings button
        final Button sleepTrackingSettingsButton = (Button)findViewById(R.id.sleeptracking);
        sleepTrackingSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the sleep tracking settings screen.
				Intent nextScreen = new Intent(getBaseContext(), SleepTrackingSettingsOverview.class);
				startActivity(nextScreen);
			}        	
        });
        
        sleepTrackingSettingsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					sleepTrackingSettingsButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					sleepTrackingSettingsButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });
        
        //--Form settings button
        final Button formSettingsButton = (Button)findViewById(R.id.formsettings);
        formSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// The form button leads to the sleep entry settings screen.
				Intent nextScreen = new Intent(getBaseContext(), SleepEntrySettingsOverview.class);
				startActivity(nextScreen);
			}        	
        });
        
        formSettingsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					formSettingsButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					formSettingsButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });        			
		
        //--General settings button
        final Button generalSettingsButton = (Button)findViewById(R.id.general);
        generalSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the general settings screen, where the app-wide toggles are stored.
				Intent nextScreen = new Intent(getBaseContext(), SettingsGeneral.class);
				startActivity(nextScreen);
			}        	
        });
        
        generalSettingsButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					generalSettingsButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					generalSettingsButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });		        			

        //--Help settings button
        final Button helpButton = (Button)findViewById(R.id.help);
        helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the help screen.
				Intent nextScreen = new Intent(getBaseContext(), Help.class);
				startActivity(nextScreen);
			}        	
        });
        
        helpButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					helpButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					helpButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });				

        //--About settings button
        final Button aboutButton = (Button)findViewById(R.id.about);
        aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the about screen.
				Intent nextScreen = new Intent(getBaseContext(), About.class);
				startActivity(nextScreen);
			}        	
        });
        
        aboutButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					aboutButton.setBackgroundDrawable(onClickBackground);
					playClickSound();										
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					aboutButton.setBackgroundDrawable(defaultBackground);
				}
				return false;
			}        	
        });				
        
     	//--Features settings button
        final Button featureButton = (Button)findViewById(R.id.feature);
        featureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {      
				// Opens the feature request screen.
				Intent nextScreen = new Intent(getBaseContext(), FeatureRequest.class);
				startActivity(nextScreen);
			}        	
        });
        
        featureButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Unlike the other seven buttons, this one plays its click sound on UP or CANCEL
				// rather than on DOWN, so it sounds on release, and also when the press is
				// cancelled.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					featureButton.setBackgroundDrawable(onClickBackground);
				}
				if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					featureButton.setBackgroundDrawable(defaultBackground);
					playClickSound();										
				}
				return false;
			}        	
        });	
        
        // Runs after all listeners are wired and overrides whatever background the layout gave
        // each button, so every button starts without one, matching the look it returns to after a
        // press.
        alarmSettingsButton.setBackgroundDrawable(null);
		sleepTrackingSettingsButton.setBackgroundDrawable(null);
		export.setBackgroundDrawable(null);

		formSettingsButton.setBackgroundDrawable(null);
		helpButton.setBackgroundDrawable(null);
		aboutButton.setBackgroundDrawable(null);
		generalSettingsButton.setBackgroundDrawable(null);
		featureButton.setBackgroundDrawable(null);		
	}
}
