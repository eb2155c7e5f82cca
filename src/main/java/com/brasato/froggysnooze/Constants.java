/*
 * Shared keys and codes for the app: preference names, intent actions, request and notification
 * ids, category and sound keys, and API-level flags. BootStrap reads several of them at startup.
 */
package com.brasato.froggysnooze;

import android.os.Build;

public class Constants {
	
	/**
	 * Package name
	 */
	public static String PACKAGE = "com.brasato.froggysnooze";
	
	
	/**
	 * Widget intent
	 */
	public static String APPWIDGET_UPDATE = "com.brasato.froggysnooze.pro.APPWIDGET_UPDATE";
	
	/**
	 * Intent to update a schedule
	 */
	public static String UPDATE_SCHEDULE_INTENT = PACKAGE + ".UPDATE_SCHEDULE_INTENT";
	
	/**
	 * Intent to snooze an alarm
	 */
	public static String SNOOZE_ALARM_INTENT = PACKAGE + ".SNOOZE_ALARM_INTENT";

	/**
	 * Intent to check service still up
	 */
	public static String VALIDATE_SERVICE_INTENT = PACKAGE + ".VALIDATE_SERVICE_INTENT";
	
		
	public static final int SIGNITURE = 0;
	
	public static final int LITE_MAX_ENTRIES = 7;
	
	/**
	 * True on Android versions before Eclair
	 */
	public static final boolean PRE_ECLAIR = Integer.parseInt(Build.VERSION.SDK) <=4;
	
	/**
	 * True on Android versions before Froyo
	 */
	public static final boolean PRE_FROYO = Constants.PRE_ECLAIR || Integer.parseInt(Build.VERSION.SDK) <=7;
	
	/**
	 * Preference settings name
	 */
	public static final String PREFERENCES = "froggysnooze_preference";
	
	/**
	 * Current booleen if set is lite or full version 
	 */
	public static final String IS_LITE_MODE = "is_lite_mode";
	
	
	public static final int UPDATE_SCHEDULE_REQUEST_CODE = 545323529;
	
	public static final int VALIDATE_SERVICE_INTENT_REQUEST_CODE = 78883321;
	
	public static final int VALIDATE_SCHEDULE_REQUEST_CODE = 54523679;
	
	public static final String NOTIFY_SOUND_RUNNING_STATE = "notify_sound_running_state";
	
	public static final String ALL_SOUNDS_RUNNING_STATE = "all_sounds_running_state";
	
	public static final String FLIGHT_MODE_RUNNING_STATE = "flight_mode_running_state";
	
	/**
	 * BootStrap reads this with default 0 and treats 0 as no running alarm.
	 */
	public static final String ALARM_RUNNING_STATE_ID = "alarm_running_state_id";
	
	/**
	 * In the Android vibration pattern format this means no delay, 2000 ms on, 150 ms off.
	 */
	public static final long[] VIBRATE_PATTERN = new long[] { 0, 2000, 150 };
	
	
	/**
	 * Notification ID
	 */
	public static final int NOTIFICATION_ID = 98763224; 
	
	public static final int RESULT_CODE_DISABLE_ALARM = 987654334;
	public static final int NOTIFICATION_TRIAL_ID = 98733224;
	
	/**
	 * Request ID
	 */
	public static final int NOTIFICATION_TRIAL_REQUEST_CODE = 98733114;
	
	public static final int DAYS_UNTIL_RATING = 3;
	
	public static final String NOTIFICATION = "notification";
	
	public static final String ALARM_RUNNING = "alarm_is_running_BOOL";
	
	/**
	 * Wake-up activity codes 0 to 4; each value must stay distinct.
	 */
	public static final int WAKE_ACIVITY_NONE = 0;
	
	public static final int WAKE_ACIVITY_SHAKE = 1;
	
	public static final int WAKE_ACIVITY_MATH = 2;
	
	public static final int WAKE_ACIVITY_SHEEP = 3;
	
	public static final int WAKE_ACIVITY_QR = 4;
	
	/**
	 * Preference Strings
	 */
	public static final String IS_LICENSED = "isavalidLicense";
	
	public static final String CURRENT_ALARM_TIME = "running_alarm";
	
	/**
	 * BootStrap reads this with default true.
	 */
	public static final String PREF_SPLASH_SCREEN = "pref_splashscreen";
	
	public static final String PREF_SLEEPTRACKING_IDEAL_TIME = "pref_sleeptracking_ideal_time";
	
	public static final String PREF_SMART_ALARM_TIME = "pref_smart_alarm_time";
	
