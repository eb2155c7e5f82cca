package com.telmero.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.HashMap;

/**
 * Singleton that plays short sounds by string key and reads or sets system stream volumes. Pool,
 * key and stream maps, audio manager and context are static, so they outlive the instance that
 * cleanup() clears. isEnabled belongs to each instance.
 */
public class SoundManager {

	private static SoundPool mSoundPool;
	private static HashMap mSoundPoolMap;
	// the stream each key last played on, which stop needs
	private static HashMap mStreamMap;
	private static AudioManager mAudioManager;
	private static Context mContext;
	private static SoundManager _instance;

	private boolean isEnabled = true;

	/**
	 * Equals AudioManager.FLAG_ALLOW_RINGER_MODES and leaves out FLAG_SHOW_UI, so volume changes
	 * show no panel.
	 */
	private final int flagsNoUI = AudioManager.FLAG_ALLOW_RINGER_MODES;

	// private constructor thwarts instantiation of objects. use getInstance()
	// public method
	private SoundManager() {
	}

	// get static instance of the sound manager and if one doesnt exists then
	// create a new one
	public static synchronized SoundManager getInstance() {
		if (_instance == null) {
			_instance = new SoundManager();
		}

		return _instance;
	}

	// initialize the soundpool and hashmap to store the sound objects
	public void initSounds(Context theContext) {
		mContext = theContext;
		// Pool and map are built only once, so loaded sounds survive a repeat call. After
		// cleanup() the pool is null and both are rebuilt.
		if (mSoundPool == null) {
			// At most four sounds play at once, all on the music stream.
			mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
			mSoundPoolMap = new HashMap();
			mStreamMap = new HashMap();
		}
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
	}

	// laod and add the sound objects into the soundpool
	public void addSound(String index, int soundId) {
		// Requires initSounds() first. A key already present keeps its first sound, and a later
		// add under that key is ignored.
		if (!mSoundPoolMap.containsKey(index)) {
			try {
				// load returns an ID right away while decoding continues, so playing straight
				// after adding may stay silent.
				mSoundPoolMap.put(index, mSoundPool
						.load(mContext, soundId, 1));
			} catch (Exception e) {
				Log.e("SOUNDPOOL", "unable to load raw sound resource");
			}
		}
	}

	// get a sound by index
	public Integer getSound(String index) {
		if (mSoundPoolMap != null) {
			return (Integer) mSoundPoolMap.get(index);
		}
		return null;
	}

	public void setEnableSounds(boolean enable) {
		isEnabled = enable;
	}

	// play a sound on the sound object soundpool with a soundId of index
	public void playSound(String index, float playbackSpeed) {

		// check if we have a valid context and audio manager
		if ((null != mContext) && (null != mAudioManager)) {

			// only play if sounds are enabled and the music volume is up
			int vol = getMusicVolume();
			// Nothing plays when sounds are disabled or the music volume is 0.
			if (isEnabled && vol > 0) {
				// Plays at the music stream's level as a fraction: index 7 of maximum 15 gives
				// about 0.47 on both channels.
				float streamVolume = mAudioManager
						.getStreamVolume(AudioManager.STREAM_MUSIC);
				streamVolume = streamVolume
						/ mAudioManager
								.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

				// An unknown key plays nothing.
				Integer sound = (Integer) mSoundPoolMap.get(index);
				if (sound != null) {
					mStreamMap.put(index, mSoundPool.play(sound, streamVolume, streamVolume, 1, 0,
							playbackSpeed));
				}
			}
		}
	}

	public void playSound(String index) {
		// check if we have a valid context
		if (null != mContext) {
			playSound(index, 1.0f);
		}
	}

	public void stopSound(String index) {
		Integer stream = (Integer) mStreamMap.get(index);
		if (stream != null) {
			mSoundPool.stop(stream);
		}
	}

	/**
	 * After this, initSounds() must run again to rebuild the pool before sounds can be loaded.
	 */
	public void cleanup() {
		mSoundPool.release();
		mSoundPool = null;
		mSoundPoolMap.clear();
		mAudioManager.unloadSoundEffects();

		_instance = null;

	}

