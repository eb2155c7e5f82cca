/*
 * Defines shared string constants: an intent action name, a category root identifier, four sound
 * names, three preference store names and five preference keys for volume levels. The class has no
 * state and no methods, so every value is a compile-time constant that callers inline.
 */
package com.telmero;

public class GlobalConstants {



	public final static String INTENT_ACTION_BAR = "com.brasato.telmero.INTENT_ACTION_BAR";
	public static final String CATEGORY_ROOT_IDENTIFIER =  "CATEGORY_ROOT_IDENTIFIER";
	public final static String SOUND_WHEEL = "wheel";
	public final static String SOUND_DELETE = "paper";
	public final static String SOUND_BUTTON_CLICK = "buttonClick";
	public final static String SOUND_FROGGY_GRIBBIT = "frogSound";

	public final static String PREFERENCES = "telmero_preferences";
	public final static String PREFERENCES_WIDGET = "lib_widget_preferences";
	public final static String PREFERENCES_WIDGET_ID = "lib_widget_id_preferences";


	public final static String PREF_RINGTONE_VOLUMNE = "pref_sleeptracking_ringtone_vol";
	public final static String PREF_MSG_VOLUMNE = "pref_sleeptracking_msg_vol";
	public final static String PREF_PHONECALL_VOLUMNE = "pref_sleeptracking_phone_vol";
	public final static String PREF_SYSTEM_VOLUMNE = "pref_sleeptracking_system_vol";
	public final static String PREF_MUSIC_VOLUME = "pref_sleeptracking_music_vol";

}
