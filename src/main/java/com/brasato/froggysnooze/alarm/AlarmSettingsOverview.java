/*
 * Shows and edits the settings of one alarm, whose database id arrives as the "ID" extra and keys
 * every read and write. The enabled flag, time and weekdays live in the database, reached through
 * DBAdaptor and SqlTools, and each access opens and closes its own adaptor. Sound title, snooze
 * value, volume, silent/loud, vibration, smart alarm time and wake-up task live in per-alarm
 * FrogPreferenceManager entries. onCreate marks the alarm enabled, then init reads the record and
 * wires every widget, with toggles and seek bars writing straight back; tapping a row opens a
 * sub-screen, and onResume redraws the descriptions those screens change. onResume also records
 * the device alarm-stream volume, which onPause restores after any volume preview.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.media.SoundManager;
import com.telmero.tools.FrogPreferenceManager;
import com.telmero.ui.FrogToggleButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

public class AlarmSettingsOverview extends BaseActivity {

	
	/**
	 * Database id of the alarm being shown, read from the "ID" extra in onCreate and passed to
	 * every sub-screen, database call and preference call.
	 */
	private long alarmId;
	private AudioManager   mAudioManager;
	/**
	 * Alarm-stream volume captured in onResume and written back in onPause, so the preview level
	 * set by the volume seek bar does not outlast this screen.
	 */
	private int            volumeState;
	/**
	 * Last accepted volume seek bar position; user moves more than one step away from it are
	 * snapped back.
	 */
	private int            originalVolProgress;
	/**
	 * Last accepted snooze seek bar position; user moves more than six steps away from it are
	 * snapped back.
	 */
	private int            originalTimeProgress;
	private final int flagsNoUI = AudioManager.FLAG_PLAY_SOUND;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_settings_overview);
        // getExtras() returns null when the intent carries no extras, so this screen must be
        // started with the "ID" long extra.
        alarmId = getIntent().getExtras().getLong("ID");

		mAudioManager = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        DBAdaptor dba = new DBAdaptor(this);
		dba.open();		
		// Opening the screen stores the alarm as enabled before init reads the record, so the
		// enable toggle always starts checked.
		SqlTools.toggleEnableAlarmSetting(dba, true, alarmId);
		dba.close();
		
        init();
    }
    
    /**
     * Runs after onCreate and again on every return from a sub-screen, so each description is
     * rebuilt from the stored values.
     */
    @Override
    protected void onResume() {
    	super.onResume();

    	//sound
    	String sound = FrogPreferenceManager.getString(alarmId, 
    												   "pref_alarm_sound_title", 
    												   getResources().getString(R.string.alarm_sound_desc));
    	((TextView)findViewById(R.id.alarm_sound_desc)).setText(sound);
    	
    	//time
    	DBAdaptor dba = new DBAdaptor(this);
      	dba.open();
     	AlarmSetting as = SqlTools.fetchAlarmSetting(dba, alarmId);
    	dba.close();
    	TextView time = (TextView)findViewById(R.id.alarm_time_desc);
    	// Shows the time, two spaces, then the comma-separated weekday list, which is empty when
    	// no day is set.
    	time.setText(getAlarmTime(as) + "  " + getAlarmDayString(as));

		//volume stuff
		volumeState = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);

		//smart alarm
		TextView smart = (TextView)findViewById(R.id.alarm_smart_desc);
		// The default 0 means smart alarm is off; a positive value is formatted into the
		// alarm_smart_desc2 string.
		int smartTime = FrogPreferenceManager.getInt(alarmId,  "pref_smart_alarm_time", 0);
		if(smartTime > 0) {
			
			String text = String.format(getString(R.string.alarm_smart_desc2), smartTime);
			smart.setText(text);
		}
		else {
			smart.setText(getString(R.string.alarm_smart_desc));
		}
		//reset the background
		findViewById(R.id.alarm_smart).setBackgroundDrawable(getResources().getDrawable(R.drawable.metalbg_mid));
		
		//wake up task
		TextView task = (TextView)findViewById(R.id.wake_task_desc);
		// Only the shake and math constants get their own texts; 0 or any other value falls back
		// to the generic description.
		int taskType = FrogPreferenceManager.getInt(alarmId, "pref_wake_up_activity", 0);
		if(taskType == Constants.WAKE_ACIVITY_SHAKE) {
			task.setText(getString(R.string.wake_shake_selected));
		}
		else if(taskType == Constants.WAKE_ACIVITY_MATH) {
			task.setText(getString(R.string.wake_math_selected));			
		}
		else {
			task.setText(getString(R.string.wake_task_desc));		
		}

		//reset the background
		findViewById(R.id.wake_task).setBackgroundDrawable(getResources().getDrawable(R.drawable.metalbg_mid));

    }

    @Override
    protected void onPause() {
    	super.onPause();

		int flagsNoUI = AudioManager.FLAG_PLAY_SOUND | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE;
		// Restores the volume captured in onResume, undoing any level the volume seek bar applied
		// while this screen was shown.
		mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, volumeState, flagsNoUI);
    }

    
    /**
     * Reads the alarm record once and wires every control; the paddings and the four background
     * drawables are final so the listeners below can share them.
     */
    private void init() {
    	int mTopPadding = (int)getResources().getDimension(R.dimen.toggleTopPadding);
    	final int mLeftPadding = (int)getResources().getDimension(R.dimen.toggleLeftPadding);
    	final int mRightPadding = (int)getResources().getDimension(R.dimen.toggleRightPadding);
    	
    	initActionBar(false, false);
   	
    	final Drawable back_top_pressed = getResources().getDrawable(R.drawable.metalbg_top_pressed);
      	final Drawable back_top = getResources().getDrawable(R.drawable.metalbg_top);
      	final Drawable back_mid_pressed = getResources().getDrawable(R.drawable.metalbg_mid_pressed);
      	final Drawable back_mid = getResources().getDrawable(R.drawable.metalbg_mid);

      	
      	DBAdaptor dba = new DBAdaptor(this);
      	dba.open();
     	AlarmSetting as = SqlTools.fetchAlarmSetting(dba, alarmId);
    	dba.close();
    	
    	//enable
		final FrogToggleButton btn = (FrogToggleButton)findViewById(R.id.alarm_enable_button);
		btn.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);

		btn.setChecked(as.isEnabled());
		// The listener writes the new flag, then rereads the record to check its weekdays; with no
		// day selected it shows a toast whether the alarm was turned on or off, and the flag is
		// stored either way.
		btn.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Padding is set again on every change so the button keeps the padding given at
				// init.
				btn.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);

		      	DBAdaptor dba = new DBAdaptor(getBaseContext());
		      	dba.open();
				SqlTools.toggleEnableAlarmSetting(dba, isChecked, alarmId);

		      	AlarmSetting as = SqlTools.fetchAlarmSetting(dba, alarmId);
		      	dba.close();
		      	
		      	if( (!as.isMonday()) && (!as.isTuesday()) && (!as.isWednesday()) && (!as.isThursday()) &&
		      		(!as.isFriday()) && (!as.isSaturday()) && (!as.isSunday()) ) {
		      		Toast.makeText(getBaseContext(), getResources().getString(R.string.no_alarm_day_selected), Toast.LENGTH_SHORT).show();
		      	}
			}
		});
    	
    	//time
    	RelativeLayout rl = (RelativeLayout)findViewById(R.id.alarm_time);
    	// Time row: DOWN shows the pressed background, CANCEL restores it, and UP restores it,
    	// plays a click and opens AddAlarm2 in edit mode for this alarm. Returning true consumes
    	// every event, so the row receives the whole gesture.
    	rl.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
		        if(e.getAction() == MotionEvent.ACTION_DOWN) {
		        	v.setBackgroundDrawable(back_top_pressed);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_CANCEL) {
		        	v.setBackgroundDrawable(back_top);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_UP) {
		        	v.setBackgroundDrawable(back_top);
		        	playClickSound(); 
		        	Intent i = new Intent(getBaseContext(), AddAlarm2.class);
		        	i.putExtra("EDIT", true);
		        	i.putExtra("ID", alarmId);
		        	startActivity(i);		        	
		        }
		        
		        return true;
			}
        });
      
        //wake up activity
    	final RelativeLayout wakeActivity = (RelativeLayout)findViewById(R.id.wake_task);
    	// Same pattern for the wake-up task row, opening WakeUpActivities; here any other action,
    	// such as a move, also restores the normal background.
    	wakeActivity.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
		        if(e.getAction() == MotionEvent.ACTION_DOWN) {
		        	wakeActivity.setBackgroundDrawable(back_mid_pressed);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_CANCEL) {
		        	wakeActivity.setBackgroundDrawable(back_mid);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_UP) {
		        	wakeActivity.setBackgroundDrawable(back_mid);
		        	playClickSound(); 

		        	Intent i = new Intent(getBaseContext(), WakeUpActivities.class);
		        	i.putExtra("ID", alarmId);
		        	startActivity(i);
		        }
		        else {
		        	wakeActivity.setBackgroundDrawable(back_mid);
		        }
		        
		        return true;
			}
        });

        //smart alarm
    	final RelativeLayout smartAlarm = (RelativeLayout)findViewById(R.id.alarm_smart);
    	// Same pattern for the smart alarm row, opening SmartAlarmSettings, whose choice onResume
    	// shows on return.
    	smartAlarm.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
		        if(e.getAction() == MotionEvent.ACTION_DOWN) {
		        	smartAlarm.setBackgroundDrawable(back_mid_pressed);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_CANCEL) {
		        	smartAlarm.setBackgroundDrawable(back_mid);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_UP) {
		        	smartAlarm.setBackgroundDrawable(back_mid);
		        	playClickSound(); 

		        	Intent i = new Intent(getBaseContext(), SmartAlarmSettings.class);
		        	i.putExtra("ID", alarmId);
		        	startActivity(i);		        	
		        }
		        
		        return true;
			}
        });
        
        //default time
        int snoozeTime = FrogPreferenceManager.getInt(alarmId, "pref_alarm_snoozey_time", 10);
		final SeekBar seekBarTime = (SeekBar)findViewById(R.id.default_time_seek);
		seekBarTime.setProgress(snoozeTime);
		// The stored snooze value (default 10) is also the starting base for the six-step limit.
		originalTimeProgress = snoozeTime;
		// Only user drags are checked: a jump of more than six from the last accepted value resets
		// the bar, e.g. at 10 a move to 17 snaps back to 10, while 16 is shown, clicks and becomes
		// the new base. The value is stored only when the drag ends, and the setProgress call
		// inside the handler reports fromUser false, so it is not checked again.
		seekBarTime.setOnSeekBarChangeListener( new OnSeekBarChangeListener() {
		    TextView txt = (TextView)findViewById(R.id.alarm_snooze_number);
	
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	FrogPreferenceManager.putInt(alarmId, "pref_alarm_snoozey_time", seekBar.getProgress());
		    }   
		    public void onStartTrackingTouch(SeekBar seekBar) {
		    }   
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	if(fromUser) {
		    		if( (progress > originalTimeProgress + 6) || (progress < originalTimeProgress - 6) ) {
		    			seekBar.setProgress(originalTimeProgress);
		    		}
		    		else {
				    	txt.setText(String.valueOf(progress));
				    	SoundManager.getInstance().playSound("wheel");
				    	originalTimeProgress = progress;
		    		}
		    	}
		    }
		});
		// Sets the label for the starting value, since onProgressChanged updates it only for user
		// moves.
		TextView txt = (TextView)findViewById(R.id.alarm_snooze_number);
		txt.setText(String.valueOf(snoozeTime));
		
        //default volume
        int vol = FrogPreferenceManager.getInt(alarmId, "pref_alarm_volume", 6);
		final SeekBar seekBarVolume = (SeekBar)findViewById(R.id.volume_seek);

		//get the device's volume stuff to set the max
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		// The bar's range is the device's alarm-stream range, so the stored level (default 6) is
		// used directly as a stream volume index.
		seekBarVolume.setMax(max);
		
		//set the value from the db...
		seekBarVolume.setProgress(vol);
		
		originalVolProgress = vol;
		// Volume moves are limited to one step per change, e.g. from 6 only 5 or 7 are accepted.
		// When the drag ends the level is stored and applied to the alarm stream with
		// FLAG_PLAY_SOUND so the user hears it; onPause later puts the earlier stream volume back.
		seekBarVolume.setOnSeekBarChangeListener( new OnSeekBarChangeListener() {   
		    public void onStopTrackingTouch(SeekBar seekBar) {
		    	FrogPreferenceManager.putInt(alarmId, "pref_alarm_volume", seekBar.getProgress());
		    	int progress = seekBar.getProgress();
		    	mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
		    	Log.d("ALARM_SETTING", "volumn=" + progress);
		    }   
		    public void onStartTrackingTouch(SeekBar seekbar) {
		    }
		    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		    	if(fromUser) {
		    		if( (progress > originalVolProgress + 1) || (progress < originalVolProgress - 1) ) {
		    			seekBar.setProgress(originalVolProgress);
		    		}
		    		else {
				    	SoundManager.getInstance().playSound("wheel");
				    	originalVolProgress = progress;
		    		}
		    	}
		    }
		});
		
		//silent or Loud
		final FrogToggleButton btnSilentLoud = (FrogToggleButton)findViewById(R.id.alarm_silent_loud_button);
		btnSilentLoud.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);

		// Defaults to true when nothing is stored for this alarm; each change is saved at once.
		btnSilentLoud.setChecked(FrogPreferenceManager.getBoolean(alarmId, "pref_alarm_silent_loud", true));
		btnSilentLoud.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				btnSilentLoud.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);
				FrogPreferenceManager.putBoolean(alarmId, "pref_alarm_silent_loud", isChecked);
			}
		});	
		    	
		//sound
		final RelativeLayout sound = (RelativeLayout)findViewById(R.id.alarm_sound);
		// Same pattern for the sound row, opening AlarmMediaSettings in edit mode; onResume reads
		// back the chosen sound title.
		sound.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent e) {
		        if(e.getAction() == MotionEvent.ACTION_DOWN) {
		        	sound.setBackgroundDrawable(back_mid_pressed);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_CANCEL) {
		        	sound.setBackgroundDrawable(back_mid);
		        }
		        else if(e.getAction() == MotionEvent.ACTION_UP) {
		        	sound.setBackgroundDrawable(back_mid);
		        	playClickSound(); 
		        	Intent i = new Intent(getBaseContext(), AlarmMediaSettings.class);
		        	i.putExtra("EDIT", true);
		        	i.putExtra("ID", alarmId);
		        	startActivity(i);
		        }
		        
		        return true;
			}
		});
		
		//vibration
		final FrogToggleButton vibe = (FrogToggleButton)findViewById(R.id.vibration_button);
		vibe.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);

		// Vibration defaults to on, and each change is stored under this alarm's id immediately.
		vibe.setChecked(FrogPreferenceManager.getBoolean(alarmId, "pref_alarm_vibraton", true));
		vibe.setOnCheckedChangeListener( new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				vibe.setPadding(mLeftPadding, mTopPadding, mRightPadding, 0);
				FrogPreferenceManager.putBoolean(alarmId, "pref_alarm_vibraton", isChecked);
			}
		});	
		
    }
    
    /**
     * Builds a comma-separated list of short day names from Monday to Sunday. A separator is added
     * only when the builder already holds more than one character, so the first day gets none;
     * with Monday and Friday set the result is the Monday name, ", ", then the Friday name. With
     * no day set the result is empty.
     */
    private String getAlarmDayString(AlarmSetting as) {
    	StringBuilder sb = new StringBuilder();
    	
    	if(as.isMonday()) sb.append(getResources().getString(R.string.short_monday2));
    	if(as.isTuesday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_tuesday2));
    	}
    	if(as.isWednesday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_wednesday2));
    	}
    	if(as.isThursday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_thursday2));
    	}
    	if(as.isFriday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_friday2));
    	}
    	if(as.isSaturday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_saturday2));
    	}
    	if(as.isSunday()) {
    		if(sb.length() > 1) sb.append(", ");
    		sb.append(getResources().getString(R.string.short_sunday2));
    	}

    	return sb.toString();
    }
    
    /**
     * Formats the time as hour:minute, adding " AM" or " PM" when the device uses a 12-hour clock.
     */
    private String getAlarmTime(AlarmSetting as) {
    	StringBuilder sb = new StringBuilder();
    	
		if(DateFormat.is24HourFormat(getBaseContext())) {
			sb.append(as.getHourString()).append(":").append(as.getMinuteString());
		}
		else {
			// Switches the record to 12-hour mode before getHourString is called, so the hour is
			// read in that mode; this method does not save the record.
			as.setIs24HourFormat(false);
			if(as.isAm()) {
				sb.append(as.getHourString()).append(":").append(as.getMinuteString()).append(" AM");
			} else {
				sb.append(as.getHourString()).append(":").append(as.getMinuteString()).append(" PM");
			}
		}
		
		return sb.toString();
    }
}
