/*
 * Settings hub for sleep entries, backed by the "froggysnooze_preference" preferences. A toggle
 * stores whether the form is shown, and touchable rows open the category screens with pressed and
 * normal backgrounds swapped by hand. In the lite build only the activity row is wired, and it
 * either opens the rate-us screen or the activities category depending on stored rating flags.
 * onResume re-reads those flags on every return to the screen and adjusts the free and pro-only
 * markers.
 */
package com.brasato.froggysnooze.sleepentry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmero.ui.FrogToggleButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.marketing.RateUsFeature;

public class SleepEntrySettingsOverview  extends BaseActivity {
	
	private SharedPreferences preferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleepentry_settings_overview);
		// Mode 0 is the private mode, the same file the other sleep screens read.
		preferences = getSharedPreferences ("froggysnooze_preference", 0);
		init();
	}
	
	private void init() {
		final int topPadding = (int) getResources().getDimension(R.dimen.toggleTopPadding);
		final int leftPadding = (int) getResources().getDimension(R.dimen.toggleLeftPadding);
		final int rightPadding = (int) getResources().getDimension(R.dimen.toggleRightPadding);
		initActionBar(false, true);
		final Drawable backgroundMidPressed = getResources().getDrawable(R.drawable.metalbg_mid_pressed);	
		final Drawable backgroundMidNormal = getResources().getDrawable(R.drawable.metalbg_mid);
		final Drawable backgroundBtmPressed = getResources().getDrawable(R.drawable.metalbg_btn_pressed);	
		final Drawable backgroundBtmNormal = getResources().getDrawable(R.drawable.metalbg_btn);
		
		final FrogToggleButton formEnableBtn = (FrogToggleButton)findViewById(R.id.form_enable_button);
		formEnableBtn.setPadding(leftPadding, topPadding, rightPadding, 0);
		// Defaults to true, so the form shows until the user switches it off.
		formEnableBtn.setChecked(preferences.getBoolean("pref_show_form", true));
		formEnableBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundbutton, boolean check) {
				// Reapplies the same padding on every change so the padding set above stays after
				// the toggle changes state.
				formEnableBtn.setPadding(leftPadding, topPadding, rightPadding, 0);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("pref_show_form", check);
				// commit writes synchronously, so the value is on disk before the listener
				// returns.
				editor.commit();
			}
		});
		
		final RelativeLayout activityEntries = (RelativeLayout)findViewById(R.id.activity_entries);
		if (Features.isLite()) {
			// Returning true for every event consumes the gesture, so this view keeps receiving
			// the later CANCEL or UP after a DOWN.
			activityEntries.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean neverRateThisApp = preferences.getBoolean("prefs_never_rate_this_app", false);
					// With the never-rate flag set, the row gives no pressed feedback and opens
					// nothing, yet still consumes the touch.
					if (!neverRateThisApp) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
				        	v.setBackgroundDrawable(backgroundMidPressed);
				        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				        	v.setBackgroundDrawable(backgroundMidNormal);
				        } else if (event.getAction() == MotionEvent.ACTION_UP) {
				        	v.setBackgroundDrawable(backgroundMidNormal);
				        	playClickSound();
							Intent myIntent;
							boolean ratedApp = preferences.getBoolean("prefs_rated_app", false);
							// Once the app is marked as rated the row opens the activities
							// category; until then every tap goes to the rate-us screen instead.
							if (ratedApp) {
								myIntent = new Intent(v.getContext(), ActivitiesCategory.class);
							} else {
								myIntent = new Intent(v.getContext(), RateUsFeature.class);
							}
							startActivity(myIntent);
				        }
					}
			        return true;
				}
			});

		} else {
			activityEntries.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	v.setBackgroundDrawable(backgroundMidPressed);
			        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			        	v.setBackgroundDrawable(backgroundMidNormal);
			        } else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	v.setBackgroundDrawable(backgroundMidNormal);
			        	playClickSound();
						// Uses the inherited two-argument startActivity helper with the base
						// context rather than building an Intent.
						startActivity(getBaseContext(), ActivitiesCategory.class);
			        }
			        return true;
				}
			});
		}
	
		
		// The medicament and interruption rows are wired only outside the lite build.
		if (!Features.isLite()) {
			
			final RelativeLayout medicamentEntries = (RelativeLayout)findViewById(R.id.medicament_entries);
			medicamentEntries.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	v.setBackgroundDrawable(backgroundMidPressed);
			        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			        	v.setBackgroundDrawable(backgroundMidNormal);
			        } else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	v.setBackgroundDrawable(backgroundMidNormal);
			        	playClickSound();
						startActivity(getBaseContext(), MedicamentsCategory.class);
			        }
			        return true;
				}
			});
			
			final RelativeLayout interruptionEntries = (RelativeLayout)findViewById(R.id.interruption_entries);
			interruptionEntries.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
			        	// The interruption row uses the bottom-edge backgrounds, unlike the
			        	// middle-row ones above.
			        	v.setBackgroundDrawable(backgroundBtmPressed);
			        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			        	v.setBackgroundDrawable(backgroundBtmNormal);
			        } else if (event.getAction() == MotionEvent.ACTION_UP) {
			        	v.setBackgroundDrawable(backgroundBtmNormal);
			        	playClickSound();
						startActivity(getBaseContext(), InterruptionCategory.class);
			        }
			        return true;
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Features.isLite()) {
			boolean ratedExcellent = preferences.getBoolean("prefs_rated_app", false);
			boolean neverRateThisApp = preferences.getBoolean("prefs_never_rate_this_app", false);
			if (ratedExcellent) {
				// Being rated hides the free marker.
				View freeIcon = findViewById(R.id.free);
				freeIcon.setVisibility(View.GONE);
			}
			// Never-rate shows the pro-only marker and greys the activity row title and
			// description, matching the touch handler that ignores taps in this state.
			if (neverRateThisApp) {
				ImageView proOnly = (ImageView)findViewById(R.id.pro_only);
				proOnly.setVisibility(View.VISIBLE);
				TextView txt = (TextView) findViewById(R.id.activity_entries_title);
				txt.setTextColor(getResources().getColor(R.color.list_text_disabled));
				txt = (TextView) findViewById(R.id.activity_entries_desc);
				txt.setTextColor(getResources().getColor(R.color.list_text_disabled));
			}
		}
	}
}
