/*
 * Runs the main screen of a sleep-tracking alarm: it starts and stops a tracking session, shows
 * the next alarm and a countdown to it, and drives the wake-up flow when an alarm fires. Whether a
 * session is live comes from isServiceRunning() in the base class, and every UI branch keys off
 * that. Session state lives in shared preferences: "running_alarm", "alarm_running_state_id" and
 * the *_running_state flags are written when a session starts and removed when it stops. A start
 * runs prepareStartAlarm, then displayTimeLeft and startAlarmAndAnimation, and startAlarm only
 * once the slide animation ends. A stop runs stopAlarmNow, which calls stopAlarmSchedule and then
 * stopAlarmAndAnimation.
 */
package com.brasato.froggysnooze;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.media.SoundManager;
import com.telmero.tools.FrogPreferenceManager;
import com.telmero.tools.NetworkTools;
import com.telmero.ui.ExtendedCountDownTimer;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.alarm.AlarmOverview;
import com.brasato.froggysnooze.alarm.AlarmService;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.export.BackupWrapper;
import com.brasato.froggysnooze.marketing.BuyPromoActivity;
import com.brasato.froggysnooze.marketing.ProVersionOnly;
import com.brasato.froggysnooze.marketing.RateUsActivity;
import com.brasato.froggysnooze.sleepcalculator.SleepCalculator;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;
import com.brasato.froggysnooze.sleeptracking.BaseMovementSensor;
import com.brasato.froggysnooze.sleeptracking.SleepTrackingSettingsOverview;
import com.brasato.froggysnooze.statistics.StatisticsMenu;
import com.brasato.froggysnooze.utils.AlarmTools;
import com.brasato.froggysnooze.wakeup.CalculationTask;
import com.brasato.froggysnooze.wakeup.ShakePhoneTask;

import java.util.Calendar;

public class StartActivity extends BaseMovementSensor {

	static private final String TAG = "START_ACTIVITY";
	private SharedPreferences preferences; 
	/**
	 * Created by displayTimeLeft for each countdown. It is cancelled in onPause, in performSnooze
	 * and when the stop animation ends, so it never outlives the visible screen.
	 */
	private ExtendedCountDownTimer countDownTimer;
	/**
	 * SystemClock.elapsedRealtime() deadline before which start/stop presses are ignored. It
	 * starts at 0, so the first press always passes; a long click pushes it 4 s ahead and a plain
	 * click 3 s ahead.
	 */
	private long mLongStopTimeInFuture;
	/**
	 * Counts back presses since the last fireUpdateEvent. The first press only shows a toast, and
	 * any later press exits.
	 */
	private int exitCount = 0;
	/**
	 * Minute value last drawn by updateSleepTimeDisplay; -1 forces the next call to redraw all
	 * four digits.
	 */
	private int lastSleepTimerMinutes = -1;
	private static final long UPDATE_NEXT_ALARM_DISPLAY_INTERVAL = 1000 * 30; 

    /**
     * True from the moment a fired-alarm intent is handled until stop, snooze or the menu stop
     * clears it. While it is true, fireUpdateEvent skips dimScreen so the screen stays lit for the
     * wake-up.
     */
    boolean alarmAlertRunning = false;
	
	private final Handler updateNextAlarmHandler = new Handler();
	/**
	 * Self-rescheduling refresh: each run posts itself again 30 s later, so it keeps going until
	 * onPause removes it. It redraws the next-alarm display only while no session is running,
	 * because during a session the clock area is covered by the overlay.
	 */
	private Runnable nextAlarmTimerTask = new Runnable() {
		public void run() {
		if (!isServiceRunning())
			setAlarmDisply();		
		updateNextAlarmHandler.postDelayed(this, UPDATE_NEXT_ALARM_DISPLAY_INTERVAL);
		}
	};	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
         Log.d(TAG,"onCreate()");
        
