/*
 * Runs the app's one-time setup and then hands off to a splash screen. onCreate opens the shared
 * preferences first, and every later step reads them. It then, in order, sets the lite flag from
 * the package name, seeds a default alarm and default categories on first run, loads the feedback
 * sounds, and stops AlarmService when no running alarm id is stored. init then checks the market
 * and review period, records the first launch time, and picks the next activity. The splash screen
 * is shown only when both the SHOW_SPLASH extra and the user preference allow it.
 */
package com.brasato.froggysnooze;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.telmero.database.CategoryRootEntity;
import com.telmero.media.SoundManager;
import com.telmero.tools.CategoryManager;
import com.telmero.tools.NumberTools;
import com.telmero.ui.splashscreen.SplashScreen;
import com.brasato.froggysnooze.alarm.AlarmService;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.marketing.Help;

/**
 * BootStrap to check version, market and splash screen, etc.
 *
 */
public class BootStrap extends BaseActivity {

	/**
	 * Assigned in onCreate before any helper is called; each helper reads it, so a helper run
	 * earlier would hit null.
	 */
	private SharedPreferences preferences;
	/**
	 * Starts true; the SHOW_SPLASH extra may clear it, and init then combines it with the user
	 * preference.
	 */
	private boolean showSplashScreen = true;
	/**
	 * Activity the splash screen opens afterwards; init replaces it with Help while the intro flag
	 * is still true.
	 */
	private Class clazz = StartActivity.class;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.empty);
		// Must stay ahead of the helper calls below, which all use this field.
		preferences = getSharedPreferences(Constants.PREFERENCES,MODE_PRIVATE);
		
		checkVersion();
		initDefaultValues();
		firstsetupCategories();
		initSounds();
		checkService();
				
		Bundle extras = getIntent().getExtras();  		
		if(extras != null) {
			showSplashScreen = extras.getBoolean("SHOW_SPLASH", true);
		}
		
		init();
	}
	
	/**
	 * Only has effect if called before init runs, and even then init still switches to Help when
	 * the intro is unread.
	 */
	protected void setClazz(Class clazz) {
		this.clazz = clazz;
	}
	
	/**
	 * Load initial values into db
	 */
	private void initDefaultValues() {

		// Defaults to true, so a fresh install takes this branch exactly once.
		boolean firstSetup = preferences.getBoolean(Constants.PREFS_SETUP_FIRST_TIME, true);
		
		if(firstSetup) {
		
			DBAdaptor db = new DBAdaptor(this);
			db.open();
			// Seeds one alarm only when the table is empty: 8:00, Monday to Friday, disabled, with
			// the fixed id 9999999.
			int count = db.getCount("alarm_entry");
			if(count < 1) {
				AlarmSetting s = new AlarmSetting();
				s.setHour(8);
				s.setMinute(0);
				s.setEnabled(0);
				s.setId(9999999l);
				s.setMonday(true);
				s.setTuesday(true);
				s.setWednesday(true);
				s.setThursday(true);
				s.setFriday(true);
				SqlTools.insertAlarmSetting(db, s);
			}
			db.close();
			
			// Cleared whether or not an alarm was inserted, so the seeding check never repeats.
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean(Constants.PREFS_SETUP_FIRST_TIME, false);
			edit.commit();
		}
	}
	
	private void checkService() {
		// Zero, the default, means no alarm is recorded as running; only then is a running
		// AlarmService stopped.
		long id = preferences.getLong(Constants.ALARM_RUNNING_STATE_ID, 0);
		if(id == 0) {
			if(isServiceRunning()) {
				stopService(new Intent(getBaseContext(), AlarmService.class));
			}
		}
	}
	
	/**
	 * Check version
	 */
	private void checkVersion() {
		// The stored preference is applied first, then a package name containing "lite" forces
		// lite mode. A name with neither "lite" nor "pro" calls finish, but onCreate still runs
		// its remaining steps.
		Features.setLite(preferences.getBoolean(Constants.IS_LITE_MODE, false));
		if(getPackageName().contains("lite")) {
			Features.setLite(true);
		}else if(getPackageName().contains("pro")){
			//do nothing
		}else {
			finish();
		}
	}

	
	private void init() {
	
		// make sure this is the google or android pit market
		String market = getResources().getString(R.string.market); 
		// Only "google" or "androidpit" are accepted; anything else finishes the activity, and
		// Features keeps its default market.
		if(market == null || market.length() < 1) {
			finish();
		}else if( market.equals("google")) {
			Features.setMarket("google");
		}else if( market.equals("androidpit")) {
			Features.setMarket("androidpit");
		}else {
			finish();
		}

		//Check for review version expiration
	
		if(getResources().getString(R.string.app_style).equals("review")) {
			// The 11 is appended to the first-launch key, so this review period is tracked apart
			// from the plain first-launch time.
			boolean expired = isReviewExpired(11);
			if(expired) {
				Toast.makeText(getBaseContext(), "Review version expired.  Please contact Pondworks if you would like an extended evaluation.", Toast.LENGTH_LONG).show();
				finish();
			}
		}

		if(isTest()) {
			Features.setTest(true);
		}
		
		// Written only when no value exists yet, so it keeps the time of the very first launch.
		Long date_firstLaunch = preferences.getLong(Constants.PREFS_FIRST_LAUNCH, 0);
		if(date_firstLaunch == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putLong(Constants.PREFS_FIRST_LAUNCH,System.currentTimeMillis());
			editor.commit();
		}
		
		boolean help = preferences.getBoolean(Constants.READ_INTRO, true);
		if(help) {
			clazz = Help.class;
		}
		
		// Once the extra has cleared it, the preference is not consulted, so the splash screen
		// shows only when both are true.
		if(showSplashScreen) {
			showSplashScreen = preferences.getBoolean(Constants.PREF_SPLASH_SCREEN, true);
		}
		
		// Receives clazz after all the overrides above, so this is where the choice of next
		// activity takes effect.
		SplashScreen splashscreen = new SplashScreen(getApplicationContext(), getLayoutInflater(),clazz, this, Boolean.valueOf(showSplashScreen));
		setContentView(splashscreen.startSplashScreen());	
	}
	
	/**
	 * Initialize the sound files and store 
	 * in SoundManager for later acessability
	 */
	private void initSounds() {
		
		// The shared singleton must be initialised before sounds are added; an exception from any
		// addSound skips the remaining ones without notice.
		SoundManager sound = SoundManager.getInstance();
		sound.initSounds(this);
		
		try {
			sound.addSound("frogSound", R.raw.ribbet);
			sound.addSound("buttonClick", R.raw.button_click);
			sound.addSound(Constants.SOUND_SLIDE, R.raw.slide);
			sound.addSound(Constants.SOUND_SLIDE_BACK, R.raw.slide_back);
			sound.addSound(Constants.SOUND_WHEEL, R.raw.wheel);
			sound.addSound(Constants.SOUND_PAPER, R.raw.paper);
		}catch(Exception e) {}
		
		// Feedback sounds stay off unless the user has turned them on.
		sound.setEnableSounds(preferences.getBoolean(Constants.PREF_FEEDBACK_SOUNDS, false));
	}
	
	private void initBeta(int version) {
		
		// Keyed like isReviewExpired, with the version number appended to the first-launch key.
		Long date_firstLaunch = preferences.getLong(Constants.PREFS_FIRST_LAUNCH + version, 0);
		if(date_firstLaunch == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(Constants.PREFS_FIRST_LAUNCH+ version,date_firstLaunch);
			editor.commit();
		}
		
		if(System.currentTimeMillis() >= (date_firstLaunch + -1702967296)) {
			finish();
		}
				
		long left = (-1702967296 + date_firstLaunch - System.currentTimeMillis()) / 24 / 60 / 60 / 1000;
		Toast.makeText(getBaseContext(), "Beta Version. Expires in " + NumberTools.round(left,2) + " days.  Version " + version + ".", Toast.LENGTH_SHORT).show();
	}
	
	public boolean isTest() {
		// Case-insensitive substring match, so a mode such as "Test" or "unittest" also counts.
		return getResources().getString(R.string.app_mode).toLowerCase().contains("test");
	}

	public boolean isShowSplashScreen() {
		return showSplashScreen;
	}

	public void setShowSplashScreen(boolean showSplashScreen) {
		this.showSplashScreen = showSplashScreen;
	}
	

	/**
	 * Each of the three root groups is checked on its own; an empty one gets a localized root and
	 * three localized children under the new root's id.
	 */
	private void firstsetupCategories() {
		
		// Uses the same database name and version constant as the rest of the app's storage.
		CategoryManager manager = new CategoryManager(BootStrap.this,"sleep.db", DBAdaptor.DATABASE_VERSION);
		
		if(manager.isRootGroupEmpty(Constants.CATEGORY_INTERRUPTION)) {

			CategoryRootEntity entity = manager.addRootCategory(getResources().getString(R.string.interruption),Constants.CATEGORY_INTERRUPTION,Constants.CATEGORY_INTERRUPTION);
			long id = entity.getId();
			manager.addChildCategory(id, getString(R.string.interruption_1));
			manager.addChildCategory(id, getString(R.string.interruption_2));
			manager.addChildCategory(id, getString(R.string.interruption_3));
			
		}
		
		if(manager.isRootGroupEmpty(Constants.CATEGORY_MEDICAMENTS)) {
	
			CategoryRootEntity entity = manager.addRootCategory(getResources().getString(R.string.medicaments),Constants.CATEGORY_MEDICAMENTS,Constants.CATEGORY_MEDICAMENTS);
			long id = entity.getId();
			manager.addChildCategory(id, getString(R.string.medicament_1));
			manager.addChildCategory(id, getString(R.string.medicament_2));
			manager.addChildCategory(id, getString(R.string.medicament_3));	
		}
		
		if(manager.isRootGroupEmpty(Constants.CATEGORY_ACTIVITIES)) {
	
			CategoryRootEntity entity = manager.addRootCategory(getResources().getString(R.string.activities),Constants.CATEGORY_ACTIVITIES,Constants.CATEGORY_ACTIVITIES);
			long id = entity.getId();
			manager.addChildCategory(id, getString(R.string.activities_1));
			manager.addChildCategory(id, getString(R.string.activities_2));
			manager.addChildCategory(id, getString(R.string.activities_3));				
		}
	}
	
	/**
	 * Check if the review period has expired
	 * @return
	 */
	private boolean isReviewExpired(int version) {
		
		// The first call stores the current time under the versioned key. Later calls compare
		// against it, for example a first launch at time T returns true once now reaches T plus
		// 1209600000 ms.
		Long date_firstLaunch = preferences.getLong(Constants.PREFS_FIRST_LAUNCH + version, 0);
		if(date_firstLaunch == 0) {
			SharedPreferences.Editor editor = preferences.edit();
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong(Constants.PREFS_FIRST_LAUNCH+ version,date_firstLaunch);
			editor.commit();
		}
		
		// 14 day limit
		if(System.currentTimeMillis() >= (1209600000l + date_firstLaunch)) {
			return true;
		}
		
		// Shown only while the period is still running.
		Toast.makeText(getBaseContext(), "Evaluation Version", Toast.LENGTH_SHORT).show();
		return false;
	}
	
}
