/*
 * Form for recording how a night's sleep went, for an existing alarm entry (extra "ID") or, with
 * extra "ADD" set, for a new one. For a new entry onCreate first inserts a placeholder row so that
 * entryId points at a real record, then shows date, time and duration controls; for an existing
 * one it wakes the screen over the lock screen. Both paths then wire the controls in init and load
 * the row's feeling, rating, notes and category links in setUpEditForm. The shared fields feeling
 * and rating hold the current choices. saveForm writes them to the row, while skipForm deletes a
 * new placeholder or marks an existing entry as skipped.
 */
package com.brasato.froggysnooze.sleepentry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telmero.media.SoundManager;
import com.telmero.tools.CategoryManager;
import com.telmero.ui.CategoryGroupLayout;
import com.telmero.ui.FrogButton;
import com.telmero.ui.FrogTouchImage;
import com.telmero.ui.wheel.OnWheelChangedListener;
import com.telmero.ui.wheel.WheelView;
import com.telmero.ui.wheel.adapters.ArrayWheelAdapter;
import com.telmero.ui.wheel.adapters.NumericWheelAdapter;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddSleepEntry extends BaseActivity {
	private static final String TAG = "ADD_SLEEP_ENTRY";
	/**
	 * Row id of the entry being edited: taken from the "ID" extra (0 if absent), or replaced by
	 * the id of the placeholder row that addNewEntry inserts.
	 */
	private long entryId;
	/**
	 * Latest star value from the rating bar; it is truncated to int when saved, so 3.5 is stored
	 * as 3.
	 */
	private float rating = 3.0f;
	/**
	 * Selected mood: 1, 2 or 3 for the three frog images, with 2 as the fallback.
	 */
	private int feeling = 2;
	/**
	 * Set in setDateWheel to either the 24-hour pair of wheels or the 12-hour pair, depending on
	 * the device setting.
	 */
	private WheelView hours;
	private WheelView mins;
	/**
	 * The year wheel offers the current year minus this value up to the current year plus one, 22
	 * values in all.
	 */
	private final int YEARS_IN_PAST = 20;
	/**
	 * True when the screen was opened to add an entry by hand; it shows the date and duration
	 * inputs and changes what save and cancel do.
	 */
	private boolean isNew = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sleepentry_add_sleep);

		Bundle extraStuff = getIntent().getExtras();
		// getExtras() is used without a null check, so the starting intent must carry an extras
		// bundle.
		isNew = extraStuff.getBoolean("ADD", false);
		entryId = extraStuff.getLong("ID", 0);
        if(!isNew) {
        	// For an existing entry the window dismisses the keyguard, shows over the lock screen
        	// and turns the screen on; dimScreen clears the turn-on and keep-on flags again after
        	// 15 seconds.
        	getWindow().addFlags(LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_TURN_SCREEN_ON);
    		dimScreen(15);       	
        }else {
    		// The pickers start at the current date and time; Calendar.MONTH is 0-based, which is
    		// what DatePicker.init expects.
    		Calendar c = Calendar.getInstance();
    		int curDay = c.get(Calendar.DAY_OF_MONTH);
    		int curMonth = c.get(Calendar.MONTH);
    		int curYear = c.get(Calendar.YEAR);
    		int curHour = c.get(Calendar.HOUR_OF_DAY);
    		int curMins = c.get(Calendar.MINUTE);
    		
    		DatePicker date = (DatePicker) findViewById(R.id.DateSelection);
    		date.init(curYear, curMonth, curDay, null);
    		TimePicker time = (TimePicker) findViewById(R.id.TimeSelection);
    		time.setIs24HourView(DateFormat.is24HourFormat(this));
    		time.setCurrentHour(curHour);
    		time.setCurrentMinute(curMins);
    		findViewById(R.id.date_layout).setVisibility(View.VISIBLE);
    		findViewById(R.id.date_line).setVisibility(View.VISIBLE);
    		findViewById(R.id.duration_layout).setVisibility(View.VISIBLE);
    		findViewById(R.id.duration_line).setVisibility(View.VISIBLE);
    		findViewById(R.id.feelinglayout).setBackgroundDrawable(getResources().getDrawable(R.drawable.metalbg_mid));
    		setDurationBar();
           	
        	// Must run before init and setUpEditForm, because setUpEditForm loads and binds the
        	// row identified by entryId.
        	addNewEntry();
        }
        init();
        setUpEditForm();
	}
	protected void onStop() {
		super.onStop();		
    	PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
    	// Acquires a dim-screen wake lock that turns the screen on when acquired. The timed
    	// acquire releases it after 5000 ms, and ON_AFTER_RELEASE keeps the screen on a little
    	// longer after release.
    	PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "WAKE UP!");
    	wl.acquire(5000);
	}
	
	/**
	 * Inserts a placeholder entry that ends now and starts two hours earlier, with rating 3 and
	 * the preferred ideal sleep time (8.0 hours if unset), and stores the new row id in entryId.
	 * saveForm later replaces its times with the form values, and skipForm deletes the row if the
	 * user backs out.
	 */
	private void addNewEntry(){
		SharedPreferences prefs = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);

    	DBAdaptor db = new DBAdaptor(this);
    	db.open();
    	
        AlarmEntry entry = new AlarmEntry();
        Calendar cal = Calendar.getInstance();
        entry.setEndTimestamp(cal.getTimeInMillis());
        cal.add(Calendar.HOUR, -2);
        entry.setStartTimestamp(cal.getTimeInMillis());
        entry.setRating(3);
        entry.setIdealSleepTime(prefs.getFloat("pref_sleeptracking_ideal_time", 8.0f));
        entryId = SqlTools.insertAlarmEntry(db, entry);
        
        db.close();		
	}
    /**
     * Wires the rating bar, the save and cancel buttons and the three mood images. The listeners
     * only update fields and views; database writes happen in saveForm or skipForm.
     */
    private void init(){
    	initActionBar(false, false, false);

		RatingBar rb = (RatingBar) findViewById(R.id.rating_feel);
		rb.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
				rating = newRating;
				
			}
		});
		
		FrogButton save = (FrogButton) findViewById(R.id.save);
		save.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) 
			            getSystemService(Context.INPUT_METHOD_SERVICE); 

				// Hides the keyboard that the notes field may have opened before the activity
				// finishes.
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				saveForm();
				Toast.makeText(getBaseContext(), getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		FrogButton cancel = (FrogButton) findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				skipForm();
				finish();
			}
		});		
		// The three images act as a single-choice group: each touch clears all three through
		// resetSmiles and then selects the touched one.
		final FrogTouchImage img1 = (FrogTouchImage) findViewById(R.id.feeling_1);
		final FrogTouchImage img2 = (FrogTouchImage) findViewById(R.id.feeling_2);
		final FrogTouchImage img3 = (FrogTouchImage) findViewById(R.id.feeling_3);
		
		img1.setSelectedImage(getResources().getDrawable(R.drawable.frog_sad));
		img1.setNotSelectedImage(getResources().getDrawable(R.drawable.frog_sad_deactivated));
		img1.setSelected(false);
		img2.setSelectedImage(getResources().getDrawable(R.drawable.frog_ok));
		img2.setNotSelectedImage(getResources().getDrawable(R.drawable.frog_ok_deactivated));		
		img2.setSelected(true); //start selected
		img3.setSelectedImage(getResources().getDrawable(R.drawable.frog_happy));
		img3.setNotSelectedImage(getResources().getDrawable(R.drawable.frog_happy_deactivated));		
		img3.setSelected(false);
		
		final TextView txt1 = (TextView) findViewById(R.id.feeling_1_text);
		final TextView txt2 = (TextView) findViewById(R.id.feeling_2_text);
		final TextView txt3 = (TextView) findViewById(R.id.feeling_3_text);
		
		img1.setOnTouchListener(new OnTouchListener() {        	
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN clears the current choice, and the new one is taken on ACTION_UP or
                // ACTION_CANCEL, so a cancelled touch still selects this image.
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                	resetSmiles();
                }
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
            		feeling = 1;
            		img1.setSelected(true);
            		txt1.setTextColor(getResources().getColor(R.color.metal));
            	}
				// Returning true consumes ACTION_DOWN, which the view needs in order to keep
				// receiving the later UP or CANCEL event of the same gesture.
				return true;
            }
        });
		
		img2.setOnTouchListener(new OnTouchListener() {        	
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                	resetSmiles();
                }
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
            		feeling = 2;
            		img2.setSelected(true);
            		txt2.setTextColor(getResources().getColor(R.color.metal));

            	}
				return true;
            }
        });
		
		img3.setOnTouchListener(new OnTouchListener() {        	
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN ){
                	resetSmiles();
                }
            	if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ){
            		feeling = 3;
            		img3.setSelected(true);
            		txt3.setTextColor(getResources().getColor(R.color.metal));
            	}
				return true;
            }
        });	
		// For a new entry, cancel deletes the placeholder row instead of marking it skipped, so
		// the button gets the plain cancel label.
		if(isNew){
			FrogButton cancelBtn = (FrogButton)findViewById(R.id.cancel);
			cancelBtn.setText(getString(R.string.cancel));
		}
    }
    
    /**
     * Binds the three category groups to this entry's links in the "alarm_entry" table, then fills
     * the mood, rating and notes controls from the stored row.
     */
    private void setUpEditForm(){
        CategoryManager categories = new CategoryManager(getBaseContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);
        CategoryGroupLayout cat = (CategoryGroupLayout) findViewById(R.id.category_activities);
        cat.initialize(categories, "CATEGORY_ACTIVITIES", entryId, "alarm_entry");

        CategoryGroupLayout medi = (CategoryGroupLayout) findViewById(R.id.category_medicaments);
        medi.initialize(categories, "CATEGORY_MEDICAMENTS", entryId, "alarm_entry");

        CategoryGroupLayout inter = (CategoryGroupLayout) findViewById(R.id.category_interruptions);
        inter.initialize(categories, "CATEGORY_INTERRUPTION", entryId, "alarm_entry");
        
    	// Clears all three images first, so exactly one ends up selected by the branches below.
    	resetSmiles();

    	DBAdaptor db = new DBAdaptor(this);
    	db.open();
    	
        AlarmEntry entry = SqlTools.fetchAlarmEntry(db, this.entryId);
        
        db.close();
        
    	FrogTouchImage img1 = (FrogTouchImage) findViewById(R.id.feeling_1);
    	FrogTouchImage img2 = (FrogTouchImage) findViewById(R.id.feeling_2);
    	FrogTouchImage img3 = (FrogTouchImage) findViewById(R.id.feeling_3);
        
    	// Any stored feeling other than 1, 2 or 3, such as 0, falls back to 2 so that the form
    	// always has one mood selected.
    	feeling = entry.getFeeling();
        if(feeling == 1) {
        	img1.setSelected(true);
        } else if(feeling == 2) {
        	img2.setSelected(true);
        } else if(feeling == 3) {
        	img3.setSelected(true);
        } else {
        	feeling = 2;
        	img2.setSelected(true);
        }
    	
        rating = entry.getRating();
        RatingBar rb = (RatingBar) findViewById(R.id.rating_feel);
        rb.setRating(rating);
        
        EditText notes = (EditText)findViewById(R.id.notes);
        notes.setText(entry.getNotes());
        if(isNew){

        }
        
    }
    private void resetSmiles(){
		FrogTouchImage img1 = (FrogTouchImage) findViewById(R.id.feeling_1);
		FrogTouchImage img2 = (FrogTouchImage) findViewById(R.id.feeling_2);
		FrogTouchImage img3 = (FrogTouchImage) findViewById(R.id.feeling_3);
		TextView txt1 = (TextView) findViewById(R.id.feeling_1_text);
		TextView txt2 = (TextView) findViewById(R.id.feeling_2_text);
		TextView txt3 = (TextView) findViewById(R.id.feeling_3_text);
		
		img1.setSelected(false);
    	img2.setSelected(false);
    	img3.setSelected(false);
    	txt1.setTextColor(getResources().getColor(R.color.grey));
    	txt2.setTextColor(getResources().getColor(R.color.grey));
    	txt3.setTextColor(getResources().getColor(R.color.grey));
    }
    
    /**
     * Writes the form back to row entryId. Each category group saves its own selections, then an
     * entry holding feeling, the truncated rating, the notes and skipped = 0 goes to
     * updateAlarmEntry. Only a new entry also carries start and end times, built from the date and
     * time pickers plus the duration text.
     */
    private void saveForm(){
    	DBAdaptor db = new DBAdaptor(getBaseContext());
        db.open();

    	CategoryGroupLayout cat = (CategoryGroupLayout) findViewById(R.id.category_activities);
        cat.saveChanges(entryId, "alarm_entry");

    	CategoryGroupLayout medi = (CategoryGroupLayout) findViewById(R.id.category_medicaments);
        medi.saveChanges(entryId, "alarm_entry");

    	CategoryGroupLayout inter = (CategoryGroupLayout) findViewById(R.id.category_interruptions);
        inter.saveChanges(entryId, "alarm_entry");
        
    	EditText notes = (EditText)findViewById(R.id.notes);
    	String notesTxt = notes.getText().toString();

		AlarmEntry entry = new AlarmEntry();
		entry.setFeeling(feeling);
		entry.setRating((int)rating);
		entry.setNotes(notesTxt);
		entry.setSkipped(0);
		if(isNew){
			DatePicker dP = (DatePicker)findViewById(R.id.DateSelection);
			int year = dP.getYear();
			int month = dP.getMonth();
			int day = dP.getDayOfMonth();
			
			TimePicker tP = (TimePicker)findViewById(R.id.TimeSelection);
			int hour = tP.getCurrentHour(); 
			int minute = tP.getCurrentMinute();
			Calendar cal = Calendar.getInstance();
			// DatePicker months are 0-based, matching Calendar.set.
			cal.set(year, month, day, hour, minute);
			
			// duration text is in half hours, e.g. "7.5" means 7 h 30 min
			String duration = ((TextView)findViewById(R.id.duration_number)).getText().toString();
			// The text comes from String.valueOf of a half-hour float, so it contains a dot; "7.5"
			// splits into 7 and 5, and the 5 becomes 30 minutes.
			int durationHour = Integer.valueOf((String) duration.subSequence(0,duration.indexOf(".")));
			int durationMin = Integer.valueOf(duration.substring(duration.indexOf(".") + 1));
			if(durationMin == 5) durationMin = 30;
			// For "7.5": (7*60 + 30) * 60 * 1000 = 27,000,000 ms; for "8.0": 480 minutes gives
			// 28,800,000 ms.
			int durationMilli = (((durationHour * 60) + durationMin) * 60) * 1000; 
			
			entry.setStartTimestamp(cal.getTimeInMillis());
			// The picked date and time are the start of sleep, and the end is that moment plus the
			// duration.
			entry.setEndTimestamp(cal.getTimeInMillis() + durationMilli);
		}
		SqlTools.updateAlarmEntry(db, entry, entryId);
        
        db.close();
			
    }
    
    /**
     * Backing out of a new entry removes its placeholder row. For an existing entry, an update
     * with skipped = 1 is written and a toast confirms it.
     */
    private void skipForm(){
    	DBAdaptor db = new DBAdaptor(getBaseContext());
        db.open();
        
        if(isNew){
            SqlTools.deleteAlarmEntry(db, entryId);        	
        }else{
        	
    		AlarmEntry entry = new AlarmEntry();
    		entry.setSkipped(1);
    		SqlTools.updateAlarmEntry(db, entry, entryId);
    		Toast.makeText(getBaseContext(), getResources().getString(R.string.skipped), Toast.LENGTH_SHORT).show();
			
        }
        db.close();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (returns true), so the activity does not close directly; the dialog
		// chooses between saveForm and skipForm, each followed by finish.
		if(KeyEvent.KEYCODE_BACK == keyCode){
			showConfirmDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void showConfirmDialog(){

    	new AlertDialog.Builder(this)
      	.setIcon(android.R.drawable.ic_dialog_alert)
      	.setTitle(R.string.save_entry)
      	.setMessage(R.string.save_entry_yn)
      	.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
        	  saveForm();
        	  Toast.makeText(getBaseContext(), R.string.saved, Toast.LENGTH_SHORT).show();
        	  finish();
          }
      	})
    	.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
	        	  skipForm();
	        	  finish();
			}
      	})
      	.show();
	}
    /**
     * Posts a one-shot task on the main thread that clears the turn-screen-on and keep-screen-on
     * flags after timeInSecond seconds (15 gives 15000 ms), so the screen can switch off normally.
     */
    private void dimScreen(int timeInSecond){       
        final Handler handler = new Handler();
        final Runnable r = new Runnable(){
            public void run() {
            	Log.d(TAG,"CLEAR FLAGS CALLED for extras but not of alarm type");
            	getWindow().clearFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        };
        handler.postDelayed(r, timeInSecond * 1000);
    }
    
    /**
     * Builds wheel-based date and time pickers. It picks the date row order from the locale's
     * short date pattern, fills the day, month and year wheels with the given date, and sets the
     * hour, minute and AM/PM wheels to the current time.
     */
    private void setDateWheel(int currentDay, int currentMonth, int currentYear){
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
		SimpleDateFormat format = (SimpleDateFormat) dateFormat;
        String curDateFormat = format.toPattern();
        
        
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.format_1);
        LinearLayout layout2 = (LinearLayout) findViewById(R.id.format_2);
        LinearLayout layout3 = (LinearLayout) findViewById(R.id.format_3);
        
        LinearLayout linearLayout = layout1;

        // A pattern starting "MM" selects the month-first row, "yyyy" the year-first row, and any
        // other pattern the first row. Each row has its own day, month and year wheels, looked up
        // inside linearLayout.
        if(curDateFormat.startsWith("MM")){
        	layout1.setVisibility(View.GONE);
        	layout2.setVisibility(View.VISIBLE);
        	linearLayout = layout2;
        	layout3.setVisibility(View.GONE);
        }else if(curDateFormat.startsWith("yyyy")){
        	layout1.setVisibility(View.GONE);
        	layout2.setVisibility(View.GONE);
        	layout3.setVisibility(View.VISIBLE);
        	linearLayout = layout3;
        }else{
        	layout1.setVisibility(View.VISIBLE);
        	layout2.setVisibility(View.GONE);
        	layout3.setVisibility(View.GONE);
        }
        // Day
		WheelView day = (WheelView) linearLayout.findViewById(R.id.day);
		NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 31);
        dayAdapter.setTextColor(getResources().getColor(R.color.black));
		day.setViewAdapter(dayAdapter);
        day.setCyclic(true);
        
		// The adapter starts at 1, so day 15 sits at index 14.
		day.setCurrentItem(currentDay-1);

        day.setShadowsColors(getResources().getColor(R.color.wheel_start), getResources().getColor(R.color.wheel_middle), getResources().getColor(R.color.wheel_end));

        day.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playWheelSound();
			}
        });
        
        WheelView month = (WheelView) linearLayout.findViewById(R.id.month);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(this, 1, 12);
        month.setViewAdapter(monthAdapter);
        month.setCyclic(true);
		// Calendar months are 0-based and the adapter starts at 1, so index 0 shows 1.
		month.setCurrentItem(currentMonth);
		month.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playWheelSound();
			}
        });
		WheelView year = (WheelView) linearLayout.findViewById(R.id.year);
        // Offers YEARS_IN_PAST years back through one year ahead.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(this, currentYear - YEARS_IN_PAST, currentYear + 1);
        yearAdapter.setTextColor(getResources().getColor(R.color.black));        

        year.setViewAdapter(yearAdapter);
        year.setCyclic(true);
        year.setCurrentItem(currentYear + 10);
        year.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playWheelSound();
			}
        });
        
        
        //SET TIME WHEEL
        boolean is24hour = DateFormat.is24HourFormat(this);
        WheelView ampmTime = (WheelView) findViewById(R.id.ampm);
        ArrayWheelAdapter<String> ampmAdapter = new ArrayWheelAdapter<String>(this,new String[]{"AM","PM"});
        ampmAdapter.setItemResource(R.layout.wheel_sleep_text);
        ampmAdapter.setItemTextResource(R.id.text);
        
        ampmTime.addChangingListener(new OnWheelChangedListener(){
	    	public void onChanged(WheelView wheel, int oldValue, int newValue) {
	    		playWheelSound();
	    	}
	    });
        ampmTime.setViewAdapter(ampmAdapter);
        int curHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// In 24-hour mode the wheel runs 0..23, so its index equals HOUR_OF_DAY, and the 12-hour
		// block is hidden.
		if(is24hour){
			hours = (WheelView) findViewById(R.id.hour);
			hours.setViewAdapter(new NumericWheelAdapter(this, 0, 23));
			mins = (WheelView) findViewById(R.id.mins);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
			findViewById(R.id.numberblock_12hour).setVisibility(View.GONE);
			hours.setCurrentItem(curHours);
		}else{
			// Calendar.HOUR runs 0..11, with 0 shown as 12, and the 1..12 wheel's index is one
			// less. At 3 PM HOUR is 3, giving index 2, and the AM/PM wheel moves to PM (index 1)
			// because HOUR_OF_DAY is 15.
			curHours = Calendar.getInstance().get(Calendar.HOUR);
			if(curHours == 0) curHours = 12;
			
			if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 12) ampmTime.setCurrentItem(1);
			hours = (WheelView) findViewById(R.id.hour_12);
			hours.setCurrentItem(curHours - 1);

			hours.setViewAdapter(new NumericWheelAdapter(this, 1, 12));
			mins = (WheelView) findViewById(R.id.mins_12);
			mins.setViewAdapter(new NumericWheelAdapter(this, 0, 59, "%02d"));
			findViewById(R.id.numberblock_12hour).setVisibility(View.VISIBLE);
			findViewById(R.id.numberblock).setVisibility(View.GONE);
		}
		mins.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playWheelSound();
			}
        });
		hours.addChangingListener(new OnWheelChangedListener(){
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				playWheelSound();
			}
        });
		// The minute wheel runs 0..59 with two-digit labels, so its index equals the current
		// minute.
		mins.setCurrentItem(Calendar.getInstance().get(Calendar.MINUTE));
		hours.setCyclic(true);
        mins.setCyclic(true);
    }
    /**
     * Sets up the duration seek bar in half-hour steps: progress is twice the hours, so an
     * 8.0-hour preference gives 16. The label beside the bar starts at that preference.
     */
    private void setDurationBar(){
		SharedPreferences prefs = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
		// A one-element array lets the anonymous listener update the last accepted position.
		final int[] originalProgress = new int[1];
		float prefIdealTime = prefs.getFloat("pref_sleeptracking_ideal_time", 8f);
		int progress = (int) (prefIdealTime * 2);
		SeekBar timeControl = (SeekBar) findViewById(R.id.default_time_seek);
		timeControl.setProgress(progress);
		originalProgress[0] = progress;
	    timeControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
	    	TextView txt = (TextView) findViewById(R.id.duration_number);
	    	public void onStopTrackingTouch(SeekBar seekBar) {}
			public void onStartTrackingTouch(SeekBar seekBar) {}

	        public void onProgressChanged(SeekBar seekbar, int progress,
					boolean fromUser) {
	        	// Only user drags are checked. The setProgress call below reports fromUser as
	        	// false, so snapping back does not re-enter this branch.
	        	if(fromUser){
	        		// only accept moves of up to 3 hours from the last accepted position
	        		if(progress <= (originalProgress[0] + 6) && progress >= (originalProgress[0] - 6)){
		           		// From 16, a drag to 20 is accepted and shows "10.0"; a jump to 24 is more
		           		// than 6 steps away, so the bar snaps back to 16.
		           		float prefTime = (progress/2f);
		        		txt.setText(String.valueOf(prefTime));
		        		playWheelSound();
		        		originalProgress[0] = progress;
	        		}else{
	        			seekbar.setProgress(originalProgress[0]);
	        		}
	        	}
			}
	    });
		TextView txt = (TextView) findViewById(R.id.duration_number);
		txt.setText(String.valueOf(prefIdealTime));
    }
    
	/**
	 * Plays the "wheel" sound only when SoundManager has it loaded; otherwise nothing happens.
	 */
	private void playWheelSound(){
		SoundManager sound = SoundManager.getInstance();
		if(sound.getSound("wheel") != null)
		sound.playSound("wheel");
	}
}