		//fetch shared prefs
		preferences = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);        
		
		// Only an intent carrying ALARM_FIRED=true triggers initialAppSetup. finish() inside it
		// just schedules the close, so the rest of onCreate still runs.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			boolean alarmFired = bundle.getBoolean("ALARM_FIRED",false);
			if (alarmFired)
				initialAppSetup();
		}
		
        initChart(); 
        
        init();
        
        validateSigniture();
        
        if (Features.isTest())
        	Toast.makeText(getBaseContext(), "Test Mode",Toast.LENGTH_SHORT).show();

    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		    
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG,"onRestart()");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG,"onStart()");
	}
	
    @Override
    protected void onResume() {
        super.onResume();
         Log.d(TAG,"onResume()");
         // The long-click stop path disables this button. After a stop that opens the sleep-entry
         // form, the button is re-enabled here once the user returns.
         findViewById(R.id.start_stop).setEnabled(true);
         
         // Runs on every resume, so state changed while the screen was hidden (a session started
         // or stopped, or the alarm fired) is redrawn here.
         fireUpdateEvent();
         
    }

	/**
	 * Refreshes the start/stop button, the alarm display and the sensor state.
	 */
	private void fireUpdateEvent(){
		
		 Log.d(TAG,"fireUpdateEvent() " + System.currentTimeMillis() );
		 
		// A countdown paused mid-blink can leave the colon hidden, so it is forced back on before
		// anything is redrawn.
		findViewById(R.id.sleep_timer_colon).setVisibility(View.VISIBLE);
		 
         FrogButton startStopBtn = (FrogButton) findViewById(R.id.start_stop);

 		 // A session is running: the button offers stop, and the wake-up checks and sensor restart
 		 // below apply.
 		 if (isServiceRunning())
 		 {            
 			 //change label
 			 startStopBtn.setText(getResources().getString(R.string.drag_to_stop));
 			 //change background
 			 startStopBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
 			 getResources().getDrawable(R.drawable.redbutton),null);
 			 	
 			Calendar cal = Calendar.getInstance();
			
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				boolean alarmFired = bundle.getBoolean("ALARM_FIRED",false);
				if (alarmFired)
				{
                    alarmAlertRunning = true;
					Log.d(TAG,"*** ALARM HAS BEEN FIRED ***");
					//remove extra incase the intent is fired again during the session
					getIntent().removeExtra("ALARM_FIRED");
					Log.d(TAG,"ALARM HAS BEEN getIntent received");

					//Make sure the screen stays on
			           getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
			        		   					WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
			        		   					WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			        		   					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			   	
					//action wake up Activity
					long firedOffTime = preferences.getLong("running_alarm",0) - 1*1000;
			        Log.d(TAG, "time="+firedOffTime + " System.currentTimeMillis=" + cal.getTimeInMillis());
			        
					//the alarm has gone off if its time (less a second) has passed
			        if (firedOffTime > 0 && firedOffTime <= cal.getTimeInMillis())
			        {
			        	// The wake-up task is read per alarm, keyed by the stored alarm row id,
			        	// with 0 as default. Values other than the shake or math constants launch
			        	// no task, and the alarm is then handled only through the snooze button
			        	// and the stop control.
			        	int activity = FrogPreferenceManager.getInt(
			        									preferences.getLong("alarm_running_state_id", -1), 
			        									"pref_wake_up_activity", 0);
			        	Log.d(TAG,"action=" + activity);
			        	if (activity == Constants.WAKE_ACIVITY_SHAKE)//shake phone
			        	{
		            		Intent i = new Intent(getBaseContext(), ShakePhoneTask.class);
		            	    // The task's result comes back through onActivityResult under
		            	    // RESULT_CODE_DISABLE_ALARM, where it either snoozes or stops the
		            	    // session.
		            	    startActivityForResult(i, Constants.RESULT_CODE_DISABLE_ALARM);
			        	}
			        	else if (activity == Constants.WAKE_ACIVITY_MATH)//calculation
			        	{
		            		Intent i = new Intent(getBaseContext(), CalculationTask.class);
		            	    startActivityForResult(i, Constants.RESULT_CODE_DISABLE_ALARM);
			        	}
			        }
			        
					// The same fired test decides whether the snooze button appears, so an
					// alarm-fired intent that arrives early does not offer snooze.
					if (firedOffTime > 0 && firedOffTime <= cal.getTimeInMillis())
					{
						Log.d(TAG,"display snooze button is true");
						displaySnoozeButton(true);
					}
					else
					{
						Log.d(TAG,"display snooze button is false");
						displaySnoozeButton(false);
					}
				}
				else if (alarmAlertRunning == false)
				{
					// After 10 s only the turn-on and keep-on flags are cleared; the lock-screen
					// flags are left as they are.
					dimScreen(10);
				}
			}
			else
			{
				//no extras if so must be running from normal load
				Log.d("TAG","no extras fouund, will disable the screen in 10 seconds from now..");

                if (alarmAlertRunning == false){
                    dimScreen(10);
                }
			}

 			//Keep screen on top of other apps
 			boolean stayOnTop = preferences.getBoolean("pref_stay_on_top", false);            			
 			if (stayOnTop)
 			{
 				Log.d(TAG,"Stay on Top is true");
 				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
 							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
 			}

 			 
 			// The movement chart replaces the icon row only when accelerometer tracking is on,
 			// which is the default.
 			if (preferences.getBoolean("pref_enable_accelerometer_tracking", true))
 			{
 	            findViewById(R.id.icons).setVisibility(View.INVISIBLE);           	
 	            findViewById(R.id.baseMovementChart).setVisibility(View.VISIBLE);	            	
 			}
 			
 			// startAlarmAndAnimation shows this overlay only for its slide-up animation. On a
 			// resume during a session it is simply hidden, without replaying the animation.
 			findViewById(R.id.clockoverlaydisplay).setVisibility(View.INVISIBLE);           	 			
 			 
 			// onPause cancelled the previous countdown, so a new one is built from the stored
 			// alarm time.
 			displayTimeLeft();
 			
 			//start sensor                
 			int delay = preferences.getInt("pref_accelerometer_delay", 1);
 			int filter = preferences.getInt("pref_accelerometer_filter", 0);
 			int accelerometerInterval = preferences.getInt("pref_accelerometer_update_interval", 0);
 			float accelerometerSensitivity = preferences.getFloat("pref_accelerometer_sensitivity", 0.1f);
 			
 			startSensor(delay, filter, 
 					accelerometerInterval, 
 					accelerometerSensitivity);

 		 }     
 		 else
 		 {
 			//change label
 			startStopBtn.setText(getResources().getString(R.string.drag_to_start));

             setAlarmDisply();
 		 }

 		 // Resetting the counter means back must again be pressed twice to exit.
 		 exitCount = 0;
 		 // Starts the periodic refresh. This is the only place it is posted, and onPause removes
 		 // it, so only one copy is pending at a time.
 		 updateNextAlarmHandler.postDelayed(nextAlarmTimerTask, UPDATE_NEXT_ALARM_DISPLAY_INTERVAL);
	}

	
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.d(TAG,"onPause() called");
    	
    	//stop the countdown timer
    	if (countDownTimer != null)
    		countDownTimer.cancel();
    	
    	// Without this removal the refresh would keep touching views while the activity is in the
    	// background.
    	updateNextAlarmHandler.removeCallbacks(nextAlarmTimerTask);
    	
    	// The sensor is stopped on every pause, even during a session; fireUpdateEvent restarts it
    	// on resume if a session is still running.
    	stopSensor();

    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    private void init() {
    	
    	// On small screens only the first flag passed to initActionBar differs; the other two
    	// arguments are the same as on larger screens.
    	if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_SMALL) {
    		
    		initActionBar(true,true,false); 
        }
	   	else
	   	{
	   		 initActionBar(false,true,false); 
	   	}
 		 
 		 setIconButtons();
    	
    	Log.d(TAG,"init() called");

        final RelativeLayout alarmClock = (RelativeLayout) findViewById(R.id.alarmclock_display);

        final FrogButton startStopBtn = (FrogButton) findViewById(R.id.start_stop);
        // The long click is the only control here that both starts and stops a session; the plain
        // click below can only start one.
        startStopBtn.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				Log.d(TAG,"setOnCompleteListener()");
				
		   		// A non-positive remainder means the last press's lockout has expired. A press
		   		// inside the window falls straight through to return false and does nothing.
		   		long millisLeft = mLongStopTimeInFuture - SystemClock.elapsedRealtime();

		   		
		   		if (millisLeft <= 0)
		   		{
					// The lockout is set before branching. When this handler returns false, the
					// platform still delivers the click on release, and the click handler then
					// sees millisLeft > 0 and does nothing, so one press cannot start twice.
					mLongStopTimeInFuture = SystemClock.elapsedRealtime() 
					+ 4000;
					if (isServiceRunning())
					{
						//disable button
						startStopBtn.setEnabled(false);
						//stop alarm and display
						stopAlarmNow();
					}
					else
					{
						//free edition has limited functionality
						if (Features.isLite())
						{
							// The free edition allows at most seven recorded sessions. Unlike the
							// click handler, this check also runs in test mode.
							DBAdaptor db = new DBAdaptor(getBaseContext());
							db.open();
							final int alarmEntryCount = SqlTools.getAlarmEntryCount(db);	   
							db.close();
							
					        Log.d(TAG,"lite version limited = " + alarmEntryCount);
							if (alarmEntryCount >= 7)
							{
			   					String displayValue = String.format(getString(R.string.trial_limited), 7);
			   					Toast.makeText(getBaseContext(), displayValue,Toast.LENGTH_LONG).show();	
								return false; //must exit the this on instead of falling through to prepare the alarm
							}

							// A warning is sent only when one trial session or fewer remains after
							// this one; see sendTrailNotification.
							sendTrailNotification(alarmEntryCount);
						
						}
						
						prepareStartAlarm();
					}
				}   
				// Returning false leaves the event unconsumed. That is why the lockout set above
				// is needed to stop the click handler from acting as well.
				return false;
			}
	  });   
      startStopBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.d(TAG,"setOnCompleteListener()");

		   		long millisLeft = mLongStopTimeInFuture - SystemClock.elapsedRealtime();

				// The click acts only when no session is running and no lockout is pending; a
				// click during a session has no effect, because stopping needs the long press.
				if (!isServiceRunning() && (millisLeft <= 0))
				{
					//free edition has limited functionality
					if (Features.isLite() && !Features.isTest())
					{
						//check how many alarms the user has already recorded
						DBAdaptor db = new DBAdaptor(getBaseContext());
						db.open();
						final int alarmEntryCount = SqlTools.getAlarmEntryCount(db);	   
						db.close();
						
				        Log.d(TAG,"lite version limited = " + alarmEntryCount);
						if (alarmEntryCount >= 7)
						{
		   					String displayValue = String.format(getString(R.string.trial_limited), 7);
		   					Toast.makeText(StartActivity.this, displayValue,Toast.LENGTH_LONG).show();	
							return;
						}


						sendTrailNotification(alarmEntryCount);
						
					}
					

					//Wake lock hack
					if (preferences.getBoolean("pref_wake_lock_hack", false))
					{
				        Toast.makeText(getBaseContext(), 
			    				 getString(R.string.wake_lock_enabled),Toast.LENGTH_LONG).show();
					}
					
					// The 3-second lockout stops a quick second tap or long press from starting a
					// second session before startAlarm has launched the service.
					mLongStopTimeInFuture = SystemClock.elapsedRealtime() 
					+ 3000;
					prepareStartAlarm();
					return;
				}    
			}         			
      });

      Button snoozeButton = (Button)findViewById(R.id.button_snooze);
      snoozeButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The same path runs as when a wake-up task returns with SNOOZE set.
				performSnooze();
			}
		
      });
      
      // The clock area starts on the normal background; the touch listener below swaps it while
      // the view is pressed.
      alarmClock.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_bg));
      alarmClock.setOnClickListener(new OnClickListener() {
    	  public void onClick(View v) 
    	  {

              //only open the alarm setup while tracking is not running
              if (!isServiceRunning())
              {
                  //not running so goto setup
    	    	  Intent i = new Intent(getBaseContext(),AlarmOverview.class);
    	    	  startActivity(i);
              }
    	  }
      });

      // Returning false lets the click listener still receive the tap, so this handler only gives
      // press feedback: a pressed background and a click sound on down, and the normal background
      // on up or cancel.
      alarmClock.setOnTouchListener(new OnTouchListener() {
  	    @Override
  	    public boolean onTouch(View v, MotionEvent event) 
  	        {
  	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
  	    	{
  	    		alarmClock.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_bg_pressed));
  	    		playClickSound();
  	        }

  	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
  	    	{
  	    		alarmClock.setBackgroundDrawable(getResources().getDrawable(R.drawable.clock_bg));
  	        }
  	    	
  	    	return false;
  	        }
  	   });  
      
      
      	LinearLayout chart_canvas = (LinearLayout) findViewById(R.id.baseMovementChart);
      	// The movement chart, visible only during tracking, acts as a shortcut to statistics.
      	chart_canvas.setOnClickListener(new OnClickListener() {
  	    	public void onClick(View v) {
  	    		  Intent i = new Intent(getBaseContext(),StatisticsMenu.class);
  	    		  startActivity(i);		
  	    	}
  	    });   

    }
    
    /**
     * The dialog cannot be cancelled, so the user must pick one option. "Continue" starts with
     * useOldStartTime=true and adds no new start row; "start new" inserts a fresh start row. Both
     * redraw the countdown first.
     */
    private void showContinueDialog()
    {
        new AlertDialog.Builder(StartActivity.this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.continue_tracking)
        .setCancelable(false)
        .setMessage(R.string.continue_tracking_desc)
        .setPositiveButton(R.string.continue_y, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		displayTimeLeft();
        		startAlarmAndAnimation(true);

        		Toast.makeText(getBaseContext(),R.string.continue_tracking,Toast.LENGTH_SHORT).show();
                
            }
        })
        .setNegativeButton(R.string.start_new, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
        		displayTimeLeft();
        		startAlarmAndAnimation();
            }
        })
        .show();

    }
    
    /**
     * Entry point for starting a session from either button. Outside test mode, isSecurePackage
     * must pass with the argument for the current edition, or only a toast is shown and nothing
     * starts. Otherwise the next alarm is read from the database, its time and id are saved to
     * preferences, and the session starts either directly or through the continue dialog.
     */
    private void prepareStartAlarm()
    {
    
		trackEvent("Tracking","Started",1);

        boolean ok = true;
		if (!Features.isTest())
		{
			if (Features.isLite())
			{
				ok = isSecurePackage("pzz+DXT9MG/0HORCrbq+Rg");
			}
			else
			{
				ok = isSecurePackage("btH7a1J7GpHcJsKcUoyh6Q");
			}
		}
        
        if (!ok)
        {
            Toast.makeText(getBaseContext(),"Package has been tampered with.  Aborting...", Toast.LENGTH_LONG).show();
        }
        else
        {


        //record the next running alarm
        final SharedPreferences.Editor editor = preferences.edit();
        final DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
        dbAdaptor.open();
        // The database is opened only for this read and closed before any UI work.
        AlarmSetting alarmSetting = SqlTools.fetchNextAlarm(dbAdaptor);
        dbAdaptor.close();

        Log.d(TAG, "alarmSetting.hasAlarm()=" + alarmSetting.hasAlarm());


        if (alarmSetting.hasAlarm()) {
            // The alarm time is saved before displayTimeLeft runs, so the countdown uses this
            // value. startAlarm later removes the key, and displayTimeLeft then fetches it from
            // the database again on its next call.
            editor.putLong("running_alarm", AlarmTools.calculateNextAlarmTime(alarmSetting));
            // This row id is what the per-alarm snooze time and wake-up task lookups use while the
            // session runs.
            editor.putLong("alarm_running_state_id", alarmSetting.getId());
            editor.commit();

            //check if the user can keep the old settings for this data
            if (AlarmTools.canContinueTracking(this)) {
                showContinueDialog();
            } else {
                displayTimeLeft();
                startAlarmAndAnimation();
            }

        } else {
            // With no alarm, the id is stored as -1 and running_alarm is left as it is, so any
            // earlier value stays in place for displayTimeLeft.
            editor.putLong("alarm_running_state_id", -1);
            editor.commit();

            if (AlarmTools.canContinueTracking(this)) {
                showContinueDialog();
            } else {
                displayTimeLeft();
                startAlarmAndAnimation();
            }
        }

            //Any HTC warnings....
            isHTC();
        }
        
    }
    
    /**
     * Ends a session in a fixed order: preferences are cleared and the service stopped first, then
     * stopAlarmSchedule undoes the session's system changes. The sensor stops and snooze is
     * hidden, then stopAlarmAndAnimation stores the stop time and may open the entry form. Finally
     * the screen is let dim after 30 s.
     */
    private void stopAlarmNow()
    {
		trackEvent("Tracking","Stopped",2);

        alarmAlertRunning = false;

 		//remove alarm status from preferences
		final SharedPreferences.Editor editor = preferences.edit();        			
		editor.remove("alarm_running_state_id");//remove the served row id
		editor.remove("alarm_running_continuous");//remove the alarm continuation
		editor.remove("running_alarm");//remove the running alarm time
		editor.remove("alarm_is_running_BOOL");//remove alarm running notification
		editor.commit();
		//stop service
		stopService(new Intent(getBaseContext(), AlarmService.class));
		// The "saved" toast is shown only when accelerometer tracking is on, which is the default.
		if (preferences.getBoolean("pref_enable_accelerometer_tracking", true))
		{
			Toast.makeText(this, getResources().getString(R.string.tracking_saved),
					   Toast.LENGTH_SHORT).show();					
		}
		//remove alarm with receiver
		stopAlarmSchedule();

		stopSensor();
						
		//hide snooze button
		displaySnoozeButton(false);		
		
		stopAlarmAndAnimation();
		
		dimScreen(30);
		
    }
    /**
     * Builds the countdown to the stored alarm. A value below 1 (0 when the key is missing) is
     * replaced by the database's next alarm time and cached back into preferences, so later calls
     * reuse it.
     */
    private void displayTimeLeft()
    {
    	//get next alarm time
    	long currentRunningAlram = preferences.getLong("running_alarm", 0);
        if (currentRunningAlram < 1)
        {
        	DBAdaptor dbAdaptor = new DBAdaptor(this);
        	dbAdaptor.open();
        	currentRunningAlram = AlarmTools.fetchNextAlarmTime(dbAdaptor);     
        	dbAdaptor.close();
    		
        	//commit to preferences so the running alarm time is reused
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putLong("running_alarm", currentRunningAlram);
    		editor.commit();
        }    	
        
        Calendar today = Calendar.getInstance();
        
        // Only a future alarm gets a ticking countdown; a past or missing alarm shows 00:00
        // without starting a timer.
        if (currentRunningAlram > today.getTimeInMillis())
        {
        	// Resetting to -1 makes the first tick redraw every digit.
        	lastSleepTimerMinutes = -1; //reset last minute refresh
        	final long millisInFutureCalc = currentRunningAlram - today.getTimeInMillis();
        	
        	// Ticks every second. The colon flips on each tick, so it blinks with a two-second
        	// period while the digits change only when the minute changes.
        	countDownTimer = new ExtendedCountDownTimer(millisInFutureCalc, 1000) 
		       {
		            private boolean meterColonFlip = false;
		            public void onTick(long millisUntilFinished) 
		            {
		            	if (meterColonFlip){
				        findViewById(R.id.sleep_timer_colon).setVisibility(View.VISIBLE);
		            		meterColonFlip = false;
		            	}
		            	else
		            	{
				        findViewById(R.id.sleep_timer_colon).setVisibility(View.INVISIBLE);
		            		meterColonFlip = true;		            		
		            	}
		            	
		            	updateSleepTimeDisplay(millisUntilFinished);
		            }

		            public void onFinish() 
		            {
		        	   Log.d(TAG,"timer has finished");
		        	   findViewById(R.id.sleep_timer_colon).setVisibility(View.VISIBLE);
		        	   // The colon is left visible and 00:00 drawn when the countdown completes.
		        	   updateSleepTimeDisplay(0);
		            }
		        };
        	countDownTimer.start();

		}
		else
		{
			updateSleepTimeDisplay(0);
		}
    }
    
    /**
     * With display=true, the snooze length is read per alarm (default 10 minutes), and the button
     * is shown with a label like "Snooze" plus a line reading "10 min". A length of 0 keeps the
     * button hidden. The icon row is hidden either way. With display=false, the button is hidden,
     * and the icons are hidden only when the movement chart is in use.
     */
    private void displaySnoozeButton(boolean display)
    {

    	if (display)
    	{
            Log.d(TAG,"****displaySnoozeButton");
    		long alarm_running_state_id = preferences.getLong("alarm_running_state_id", -1);
    		Log.d(TAG,"displaySnoozeButton="+alarm_running_state_id);
			int snoozeTime = FrogPreferenceManager.getInt( alarm_running_state_id, 
	                "pref_alarm_snoozey_time",10);
    		    		
			if (snoozeTime > 0)
			{
			    final Drawable drawablePress = getResources().getDrawable(R.drawable.numberbtnbg_pressed);
			    final Drawable drawableNormal = getResources().getDrawable(R.drawable.numberbtnbg);

				final Button btn = (Button)findViewById(R.id.button_snooze);
	    		btn.setVisibility(View.VISIBLE);		
	    		
	    		btn.setText(getString(R.string.snooze) + "\n" + snoozeTime + " min");
	    		
	    		// Swaps the background on press and release; returning false lets the click
	    		// listener still perform the snooze.
	    		btn.setOnTouchListener(new OnTouchListener() {
		    	    @Override
		    	    public boolean onTouch(View v, MotionEvent event) 
		    	        {
		    	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
		    	    	{
		    	    		btn.setBackgroundDrawable(drawablePress);
		    	        }

		    	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
		    	    	{
		    	    		btn.setBackgroundDrawable(drawableNormal);
		    	        }
		    	    	
		    	    	return false;
		    	        }
		   });   

			}

            findViewById(R.id.icons).setVisibility(View.INVISIBLE);
    	}
    	else
    	{
    		findViewById(R.id.button_snooze).setVisibility(View.INVISIBLE);
   			if (preferences.getBoolean("pref_enable_accelerometer_tracking", true)){
	            findViewById(R.id.icons).setVisibility(View.INVISIBLE);
   			}
    	}
    }
    
    /**
     * Splits the remaining time into hours and minutes and draws each digit from drawables named
     * "timer_0" plus the digit. Redraws are skipped while the minute is unchanged.
     */
    private void updateSleepTimeDisplay(long millisInFuture)
    {
        int minutes, hours;
        if (millisInFuture < 1)
        	minutes = hours = 0;
        else
        {
            //round up to the next minute
            int seconds = ((int) (millisInFuture+60000) / 1000);
        	hours = seconds / (3600);
        	seconds -= hours*3600;
        	minutes = seconds / 60;	
        }

        //no refresh required if the minutes have not moved on
        if (lastSleepTimerMinutes > 0 && lastSleepTimerMinutes == minutes)
        	return;
        lastSleepTimerMinutes = minutes;
        
    	int id;
        Resources res = getResources();
        Drawable digitImage;

        // Only two hour digits are available, so a countdown of 100 hours or more shows dashes in
        // all four places.
        if (hours > 99){
    		digitImage = res.getDrawable(R.drawable.timer_dash);//clear it

    		ImageView iv;
        	
    		iv = (ImageView) findViewById(R.id.sleep_timer_hour1);
    		iv.setImageDrawable(digitImage);

    		iv = (ImageView) findViewById(R.id.sleep_timer_hour2);
    		iv.setImageDrawable(digitImage);
    		
    		iv = (ImageView) findViewById(R.id.sleep_timer_minute1);
    		iv.setImageDrawable(digitImage);

    		iv = (ImageView) findViewById(R.id.sleep_timer_minute2);
    		iv.setImageDrawable(digitImage);

    		return;
        }

        //////////////////// HOUR TIME //////////////////////////   	

        Log.d(TAG,"timer_0= " + "timer_0"+hours/10 + " hours=" + hours);
        
        // Digits are looked up by resource name; getIdentifier returns 0 when no drawable has that
        // name.
        id = res.getIdentifier("timer_0"+hours/10, "drawable", getPackageName());
		digitImage = res.getDrawable(id);
		
		ImageView iv = (ImageView) findViewById(R.id.sleep_timer_hour1);
		iv.setImageDrawable(digitImage);
		
        id = res.getIdentifier("timer_0"+hours%10, "drawable", getPackageName());
		digitImage = res.getDrawable(id);
		
		iv = (ImageView) findViewById(R.id.sleep_timer_hour2);
		iv.setImageDrawable(digitImage);
        
        //////////////////// MINUTE TIME //////////////////////////   	
		
	id = res.getIdentifier("timer_0"+minutes/10, "drawable", getPackageName());
		digitImage = res.getDrawable(id);
		
		iv = (ImageView) findViewById(R.id.sleep_timer_minute1);
		iv.setImageDrawable(digitImage);
		
	id = res.getIdentifier("timer_0"+minutes%10, "drawable", getPackageName());
		digitImage = res.getDrawable(id);
		
		iv = (ImageView) findViewById(R.id.sleep_timer_minute2);
		iv.setImageDrawable(digitImage);
        
    }
    
    
    /**
     * Reads the next alarm from the database and draws its time with drawables named
     * "blue_timer_0" plus the digit, an AM/PM label when the device uses 12-hour time, and one
     * highlighted label per enabled weekday. A disabled alarm shows dashes and the "none" title
     * instead.
     */
    private void setAlarmDisply()
    {
    	DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();
		AlarmSetting alarmSetting = SqlTools.fetchNextAlarm(dbAdaptor);
		dbAdaptor.close();		
		
    	TextView am_pm = (TextView)findViewById(R.id.am_pm_display);

    	if (!DateFormat.is24HourFormat(this))
    	{
    		// The 12-hour flag is set on the fetched setting before isPm() and getHour() are read
    		// below.
    		alarmSetting.setIs24HourFormat(false);
    		am_pm.setVisibility(View.VISIBLE);
    		if (alarmSetting.isPm())
    			am_pm.setText("PM");
    		else
    			am_pm.setText("AM");
    	}
    	else
    	{
    		am_pm.setVisibility(View.GONE);
    	}
    	
    	int id;
        Resources res = getResources();
        Drawable digitImage;

        // Minute and hour digits are split with %10 and /10; for example minute 7 draws digits 0
        // and 7.
        if (alarmSetting.isEnabled())//Number
        {
            //////////////////// MINUTE TIME //////////////////////////   
    		id = res.getIdentifier("blue_timer_0" + alarmSetting.getMinute()%10, "drawable", getPackageName());
    		digitImage = res.getDrawable(id);
    		
    		ImageView iv = (ImageView) findViewById(R.id.timer_minute2);
    		iv.setImageDrawable(digitImage);

    		id = res.getIdentifier("blue_timer_0" + alarmSetting.getMinute()/10, "drawable", getPackageName());
    		digitImage = res.getDrawable(id);
    		
    		iv = (ImageView) findViewById(R.id.timer_minute1);
    		iv.setImageDrawable(digitImage);
    		
            //////////////////// HOUR TIME //////////////////////////   
    		id = res.getIdentifier("blue_timer_0" + alarmSetting.getHour()%10, "drawable", getPackageName());
    		digitImage = res.getDrawable(id);
    		
    		iv = (ImageView) findViewById(R.id.timer_hour2);
    		iv.setImageDrawable(digitImage);

    		id = res.getIdentifier("blue_timer_0" + alarmSetting.getHour()/10,"drawable",getPackageName());
    		digitImage = res.getDrawable(id);
    		
    		iv = (ImageView) findViewById(R.id.timer_hour1);
    		iv.setImageDrawable(digitImage);
            
            //////////////////// TITLE ////////////////////////////// 
            
            TextView txt = (TextView)findViewById(R.id.titleAlarm);
    		
    		txt.setText(getString(R.string.next_alarm));
        }
        else//Dash, no alarm
        {
            TextView txt = (TextView)findViewById(R.id.titleAlarm);
    		
    		txt.setText(getString(R.string.next_alarm_none));
    		
    		ImageView iv = (ImageView)findViewById(R.id.timer_minute2);
    		iv.setImageDrawable(res.getDrawable(R.drawable.blue_timer_dash));

    		iv = (ImageView)findViewById(R.id.timer_minute1);
    		iv.setImageDrawable(res.getDrawable(R.drawable.blue_timer_dash));
    		
    		iv = (ImageView)findViewById(R.id.timer_hour2);
    		iv.setImageDrawable(res.getDrawable(R.drawable.blue_timer_dash));
    		
    		iv = (ImageView)findViewById(R.id.timer_hour1);
    		iv.setImageDrawable(res.getDrawable(R.drawable.blue_timer_dash));
        }

        //////////////////// WEEK DAY ////////////////////////////// 
        TextView mon = (TextView)findViewById(R.id.monday);
        TextView tue = (TextView)findViewById(R.id.tuesday);
        TextView wed = (TextView)findViewById(R.id.wednesday);
        TextView thur = (TextView)findViewById(R.id.thursday);
        TextView fri = (TextView)findViewById(R.id.friday);
        TextView sat = (TextView)findViewById(R.id.saturday);
        TextView sun = (TextView)findViewById(R.id.sunday);
        
    	// Enabled days get the bright colour in bold; other days get grey.
    	if (alarmSetting.isMonday())
    	{
    		mon.setTextColor(getResources().getColor(R.color.brightText));		
    		mon.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    	{
    		mon.setTextColor(getResources().getColor(R.color.grey));
    	}

    	if (alarmSetting.isTuesday())
    	{
    		tue.setTextColor(getResources().getColor(R.color.brightText));		
    		tue.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		tue.setTextColor(getResources().getColor(R.color.grey));

    	if (alarmSetting.isWednesday())
    	{
    		wed.setTextColor(getResources().getColor(R.color.brightText));		
    		wed.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		wed.setTextColor(getResources().getColor(R.color.grey));

    	if (alarmSetting.isThursday())
    	{
    		thur.setTextColor(getResources().getColor(R.color.brightText));		
    		thur.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		thur.setTextColor(getResources().getColor(R.color.grey));

    	if (alarmSetting.isFriday())
    	{
    		fri.setTextColor(getResources().getColor(R.color.brightText));		
    		fri.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		fri.setTextColor(getResources().getColor(R.color.grey));

    	if (alarmSetting.isSaturday())
    	{
    		sat.setTextColor(getResources().getColor(R.color.brightText));		
    		sat.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		sat.setTextColor(getResources().getColor(R.color.grey));

    	if (alarmSetting.isSunday())
    	{
    		sun.setTextColor(getResources().getColor(R.color.brightText));		
    		sun.setTypeface(null,android.graphics.Typeface.BOLD);
    	}
    	else
    		sun.setTextColor(getResources().getColor(R.color.grey));
    } 

    /**
     * Runs only when the start animation ends. It starts the sensor and the service, records the
     * start time (unless continuing), and applies the optional flight-mode and muting settings.
     * Each setting it applies leaves a *_running_state flag, and stopAlarmSchedule reads those
     * flags to know what to undo.
     */
    private void startAlarm(boolean useOldStartTime){
		SharedPreferences.Editor editor = preferences.edit();        			

		
		//remove the running alarm time
		editor.remove("running_alarm");
		editor.commit();
		
		//Always on top
		if (preferences.getBoolean("pref_stay_on_top", false))
		{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		}

		//delay
		int delay = preferences.getInt("pref_accelerometer_delay", 1);
		//filter
		int filter = preferences.getInt("pref_accelerometer_filter", 0);
		int accelerometerInterval = preferences.getInt("pref_accelerometer_update_interval", 0);
		float accelerometerSensitivity = preferences.getFloat("pref_accelerometer_sensitivity", 0.1f);
		
		startSensor(delay, filter, 
				accelerometerInterval, 
				accelerometerSensitivity);

		//start service
		startService(new Intent(getBaseContext(), AlarmService.class));			


		// Stored as a float preference with a default of 8; it is saved with the start row.
		double idealSleepTime = preferences.getFloat("pref_sleeptracking_ideal_time",8f);

		//save the start time of the alarm into the database
		DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();

		// A continued session keeps its earlier start row, so no new one is inserted.
		if (useOldStartTime == false)
			SqlTools.insertAlarmStartTime(dbAdaptor, Calendar.getInstance(), idealSleepTime);

		dbAdaptor.close();	
		

		boolean flightMode = preferences.getBoolean("pref_sleeptracking_flight_mode",false);
		
        if (flightMode)
        {
        	//set flight mode
        	NetworkTools.setAirplaneMode(getApplicationContext(), true);
        	editor = preferences.edit();
            editor.putBoolean("flight_mode_running_state", true);
            editor.commit();
        }
        
        
        boolean disableNotificationVolume = preferences.getBoolean("pref_sleeptracking_disable_msg_vol",false);
        boolean disableAllSounds = preferences.getBoolean("pref_sleeptracking_disable_all_sound",false);
        // Muting all sounds takes precedence: when both preferences are set, only the all-sounds
        // mute is applied and only its flag is written.
        if (disableAllSounds)
        {
	    	SoundManager.getInstance().muteAllSounds(true);
	    	editor = preferences.edit();
	        editor.putBoolean("all_sounds_running_state", true);
	        editor.commit();
        }
        else if (disableNotificationVolume)
        {
            SoundManager.getInstance().muteNotifications(true);
	    	editor = preferences.edit();
	        editor.putBoolean("notify_sound_running_state", true);
	        editor.commit();
        }
    }
    
    
    private void startAlarmAndAnimation(){
    	startAlarmAndAnimation(false);
    }
    
    /**
     * After a 100 ms offset, the overlay slides up 600 px over 900 ms and stays there
     * (fill-after). The button becomes the red stop button as the slide starts, and startAlarm
     * runs only when it ends, so the service starts about a second after the press. With
     * accelerometer tracking, the icon row runs R.anim.fade_in; when that ends the icons are
     * hidden and the chart is shown while running R.anim.fade_out.
     */
    private void startAlarmAndAnimation(final boolean useOldStartTime){
		
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.clockoverlaydisplay);
	    mainContentLayout.setVisibility(View.VISIBLE);
	    
        final TranslateAnimation animation  =new TranslateAnimation(0, 0f, 0f,-600f);
        animation.setStartOffset(100);
        animation.setDuration(900);
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener()
        {
            public void onAnimationStart(Animation animation)    {
        		
            	Log.d(TAG,"onAnimationStart");  
            	
            	FrogButton startStopBtn = (FrogButton) findViewById(R.id.start_stop);
            	startStopBtn.setText(getResources().getString(R.string.drag_to_stop));
            	//change background
            	startStopBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
            	getResources().getDrawable(R.drawable.redbutton),null);	      
             
                SoundManager.getInstance().playSound("slide");          
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationEnd(Animation animation)    {

            	startAlarm(useOldStartTime);

            }

        });

        // The animation is attached here but only runs when start() is called at the end, after
        // the fade animations are wired.
        mainContentLayout.setAnimation(animation);   
        
        //show and fade out 
        if (preferences.getBoolean("pref_enable_accelerometer_tracking", true))
        {
             final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
             final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
             
             fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) {
					//remove original icons once it has faded
		            findViewById(R.id.icons).setVisibility(View.INVISIBLE);
		            
					//start fading in so the user can see the chart
					findViewById(R.id.baseMovementChart).startAnimation(fadeOutAnimation);
					findViewById(R.id.baseMovementChart).setVisibility(View.VISIBLE);						
				}
			});
             
             findViewById(R.id.icons).setAnimation(fadeInAnimation);        	
        }

        animation.start();
        
    }
    
    /**
     * The stop time is written first, and the returned row id is later passed to the entry form as
     * "ID". The overlay then slides back down from -600 px over 600 ms. When the slide ends, the
     * countdown is cancelled, a backup is flagged if allowed, and either the form opens or the
     * button is re-enabled. The button is then reset to its start label and inactive graphic.
     */
    private void stopAlarmAndAnimation(){

 		//tag the current alarm with its end time so the form can be populated later
		DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
		dbAdaptor.open();
		final long alarmStopId = SqlTools.updateAlarmStopTime(dbAdaptor, Calendar.getInstance());
		dbAdaptor.close();
        
        RelativeLayout mainContentLayout = (RelativeLayout) findViewById(R.id.clockoverlaydisplay);
        
        final TranslateAnimation animation  =new TranslateAnimation(0, 0f, -600f,0f);
        animation.setDuration(600);
        animation.setFillAfter(true);
        animation.setStartOffset(100);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener()
        {
        	
            public void onAnimationStart(Animation animation)    {
            SoundManager.getInstance().playSound("slide_back");
            }
            public void onAnimationRepeat(Animation animation){}
            public void onAnimationEnd(Animation animation)    {
            	
            	Log.d(TAG,"onAnimationStart");  
            	
            	if (countDownTimer != null)
            		countDownTimer.cancel();
            	
            	if (Features.isBackupAllowed())
		       	 	BackupWrapper.getInstance().onDataChanged(getBaseContext());
            	
            	FrogButton startStopBtn = (FrogButton) findViewById(R.id.start_stop);
            	

				boolean showForm = preferences.getBoolean("pref_show_form", true);

				// When the form opens, the button stays disabled until onResume re-enables it on
				// return.
				if (showForm)
				{
			  		Intent mIntent = new Intent(getBaseContext(), AddSleepEntry.class);
			  		mIntent.putExtra("ID", alarmStopId);
					startActivity(mIntent);
					
		            findViewById(R.id.icons).setVisibility(View.VISIBLE);
				}
				else
				{
					startStopBtn.setEnabled(true);
				}
            	
            	startStopBtn.setText(getResources().getString(R.string.drag_to_start));
            	//change background
            	startStopBtn.setCompoundDrawablesWithIntrinsicBounds(null, null,
            	getResources().getDrawable(R.drawable.redbutton_deactivated),null);
       }

        });

        mainContentLayout.setAnimation(animation);   
        
        //show and fade out 
        if (preferences.getBoolean("pref_enable_accelerometer_tracking", true))
        {
             final Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
             final Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
             
             fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				public void onAnimationStart(Animation animation) {
				}
				
				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {
						//remove the chart once it has faded
						findViewById(R.id.baseMovementChart).setVisibility(View.INVISIBLE);
						
						//start fading in the icons
						findViewById(R.id.icons).startAnimation(fadeOutAnimation);
	            		findViewById(R.id.icons).setVisibility(View.VISIBLE);
	
				}
			});
             
             findViewById(R.id.baseMovementChart).setAnimation(fadeInAnimation);        	
        }
        
        animation.start();

    }
    
    /**
     * Cancels the scheduled update broadcast. AlarmManager.cancel removes any alarm whose
     * PendingIntent matches this action and request code. Flight mode and sound settings are then
     * restored only where startAlarm left a flag, and the flags are removed. The lock-screen flags
     * are cleared 5 s later, and the next-alarm display is redrawn.
     */
    private void stopAlarmSchedule()
    {
    	//cancel the scheduled alarm update
    	AlarmManager alarmManager = (AlarmManager)
					    getSystemService(ALARM_SERVICE);

		Intent alarmScheduleIntent = new Intent(Constants.UPDATE_SCHEDULE_INTENT);
		
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(StartActivity.this, 
							    Constants.UPDATE_SCHEDULE_REQUEST_CODE, alarmScheduleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    	
	    alarmManager.cancel(pendingIntent);
	    
        //toggle airplanemode back to normal
        boolean flightMode = preferences.getBoolean("flight_mode_running_state", false);
        
        // Flight mode is switched back only if startAlarm switched it on; a user who enabled it
        // manually is left alone.
        if (flightMode)
        {
        	//reset flight mode
        	NetworkTools.setAirplaneMode(getApplicationContext(), false);
        }	 
        
        
        boolean disableNotificationVolume = preferences.getBoolean("notify_sound_running_state", false);
        if (disableNotificationVolume)
        {
        	//unmute notifications
        	SoundManager.getInstance().muteNotifications(false);
        }	 
        
        boolean disableAllSounds = preferences.getBoolean("all_sounds_running_state", false);
        if (disableAllSounds)
        {
        	//unmute all sounds
        	SoundManager.getInstance().muteAllSounds(false);
        }        
        
    	SharedPreferences.Editor editor = preferences.edit();    
    	editor.remove("flight_mode_running_state");//remove flight mode notification
    	editor.remove("notify_sound_running_state");//remove disable message volume notification
    	editor.remove("all_sounds_running_state");//remove disable all sound notification
    	editor.commit();
    	
		//delay so that this happens last after all UI processes complete
		Handler handler = new Handler();
		Runnable r = new Runnable() {
		    public void run() {
		         getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		    }     
	    }; 
	   
        // The 5-second delay lets the stop animation and the form launch finish before the lock
        // screen may take over again.
        handler.postDelayed(r, 5000);	 
        
        //display times
        setAlarmDisply();
    }
    
    
    
    /**
     * Wires four icon buttons. Each opens its screen on click, shows the pressed background and
     * plays the click sound on touch down, and returns to no background on release or cancel. All
     * four start with no background. In the free edition, the calculator button opens the pro-only
     * screen with id 0 instead.
     */
    private void setIconButtons()
    {
        final Drawable drawablePress = getResources().getDrawable(R.drawable.numberbtnbg_pressed);
        final Drawable drawableNormal = null;
			
		final Button alarmsettings = (Button)findViewById(R.id.alarmsettings);
		alarmsettings.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),AlarmOverview.class);
				startActivity(i);		
			}
		});   		
		alarmsettings.setOnTouchListener(new OnTouchListener() {
   	  	    @Override
   	  	    public boolean onTouch(View v, MotionEvent event) 
   	  	        {
   	  	    	if (event.getAction() == MotionEvent.ACTION_DOWN)
   	  	    	{
   	  	    		alarmsettings.setBackgroundDrawable(drawablePress);
   	  	    		playClickSound();
   	  	        }

   	  	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   	  	    	{
   	  	    		alarmsettings.setBackgroundDrawable(drawableNormal);
   	  	        }
   	  	    	
   	  	    	return false;
   	  	        }
   		});  
   		
		final Button sleeptracking = (Button)findViewById(R.id.sleeptracking);
		sleeptracking.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),SleepTrackingSettingsOverview.class);
				startActivity(i);		
			}
		});   		
   		sleeptracking.setOnTouchListener(new OnTouchListener() {
   	  	    @Override
   	  	    public boolean onTouch(View v, MotionEvent event) 
   	  	        {
   	  	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
   	  	    	{
   	  	    		sleeptracking.setBackgroundDrawable(drawablePress);
   	  	    		playClickSound();
   	  	        }

   	  	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   	  	    	{
   	  	    		sleeptracking.setBackgroundDrawable(drawableNormal);
   	  	        }
   	  	    	
   	  	    	return false;
   	  	        }
   		});  
   		
   		final Button formsettings = (Button)findViewById(R.id.formsettings);
   		formsettings.setOnClickListener(new OnClickListener() {
   			public void onClick(View v) {
   				
   				if (Features.isLite()) {
   					Intent myIntent = new Intent(v.getContext(), ProVersionOnly.class);
   					myIntent.putExtra("id", 0);
   					startActivity(myIntent);
   				}
   				else{
   				
   				Intent i = new Intent(getBaseContext(),SleepCalculator.class);
   					startActivity(i);		
   				}
   			}
   		});   		
   		formsettings.setOnTouchListener(new OnTouchListener() {
   	  	    @Override
   	  	    public boolean onTouch(View v, MotionEvent event) 
   	  	        {
   	  	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
   	  	    	{
   	  	    		formsettings.setBackgroundDrawable(drawablePress);
   	  	    		playClickSound();
   	  	        }

   	  	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   	  	    	{
   	  	    		formsettings.setBackgroundDrawable(drawableNormal);
   	  	        }
   	  	    	
   	  	    	return false;
   	  	        }
   		});  
   		
   		final Button statistics = (Button)findViewById(R.id.chartoverview);
   		statistics.setOnClickListener(new OnClickListener() {
   			public void onClick(View v) {
   				Intent i = new Intent(getBaseContext(),StatisticsMenu.class);
   				startActivity(i);		
   			}
   		});   		
   		statistics.setOnTouchListener(new OnTouchListener() {
   	  	    @Override
   	  	    public boolean onTouch(View v, MotionEvent event) 
   	  	        {
   	  	    	if (event.getAction() == MotionEvent.ACTION_DOWN) 
   	  	    	{
   	  	    		statistics.setBackgroundDrawable(drawablePress);
   	  	    		playClickSound();
   	  	        }

   	  	    	if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
   	  	    	{
   	  	    		statistics.setBackgroundDrawable(drawableNormal);
   	  	        }
   	  	    	
   	  	    	return false;
   	  	        }
   		});  
   		
   		
   		findViewById(R.id.alarmsettings).setBackgroundDrawable(null);
   		findViewById(R.id.sleeptracking).setBackgroundDrawable(null);
   		findViewById(R.id.formsettings).setBackgroundDrawable(null);
   		findViewById(R.id.chartoverview).setBackgroundDrawable(null);


    }
    
    /**
     * On the first back press a toast is shown, the counter is bumped, and the method returns
     * without calling super, so the default back action does not run. Any later press exits: it
     * runs the optional backup, may route to the rating or buy screen, backs up the free edition's
     * data to its external-files path, and finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	
    	if (KeyEvent.KEYCODE_BACK == keyCode && (exitCount > 0))
    	{        	
    		//backup setting to SD before quitting
            if (preferences.getBoolean("pref_enable_auto_backup", false))
            {
            	DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
            	dbAdaptor.backupToSD("sleepDiary");
            }
            SharedPreferences preferences = getSharedPreferences(
	                "froggysnooze_preference", MODE_PRIVATE);    
            
	        // A missing first-launch date defaults to 0, which already passes the day threshold,
	        // so an unrated user is sent to the rating screen.
	        Long date_firstLaunch  = preferences.getLong("date_firstlaunch",0);
	        boolean isRated  = preferences.getBoolean("prefs_rated_app",false);

	        //rate us if over 3 days
	        if ((System.currentTimeMillis() >= (date_firstLaunch + (1000 * 60 * 60 * 24 * Constants.DAYS_UNTIL_RATING))) && !isRated)
	        {
	        	//Send user to the rate us activity
	        	Intent intent = new Intent(getBaseContext(), RateUsActivity.class);
	        	intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        	startActivity( intent );
	        	finish();
	        }
	        else if (Features.isLite())
	        {
	        	//Send user to the buy activity
	        	startActivity(getBaseContext(), BuyPromoActivity.class);
	        }                	

            //add clean backup here
    		if(Features.isLite())
    		{
    			final String EXTERNAL_FILES_DIR = "/Android/data/com.brasato.froggysnooze.lite/files/";
    				DBAdaptor dbAdaptor = new DBAdaptor(this);
    				dbAdaptor.backupToSD(EXTERNAL_FILES_DIR);
    		}
            
    		finish();
    	} 
    	else if (KeyEvent.KEYCODE_BACK == keyCode)
    	{
    		Toast.makeText(this, getResources().getString(R.string.exit_app),
    				   Toast.LENGTH_SHORT).show();

    		exitCount ++;
    		return ret;
    	}
    	 
    	ret = super.onKeyDown(keyCode, event);
    	
		return ret;
    }
    
    /**
     * Re-enables the start/stop button for any returning request. For the wake-up tasks, only a
     * result with extras acts: it clears the wake and lock-screen flags, then snoozes if SNOOZE is
     * true and stops the session otherwise. A result with no extras leaves the session and the
     * flags unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	Log.d(TAG,"requestCode=" + requestCode + " resultCode=" + resultCode);
    	findViewById(R.id.start_stop).setEnabled(true); 

    	if (requestCode == Constants.RESULT_CODE_DISABLE_ALARM)// fired by the wake up task activities 
    	{
    		if (data!=null && data.getExtras() !=null)
    		{

    			//snooze mode
	    		boolean snoozeMode = data.getExtras().getBoolean("SNOOZE",false);

			    		//reset layout flags, so that the lockscreen can be viewed again by the user
			    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);	
			    		
		    		
			    		if (snoozeMode)
			    		{
			    			  performSnooze();
			    		}
			    		else
			    		{  		
			    			stopAlarmNow();
			    		}
    		}
    	}

    } 
    
	/**
	 * The notification is sent when (7 - alarmCount) <= 1. Callers pass only counts below 7, so
	 * only a count of 6 triggers it, with the title showing 1 remaining. The fixed id means a
	 * newer notice replaces the older one, and tapping it opens the store URL from Features.
	 */
	private void sendTrailNotification(int alarmCount){

		//notify the user when one or fewer trial alarms remain
		if ((7 - alarmCount) <= 1)
		{
			NotificationManager notificationManager = (NotificationManager)getBaseContext()
			.getSystemService(Context.NOTIFICATION_SERVICE);

			int notificationId = 98733224;
			int icon = R.drawable.ic_status_logo;
			CharSequence contentText = getString(R.string.upgrade_pro_version_desc);
			CharSequence contentTitle = String.format(getString(R.string.upgrade_pro_version), ""+(7 - alarmCount));
			long when = System.currentTimeMillis();

			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl())); 
			notificationIntent.putExtra("notification", true); 
			PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 98733114, notificationIntent, 0);

			Notification notification = new Notification(icon, contentText, when);
			notification.defaults |=  Notification.DEFAULT_SOUND;

			notification.setLatestEventInfo(getBaseContext(), contentTitle, contentText,
			contentIntent);
			
			notificationManager.notify(notificationId, notification);	    			
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity, menu);
		return super.onCreateOptionsMenu(menu);
	}  

	/**
	 * The buy item is shown only in the free edition; it is re-evaluated each time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem buy = menu.findItem(R.id.m_buy);
		buy.setVisible(Features.isLite());
		
		return true;
	}	

	/**
	 * Menu stop: with the service running it takes the full stopAlarmNow path. Otherwise it clears
	 * the same session keys, stops the service, schedule and sensor, and hides the snooze button,
	 * but writes no stop time, plays no animation and opens no form.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.m_stop) {
			if (isServiceRunning())
			{
				stopAlarmNow();
			}
			else
			{
				alarmAlertRunning = false;
				SharedPreferences.Editor editor = preferences.edit();        			
				editor.remove("alarm_running_state_id");//remove the served row id
				editor.remove("alarm_running_continuous");//remove the alarm continuation
				editor.remove("running_alarm");//remove the running alarm time
				editor.remove("alarm_is_running_BOOL");//remove alarm running notification
				editor.commit();
				//stop service
				stopService(new Intent(getBaseContext(), AlarmService.class));
				
				
				stopAlarmSchedule();

				stopSensor();
								
				//hide snooze button
		   		findViewById(R.id.button_snooze).setVisibility(View.GONE);		
			}
		}	
		else if(itemId == R.id.m_buy)
		{
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Features.getMarketUrl()));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException ex) {
				Log.e("BUY",ex.getMessage());
			}
		}
			
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Runs only for an alarm-fired launch. The free-edition flag is set from preferences and then
	 * forced on when the package name contains "lite". A package name containing neither "lite"
	 * nor "pro" finishes the activity, as does a market string other than the two accepted values.
	 * finish() does not return early, so the market value is still checked and set first.
	 */
	private void initialAppSetup(){
		
		Log.d(TAG,"initial app setup called()");

		//Set the is_lite mode from the application
		Features.setLite(preferences.getBoolean("is_lite_mode", false));		

			
		//check if it is free or paid
		if (getPackageName().contains("lite"))
		{
			//explicit setting of true if lite is in the app name
			Features.setLite(true);
		}
		else if (!getPackageName().contains("pro"))
		{
			//if the package does not contain lite or pro in the name, then exit
			finish();
		}
		
			

		String market = getString(R.string.market);
		if(market.equals("google"))
			Features.setMarket("google");
		else if(market.equals("androidpit"))
			Features.setMarket("androidpit");
		else
			finish();//if not google or androidpit exit
		
	}
	
	/**
	 * Cancels the countdown and reads the per-alarm snooze length (default 10 minutes). With a
	 * positive length it broadcasts SNOOZE_ALARM_INTENT and sets running_alarm to now plus the
	 * length, for example 07:00 plus 10 gives 07:10. It then restarts the countdown, hides the
	 * button, clears the wake flags after 5 s and restarts the sensor. With a length of 0, only
	 * the alert state and countdown are cleared.
	 */
	private void performSnooze(){
		alarmAlertRunning = false;

		if (countDownTimer != null)
    		countDownTimer.cancel();
		
		int snooze_time = FrogPreferenceManager.getInt( preferences.getLong("alarm_running_state_id", -1), 
                "pref_alarm_snoozey_time",10);
		
		if (snooze_time > 0)
		{
    		Log.d("START_ACTIVITY","snoozing for " + snooze_time + " minutes");
    		

    		Intent intent = new Intent(Constants.SNOOZE_ALARM_INTENT);
    		getBaseContext().sendBroadcast(intent);
    		
          
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, snooze_time);
			
			//commit to the same running alarm variable as the original
			SharedPreferences.Editor editor = preferences.edit();    
			// Writing the same key as the original alarm means fireUpdateEvent's fired test and
			// displayTimeLeft both use the snoozed time.
			editor.putLong("running_alarm", cal.getTimeInMillis());
			editor.commit();
			

			displayTimeLeft();
      		
			//remove snooze button
			findViewById(R.id.button_snooze).setVisibility(View.INVISIBLE);				
			
			//after 5 seconds clear the wake flags so the phone can go to sleep
			Handler handler = new Handler();
				
			Runnable r = new Runnable() {
		            public void run() {
		            		Log.d("START_ACTIVITY", "CLEAR FLAGS CALLED for snooze off");
			               getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED 
			       					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
			       					| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
			       					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		            }
		    };
			handler.postDelayed(r, 5000);				
			
    		//restart sensors
			int delay = preferences.getInt("pref_accelerometer_delay", 1);
			int filter = preferences.getInt("pref_accelerometer_filter", 0);
			int accelerometerInterval = preferences.getInt("pref_accelerometer_update_interval", 0);
			float accelerometerSensitivity = preferences.getFloat("pref_accelerometer_sensitivity", 0.1f);
			
			startSensor(delay, filter, 
					accelerometerInterval, 
					accelerometerSensitivity);
			
		}		
	}
	

	/**
	 * Lets the screen turn off after the given number of seconds by clearing only the turn-on and
	 * keep-on flags; the lock-screen flags are left unchanged.
	 */
	private void dimScreen(int duration){
        //after the given number of seconds let the phone go to sleep
        Handler handler = new Handler();
        Runnable r = new Runnable() {
                public void run() {
                        Log.d(TAG, "CLEAR FLAGS CALLED for extras but not of alarm type");
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
        };
        handler.postDelayed(r, duration * 1000);
	}
	/**
	 * For one specific Build.MODEL value in the free edition, an information dialog is shown while
	 * fewer than three sessions are recorded; the dialog's OK button does nothing beyond closing
	 * it.
	 */
	private void isHTC(){

		if (Build.MODEL.equals("HTC Desire") && Features.isLite())
		{
			DBAdaptor dbAdaptor = new DBAdaptor(this);
			dbAdaptor.open();
			int alarmCount = SqlTools.getAlarmEntryCount(dbAdaptor);	   
			dbAdaptor.close();
			
			if (alarmCount < 3)
			{
				 AlertDialog.Builder builder =
						 new AlertDialog.Builder(this);
					
				builder.setTitle(getString(R.string.htc_desire));
		        builder.setMessage(getString(R.string.htc_desire_info))
		                .setCancelable(true)
		                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int id) {
		                    }
		                });
		                
		        AlertDialog alert = builder.create();
		        alert.show();		 
			}
			
			
		}
	}
	
}
