/*
 * Shows five on/off toggles and keeps each one in step with a single boolean in the app's private
 * preferences file. onCreate inflates the layout and opens the preferences before init runs,
 * because every toggle reads its stored value in init. Each toggle is loaded from its key and
 * default, then given a listener that writes the new value back as soon as it changes. Only the
 * sound toggle also pushes its new value to the SoundManager singleton; the other values are only
 * stored for other code to read.
 */
package com.brasato.froggysnooze;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.telmero.media.SoundManager;
import com.telmero.ui.FrogToggleButton;

/**
 *   This class gives access to some general settings:
 *   a) Splashscreen
 *   b) StayOnTop
 *   c) Hemisphere
 *   d) Sound feedback
 *   e) Wake lock hack
 *   
 *   These settings affect the whole application.
 */
public class SettingsGeneral extends BaseActivity {

	/**
	 * Opened in onCreate before init; every listener below captures this field and writes through
	 * it on each change.
	 */
	private SharedPreferences preferences;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_settings_general);	
		
		// Any code that reads these keys must open the same file name, since a different name
		// gives a separate store that lacks these values.
		preferences = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);
		
		init();
	}
	
	//-------------------------------------------------------------------
	//UI
	//-------------------------------------------------------------------
	private void init()
	{
		// getDimension returns pixels as a float, and the cast truncates toward zero, so a value
		// of 12.75 becomes 12; the bottom padding is always 0.
		final int toggleTopPadding = (int) getResources().getDimension(R.dimen.toggleTopPadding); 
		final int toggleLeftPadding = (int) getResources().getDimension(R.dimen.toggleLeftPadding); 
		final int toggleRightPadding = (int) getResources().getDimension(R.dimen.toggleRightPadding); 
		
		initActionBar(false, true);
		
		//--Feedback sound settings button
		final FrogToggleButton soundButton = (FrogToggleButton)findViewById(R.id.feedback_sound_button);
		soundButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
		// setChecked runs before the listener is attached, so loading the stored value writes
		// nothing and does not touch SoundManager; an absent key reads as false.
		soundButton.setChecked(preferences.getBoolean("pref_feedback_sounds", false));
		soundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		    	// The same padding captured in init is set again on every state change, so the
		    	// toggle keeps these insets after it switches state.
		    	soundButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
	        	//Save preference
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putBoolean("pref_feedback_sounds", isChecked);
		    	// commit writes before it returns, so the stored value is already saved when the
		    	// SoundManager is updated just after.
		    	editor.commit();	
		    	
		    	//Set the value in the soundmanager
		    	SoundManager.getInstance().setEnableSounds(isChecked);
		    }
		});
		
		//--Splash screen settings button
		final FrogToggleButton splashButton = (FrogToggleButton)findViewById(R.id.splash_screen_button);
		splashButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
		// The only toggle here that defaults to on when nothing has been stored yet.
		splashButton.setChecked(preferences.getBoolean("pref_splashscreen", true));
		splashButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		    	splashButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
	        	//Save preference
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putBoolean("pref_splashscreen", isChecked);
		    	editor.commit();
		    }
		});
		
		//--Stay on top settings button
		final FrogToggleButton stayOnTopButton = (FrogToggleButton)findViewById(R.id.stay_ontop_button);
		stayOnTopButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
		stayOnTopButton.setChecked(preferences.getBoolean("pref_stay_on_top", false));
		stayOnTopButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		    	stayOnTopButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
	        	//Save preference
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putBoolean("pref_stay_on_top", isChecked);
		    	editor.commit();
		    }
		});
		
		//--Hemisphere settings button
		final FrogToggleButton hemisphereButton = (FrogToggleButton)findViewById(R.id.hemisphere_button);
		hemisphereButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
		// This key is upper-case, unlike the others; keys are case-sensitive, so any reader must
		// use exactly this spelling.
		hemisphereButton.setChecked(preferences.getBoolean("PREF_HEMISPHERE", false));
		hemisphereButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		    	hemisphereButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
	        	//Save preference
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putBoolean("PREF_HEMISPHERE", isChecked);
		    	editor.commit();
		    }
		});		
		
		//--Wake lock hack settings button
		final FrogToggleButton wakeLockButton = (FrogToggleButton)findViewById(R.id.wake_lock_button);
		wakeLockButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
		// Like stay-on-top and hemisphere, this value is only stored; nothing in this class acts
		// on it beyond saving it.
		wakeLockButton.setChecked(preferences.getBoolean("pref_wake_lock_hack", false));
		wakeLockButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {	
		    	wakeLockButton.setPadding(toggleLeftPadding, toggleTopPadding, toggleRightPadding, 0);
	        	//Save preference
		    	SharedPreferences.Editor editor = preferences.edit();
		    	editor.putBoolean("pref_wake_lock_hack", isChecked);
		    	editor.commit();
		    }
		});				
	}
}