	/**
	 * Volumes here are stream indices from 0 to the stream's maximum, not fractions.
	 */
	public void setNotificationVolumne(int volumne) {
		mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
				volumne, flagsNoUI);
	}

	public int getNotificationVolumne() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
	}

	public void setRingToneSoundVolumne(int volumne) {
		Log.d("START_ACTIVITY", "vol=" + volumne);
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_RING, volumne,
				flagsNoUI);
	}

	public int getRingToneSoundVolumne() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		Log.d("START_ACTIVITY",
				"getRingToneSoundVolumne=="
						+ mAudioManager
								.getStreamVolume(AudioManager.STREAM_RING));
		return mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
	}

	public void setSystemSoundVolumne(int volumne) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, volumne,
				flagsNoUI);
	}

	public void setMusicVolume(int volume) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				flagsNoUI);
	}

	public int getSystemSoundVolumne() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
	}

	public int getMusicVolume() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	public void setPhoneCallSoundVolumne(int volumne) {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, volumne,
				flagsNoUI);
	}

	public int getPhoneCallSoundVolumne() {
		AudioManager mAudioManager = (AudioManager) mContext
				.getSystemService(Context.AUDIO_SERVICE);
		return mAudioManager
				.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
	}

	public void muteAllSounds(boolean mute) {

		// muteAllSounds and muteNotifications share the message-volume key, so either one can
		// overwrite what the other saved.
		SharedPreferences mPrefs = mContext.getSharedPreferences("telmero_preferences", Context.MODE_PRIVATE);

		// Unmuting restores the saved levels. With nothing saved, the current level is reused and
		// stays unchanged.
		if (mute == false) {
			int ringVol = mPrefs.getInt("pref_sleeptracking_ringtone_vol",
					getRingToneSoundVolumne());
			setRingToneSoundVolumne(ringVol);
			int msgVol = mPrefs.getInt("pref_sleeptracking_msg_vol",
					getNotificationVolumne());
			setNotificationVolumne(msgVol);
			int sysVol = mPrefs.getInt("pref_sleeptracking_system_vol",
					getSystemSoundVolumne());
			setSystemSoundVolumne(sysVol);

			Log.d("SOUND", "UNMUTE ringVol=" + ringVol + " msgVol=" + msgVol
					+ " sysVol=" + sysVol);

		} else {

			// Levels are saved before being zeroed so that unmute can restore them. Muting twice
			// in a row saves zeros and loses the earlier levels.
			SharedPreferences.Editor editor = mPrefs.edit();
			int ringVol = getRingToneSoundVolumne();
			editor.putInt("pref_sleeptracking_ringtone_vol",
					ringVol);
			int msgVol = getNotificationVolumne();
			editor.putInt("pref_sleeptracking_msg_vol", msgVol);
			int sysVol = getSystemSoundVolumne();
			editor.putInt("pref_sleeptracking_system_vol", sysVol);
			// commit writes synchronously, so the levels are stored before any volume changes.
			editor.commit();

			Log.d("START_ACTIVITY", "MUTE  ringVol=" + ringVol + " msgVol="
					+ msgVol + " sysVol=" + sysVol);
			// mute them
			setNotificationVolumne(0);
			setRingToneSoundVolumne(0);
			setSystemSoundVolumne(0);

		}

	}

	public void muteNotifications(boolean mute) {
		SharedPreferences mPrefs = mContext.getSharedPreferences("telmero_preferences", Context.MODE_PRIVATE);

		// Only the message level is restored. Muting twice in a row saves 0 over the earlier
		// level.
		if (mute == false) {
			int msgVol = mPrefs.getInt("pref_sleeptracking_msg_vol",
					getNotificationVolumne());
			setNotificationVolumne(msgVol);
		} else {
			int msgVol = getNotificationVolumne();
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("pref_sleeptracking_msg_vol", msgVol);
			editor.commit();
			setNotificationVolumne(0);
		}
	}

}