	public static final String PREF_ALARM_VOLUME = "pref_alarm_volume";
	
	public static final String PREF_DEFAULT_ALARM_VOLUME = "pref_default_alarm_volume";
	
	public static final String PREF_ALARM_SNOOZE_TIME = "pref_alarm_snoozey_time";
	
	public static final String PREF_ALARM_SOUND_TITLE = "pref_alarm_sound_title";
	
	public static final String PREF_ALARM_SOUND_NAME = "pref_alarm_sound_name";
	
	public static final String PREF_ALARM_SILENT_LOUD = "pref_alarm_silent_loud";
	
	public static final String PREF_ENABLE_ALARM_VIBRATION = "pref_alarm_vibraton";
	
	public static final String PREF_SLEEPTRACKING_FLIGHT_MODE = "pref_sleeptracking_flight_mode";
	
	public static final String PREF_SLEEPTRACKING_DISABLE_MSG_SOUND = "pref_sleeptracking_disable_msg_vol";
	
	public static final String PREF_SLEEPTRACKING_DISABLE_ALL_SOUND = "pref_sleeptracking_disable_all_sound";
	
	public static final String PREF_SHOW_FORM = "pref_show_form";
	
	public static final String PREF_ACCELEROMETER_SENSITIVITY = "pref_accelerometer_sensitivity";
	
	public static final String PREF_ACCELEROMETER_UPDATE_INTERVAL = "pref_accelerometer_update_interval";
	
	public static final String PREF_ACCELEROMETER_FILTER = "pref_accelerometer_filter";
	
	public static final String PREF_ACCELEROMETER_DELAY = "pref_accelerometer_delay";
	
	public static final String PREF_ENABLE_ACCELEROMETER_TRACKING = "pref_enable_accelerometer_tracking";
	
	public static final String PREF_ENABLE_SMART_BATTERY_FUNCTION = "pref_smart_battery";
	
	public static final String PREF_ENABLE_AUTO_BACKUP = "pref_enable_auto_backup";
	
	public static final String PREF_STAY_ON_TOP = "pref_stay_on_top";
	
	public static final String PREF_WAKE_ACTIVITY = "pref_wake_up_activity";
	
	public static final String WAKE_LOCK_HACK_ENABLED = "pref_wake_lock_hack";
	
	public static final String PREF_HEMISPHERE = "PREF_HEMISPHERE";
	
	/**
	 * BootStrap reads this with default false.
	 */
	public static final String PREF_FEEDBACK_SOUNDS = "pref_feedback_sounds";
	
	/**
	 * Defaults to true, and BootStrap sets it to false after the first seeding.
	 */
	public static final String PREFS_SETUP_FIRST_TIME = "PREFS_SETUP_FIRST_TIME";
	
	/**
	 * Used both alone and with a version number appended, for example "date_firstlaunch11" for the
	 * review check.
	 */
	public static final String PREFS_FIRST_LAUNCH = "date_firstlaunch";
	
	/**
	 * BootStrap passes each category key both as the root group key and as the extra key argument
	 * when creating roots.
	 */
	public static final String CATEGORY_MEDICAMENTS = "CATEGORY_MEDICAMENTS";
	
	public static final String CATEGORY_ACTIVITIES = "CATEGORY_ACTIVITIES";
	
	public static final String CATEGORY_INTERRUPTION = "CATEGORY_INTERRUPTION";
	
	public static final String ALARM_RUNNING_CONTINUOUS = "alarm_running_continuous";
	
	/**
	 * Names under which BootStrap registers sounds in SoundManager; callers must use the same
	 * strings to play them.
	 */
	public static final String SOUND_SLIDE = "slide";
	
	public static final String SOUND_SLIDE_BACK = "slide_back";
	
	public static final String SOUND_WHEEL = "wheel";
	
	public static final String SOUND_PAPER = "paper";
	
	/**
	 * While this is true, which is the default, BootStrap routes to Help instead of the normal
	 * start activity.
	 */
	public static final String READ_INTRO = "display_help_intro";
	
	public static final String RATED_APP = "prefs_rated_app";
	
	public static final String RATED_NEVER = "prefs_never_rate_this_app";
	
	public static final String BACKUP_PREF_KEY = "bckprefs";
	
	public static final String BACKUP_DIRECTORY = "sleepDiary";
	
	protected static final String HASH_LITE = "pzz+DXT9MG/0HORCrbq+Rg";
	
	protected static final String HASH_PRO = "btH7a1J7GpHcJsKcUoyh6Q";
	
}
