/*
 * Builds the statistics menu, where each of five rows in the statistics_menu layout gets a touch
 * listener that highlights the row while pressed. On release the listener plays a click sound and
 * opens a detail screen. The monthly sleep row and the activity row check Features.isLite() on
 * release and open ProVersionOnly instead, each passing a different "id" extra. In lite mode two
 * pro_only badge images are also shown. All wiring happens once, in init.
 */
package com.brasato.froggysnooze.statistics;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.marketing.ProVersionOnly;

public class StatisticsMenu extends BaseActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_menu);
        
    	// Must run after setContentView, because every findViewById in init looks up views in the
    	// inflated statistics_menu layout.
    	init();

    }
    
    private void init(){    
        initActionBar(false, true);
        
        final RelativeLayout nightsOverview = (RelativeLayout)findViewById(R.id.nightlayout);
        
        // Every row repeats this pattern: pressing sets the brightText color, and clearing sets
        // the background to null rather than restoring any earlier drawable.
        nightsOverview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        // Only DOWN, CANCEL and UP are handled. A MOVE leaves the highlight on until the
		        // gesture ends, so dragging off the row and lifting the finger still opens the
		        // screen.
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	nightsOverview.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	// CANCEL comes when a parent takes over the gesture; it only removes the
		        	// highlight and opens nothing.
		        	nightsOverview.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	nightsOverview.setBackgroundDrawable(null);
		        	playClickSound();
		        	// getBaseContext() serves as the Intent's context, and the target is
		        	// NightsOverview in this package.
		        	startActivity(new Intent(getBaseContext(), NightsOverview.class));
		        }
				// Returning true for every action, DOWN included, keeps this listener receiving
				// the rest of the gesture. Returning false on DOWN would stop the UP from
				// arriving, so the row would never open.
				return true;
			}        	
        });
        
        final RelativeLayout entryOverview = (RelativeLayout)findViewById(R.id.nightentry_layout);
        
        entryOverview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	entryOverview.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	entryOverview.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	entryOverview.setBackgroundDrawable(null);
		        	playClickSound();
		        	startActivity(new Intent(getBaseContext(), SleepEntryOverview.class));
		        }
				return true;
			}        	
        });
        
        
        final RelativeLayout sleepMonthly = (RelativeLayout)findViewById(R.id.sleep_overview_monthly);
        
        sleepMonthly.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	sleepMonthly.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	sleepMonthly.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	sleepMonthly.setBackgroundDrawable(null);
		        	playClickSound();
		        	// The lite check runs at each release, not when the listener is set, so it
		        	// reflects Features.isLite() at the moment of the tap.
		        	if (Features.isLite()){
		            	Intent myIntent = new Intent(v.getContext(), ProVersionOnly.class);
		            	// In the Intent to ProVersionOnly, the "id" extra is 1 for the monthly
		            	// overview and 2 for the activity row.
		            	myIntent.putExtra("id", 1);
		            	startActivity(myIntent);
		        	}else{
		        		startActivity(new Intent(getBaseContext(), SleepOverviewMonthly.class));
		        	}
		        }
				return true;
			}        	
        });
        
        
        final RelativeLayout sleepOverview = (RelativeLayout)findViewById(R.id.nightstatistic_layout);
        
        sleepOverview.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	sleepOverview.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	sleepOverview.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	// This row plays the click sound before clearing the highlight, the reverse of
		        	// the rows above; both steps still come before startActivity.
		        	playClickSound();
		        	sleepOverview.setBackgroundDrawable(null);
		        	startActivity(new Intent(getBaseContext(), SleepStatisticsOverview.class));
		        }
				return true;
			}        	
        });
        
        final RelativeLayout duration = (RelativeLayout)findViewById(R.id.duration_layout);
        
        duration.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	duration.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	duration.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	playClickSound();
		        	duration.setBackgroundDrawable(null);
		        	startActivity(new Intent(getBaseContext(), DurationDetails.class));
		        }
				return true;
			}        	
        });
        
        final RelativeLayout activity = (RelativeLayout)findViewById(R.id.activity_layout);
        
        activity.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
		        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
		        	activity.setBackgroundColor(getResources().getColor(R.color.brightText));
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
		        	activity.setBackgroundDrawable(null);
		        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
		        	activity.setBackgroundDrawable(null);
		        	playClickSound();
		        	if (Features.isLite()){
		            	Intent myIntent = new Intent(v.getContext(), ProVersionOnly.class);
		            	myIntent.putExtra("id", 2);
		            	startActivity(myIntent);
		        	}else{
		        		startActivity(new Intent(getBaseContext(), ActivityStatistics.class));
		        	}
		        }
				return true;
			}        	
        });
        
        // The two badges are only ever made visible here and never hidden, so in the full version
        // they keep the visibility the layout declares.
        if (Features.isLite()){
        	ImageView img = (ImageView)findViewById(R.id.pro_only);
        	ImageView img1 = (ImageView)findViewById(R.id.pro_only1);
        	img.setImageDrawable(getResources().getDrawable(R.drawable.pro_only));
        	img.setVisibility(View.VISIBLE);
        	img1.setImageDrawable(getResources().getDrawable(R.drawable.pro_only));
        	img1.setVisibility(View.VISIBLE);
        }
    }

}
