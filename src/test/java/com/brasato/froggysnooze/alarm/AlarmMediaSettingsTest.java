package com.brasato.froggysnooze.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.brasato.froggysnooze.R;
import com.telmero.tools.FrogPreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlatformTabHost.class, PlatformTabHost.Spec.class})
public class AlarmMediaSettingsTest {

	/** The host's media store: one table per volume, queried as the platform's lists query it. */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * SQLiteDatabase.create(null) opens an in-memory database, so each provider instance
		 * starts empty until onCreate fills it.
		 */
		private final SQLiteDatabase db = SQLiteDatabase.create(null);

		public boolean onCreate() {
			// One table per volume with the same columns; query() picks the table from the URI's
			// first path segment.
			for (String volume : new String[] {"internal", "external"}) {
				db.execSQL("create table " + volume + " (_id integer primary key, title text, title_key text, artist text,"
						+ " album text, is_music int, is_ringtone int, is_alarm int, is_notification int)");
			}
			// The arguments are volume, id, title and the music, ringtone and alarm flags:
			// internal holds one ringtone and two alarm sounds, external holds three music rows,
			// one of them without a title.
			add("internal", 1, "Chime", 0, 1, 0);
			add("internal", 2, "Rooster", 0, 0, 1);
			add("internal", 3, "Bells", 0, 0, 1);
			add("external", 7, "Morning Song", 1, 0, 0);
			add("external", 8, null, 1, 0, 0);
			add("external", 9, "Evening Song", 1, 0, 0);
			return true;
		}

		private void add(String volume, int id, String title, int music, int ringtone, int alarm) {
			// title_key is the lowercased title, or null when the title is null; artist and album
			// are empty and is_notification is always 0.
			db.execSQL("insert into " + volume + " values (?, ?, ?, '', '', ?, ?, ?, 0)",
					new Object[] {id, title, title == null ? null : title.toLowerCase(), music, ringtone, alarm});
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// content://media/<volume>/audio/media[/<id>]
			boolean one = uri.getPathSegments().size() > 3;
			// Grouping and having are not used; the order comes from the caller's sort argument.
			return db.query(uri.getPathSegments().get(0), projection, one ? "_id=?" : selection,
					one ? new String[] {uri.getLastPathSegment()} : args, null, null, sort);
		}

		/**
		 * Only queries are answered; these write methods change nothing.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		// the host plays any of them
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	private ActivityController<AlarmMediaSettings> controller;
	private AlarmMediaSettings activity;
	private CustomViewPager pager;

	// Lays out the pager and each of its lists at 800 x 1600 so the adapters create row views,
	// then returns the list whose row 0 shows firstTitle in column1.
	private ListView page(String firstTitle) {
		pager.measure(800, 1600);
		pager.layout(0, 0, 800, 1600);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i);
			list.measure(800, 1600);
			list.layout(0, 0, 800, 1600);
			if (list.getChildCount() > 0 && firstTitle.equals(((TextView) list.getChildAt(0).findViewById(R.id.column1)).getText().toString())) {
				return list;
			}
		}
		throw new AssertionError("no page starting with " + firstTitle);
	}

	private void open() {
		// Alarm id 4; every preference in these tests is read under it.
		controller = Robolectric.buildActivity(AlarmMediaSettings.class, new Intent().putExtra("ID", 4L)).setup();
		activity = controller.get();
		pager = (CustomViewPager) activity.findViewById(R.id.pager);
	}

	@Test
	public void previewsUseTheAlarmsVolumeAndLeavingPutsTheUsersBack() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// The user's alarm volume is 3 and the alarm's own is 5: while the screen is resumed the
		// stream holds 5, and each pause puts the 3 back.
		audio.setStreamVolume(AudioManager.STREAM_ALARM, 3, 0);
		FrogPreferenceManager.putInt(4, "pref_alarm_volume", 5);
		open();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		controller.resume();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		controller.pause();
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_ALARM));
	}

	@Test
	public void aTappedAlarmSoundIsStoredForTheAlarm() {
		open();
		// The ringtone list shows only Chime, the single ringtone row.
		assertEquals(1, page("Chime").getCount());
		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		assertEquals(1, pager.getCurrentItem());
		// Bells comes first and Rooster second, so position 1 is Rooster, the row with id 2.
		ListView alarms = page("Bells");
		assertEquals(2, alarms.getCount());
		alarms.performItemClick(alarms.getChildAt(1), 1, 1);
		// The choice is stored as the row's content URI plus its title, and the screen finishes.
		assertEquals("content://media/internal/audio/media/2", FrogPreferenceManager.getString(4, "pref_alarm_sound_name", null));
		assertEquals("Rooster", FrogPreferenceManager.getString(4, "pref_alarm_sound_title", null));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void musicRowsPreviewOneAtATimeAndATapStoresTheSong() {
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player the screen creates, so the latest one can be checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		open();
		pager.setCurrentItem(2);
		ListView music = page("Morning Song");
		// Two rows although there are three music rows: the untitled row 8 is not listed, so row 1
		// is Evening Song with id 9.
		assertEquals(2, music.getCount());

		ToggleButton first = (ToggleButton) music.getChildAt(0).findViewById(R.id.button);
		// The toggle on a row previews that song in a new player and switches the row's icon to
		// headphone.
		first.performClick();
		MediaPlayer playing = players.get(players.size() - 1);
		assertTrue(playing.isPlaying());
		assertEquals(DataSource.toDataSource("content://media/external/audio/media/7"), shadowOf(playing).getDataSource());
		ImageView icon = (ImageView) music.getChildAt(0).findViewById(R.id.image1);
		assertEquals(R.drawable.headphone, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Starting another row's preview stops the first player, unchecks its toggle and dims its
		// icon, so only one preview plays at a time.
		music.getChildAt(1).findViewById(R.id.button).performClick();
		assertFalse(playing.isPlaying());
		assertFalse(first.isChecked());
		assertEquals(R.drawable.headphone_deactivated, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertTrue(players.get(players.size() - 1).isPlaying());

		// Tapping the row itself, not its toggle, stores that song.
		music.performItemClick(music.getChildAt(1), 1, 1);
		assertEquals("content://media/external/audio/media/9", FrogPreferenceManager.getString(4, "pref_alarm_sound_name", null));
		assertEquals("Evening Song", FrogPreferenceManager.getString(4, "pref_alarm_sound_title", null));
		// Pausing the screen stops the preview that is still playing.
		controller.pause();
		assertFalse(players.get(players.size() - 1).isPlaying());
	}
}
