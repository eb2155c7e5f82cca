/*
 * Lets the user pick the sound for one alarm from three tabs: system ringtones, system alarm
 * sounds and music from the media store. A ViewPager's adapter also listens to tab and page
 * changes, keeps the tabs and pages in step and builds each page's list when the pager asks for
 * it. A toggle on each row plays a looping preview on the alarm stream. Tapping a row that
 * resolves stores the sound's URI and title under this alarm's preferences and closes the screen.
 * onResume saves the alarm stream volume and replaces it with the alarm's own volume; onPause puts
 * the saved value back.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telmero.tools.FrogPreferenceManager;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;

import java.util.ArrayList;
import java.util.List;

/**
 * AlarmMediaSettings class fetches the ringtone and media list
 */
public class AlarmMediaSettings extends BaseActivity {

	/**
	 * Alarm whose preferences this screen reads and writes, taken from the intent's "ID" extra.
	 * Every FrogPreferenceManager call below is keyed by it.
	 */
	private long alarmId;

	/**
	 * The row whose preview toggle is on, or null when none is.
	 */
	private PlayingRow playingRow;

	private final static String TAG = "ALARM_MEDIA";

	/**
	 * Preview player. It is released in onPause and replaced in onResume and before each preview.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();

	private AudioManager mAudioManager;

	/**
	 * Alarm stream volume found in onResume, restored in onPause.
	 */
	private int volumeState;

	private TabHost tabHost;

	private CustomViewPager pager;

	/**
	 * Media tab rows in the same order as that list's adapter, so a clicked position indexes
	 * straight into it. readMediaStore rebuilds it.
	 */
	private ArrayList<Container> mediaList;
	
	
	/**
	 * Type that matches the selected tab. The tab and page listeners set it, and the ringtone and
	 * alarm click handlers give it to the RingtoneManager they use for lookup.
	 */
	private int currentRingToneType = RingtoneManager.TYPE_RINGTONE;

	/**
	 * Ringtone tab rows in adapter order. The list is cleared and refilled each time that page is
	 * built.
	 */
	private List<Container> ringToneList = new ArrayList<Container>();

	/**
	 * Alarm tab rows in adapter order. The list is cleared and refilled each time that page is
	 * built.
	 */
	private List<Container> alarmList = new ArrayList<Container>();

	/**
	 * Flags passed with each volume change. They do not include FLAG_SHOW_UI, so no volume panel
	 * appears.
	 */
	private final static int flagsNoUI = AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE 
					  						| AudioManager.FLAG_PLAY_SOUND;
	
	/**
	 * Toggle state per list row. Every CustomListAdapter.add appends one entry here, and rows read
	 * and write it by their adapter's offset plus their position.
	 */
	private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.alarm_media_settings);
		alarmId = getIntent().getExtras().getLong("ID");

		mAudioManager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);

		init();

	}

	/**
	 * Builds three tabs over a paging list and warns when the alarm's own volume is low. onResume
	 * applies that volume to the alarm stream, so previews play at that level.
	 */
	private void init() {
		initActionBar(false, false);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		tabHost.setup();
		tabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);

		// inflate a view from an XML layout resource
		LayoutInflater inflater = getLayoutInflater();

		// One placeholder view is the content of all three tabs. The lists the user sees live in
		// the pager, not in the tab content.
		final View view =  inflater.inflate( R.layout.alarm_media_setting_tab, null);

		pager = (CustomViewPager)findViewById(R.id.pager);

		// The adapter's constructor registers it on tabHost and pager, so both fields must be set
		// before this line.
		final MyAdaptor adaptor =  new MyAdaptor();
		pager.setAdapter(adaptor);

		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("ringtones")
		.setIndicator(createTabView(this,R.string.ringtones,R.drawable.note));
		tabSpec1.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return view;
			}
		});

		tabHost.addTab(tabSpec1); 


		TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("alarms").setIndicator(createTabView(this,R.string.alarms,R.drawable.bell));
		tabSpec2.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return view;
			}
		});

		tabHost.addTab(tabSpec2); 

		TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("media").setIndicator(createTabView(this,R.string.media,R.drawable.headphone));
		tabSpec3.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				return view;
			}
		});

		tabHost.addTab(tabSpec3); 
		// The page count follows the tab count, so the pager is told of the tabs just added.
		adaptor.notifyDataSetChanged();

		tabHost.setCurrentTab(0);

		// The volume defaults to 6 when the alarm has none stored. For example, a stored 3 shows
		// the warning, while an empty store gives 6 and no warning.
		int streamVolume = FrogPreferenceManager.getInt(alarmId, "pref_alarm_volume", 6);
		if (streamVolume < 4)
			Toast.makeText(getBaseContext(), getResources().getString(R.string.volume_low),Toast.LENGTH_SHORT).show();

	}

	/**
	 * Creates the tab indicator view with a text and an icon.
	 */

	private View createTabView(final Context context, final int textId, final int image) {

		View view = LayoutInflater.from(context).inflate(R.layout.tab_text_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		ImageView iv = (ImageView) view.findViewById(R.id.tabIcon);
		iv.setImageDrawable(context.getResources().getDrawable(image));
		tv.setText(textId);
		return view;

	}

	/**
	 * pause all music.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped before release because a released player cannot be used again. This
		// is why onResume builds a new one.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.stop();
		}
		mMediaPlayer.release();
		// Restores the alarm stream volume saved in onResume.
		mAudioManager.setStreamVolume(
        		AudioManager.STREAM_ALARM, volumeState, flagsNoUI);
	}


	/**
	 * initialise media player, remember the current alarm volume and apply the alarm's own volume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// A new player is created each time the screen resumes, replacing the one released in
		// onPause.
		mMediaPlayer = new MediaPlayer();
		mAudioManager = (AudioManager) getBaseContext().getSystemService(
				Context.AUDIO_SERVICE);
		// Saved first so that onPause can restore it. The alarm's own volume (default 6) is
		// applied afterwards.
		volumeState = mAudioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		mAudioManager.setStreamVolume(
        		AudioManager.STREAM_ALARM, FrogPreferenceManager.getInt(alarmId, "pref_alarm_volume", 6), flagsNoUI);

	}

	
	/**
	 * Builds the media tab from music entries in external storage, using each entry's _ID and
	 * TITLE. At most 1000 cursor rows are read. Rows without a title are skipped but still count
	 * toward that limit. A click stores the content URI (the external audio URI plus the id) and
	 * the title, then closes the screen. If the query returns null, the list comes back empty,
	 * with no adapter or listener.
	 */
	private ListView readMediaStore() {
		Log.d(TAG, "start readMediaStore");
		ListView listView = new ListView(this);
		mediaList = new ArrayList<Container>();
		CustomListAdapter adapter = new CustomListAdapter(getBaseContext());
		Uri allSongsuri = android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Audio.Media._ID,MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.TITLE };
		String selection = android.provider.MediaStore.Audio.Media.IS_MUSIC + " = 1";
		Cursor mediaPlayerCursor = getContentResolver().query(allSongsuri,projection, selection, null, null);
		if (mediaPlayerCursor != null) {
			mediaPlayerCursor.moveToFirst();
			int i = 0; 
			while (!mediaPlayerCursor.isAfterLast() && i < 1000) {
				String track = mediaPlayerCursor.getString(mediaPlayerCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
				String id = mediaPlayerCursor.getString(mediaPlayerCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				Log.d(TAG,"track=" + track + " id=" + id);
				Container container = new Container();
				container.id = id;
				container.title = track;
				container.position = i++;
				container.ringtoneType = RingtoneManager.TYPE_NOTIFICATION;
				
				// The adapter and mediaList receive the same rows in the same order, which keeps
				// click positions valid for mediaList.
				if (track != null) {
					adapter.add(container);
					// also add to mediaList
					mediaList.add(container);
				}
				mediaPlayerCursor.moveToNext();
			}
			mediaPlayerCursor.close();
			listView.setAdapter(adapter);
			listView.setSmoothScrollbarEnabled(true);
			listView.setCacheColorHint(Color.parseColor("#00000000"));
			listView.setFastScrollEnabled(true);
			listView.setClickable(true);
			listView.setHeaderDividersEnabled(true);

			Log.d(TAG, "end readMediaStore");
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
					Container container = mediaList.get(position);

					// Any running preview stops before the choice is saved.
					if (mMediaPlayer.isPlaying()) {
						mMediaPlayer.stop();
					}
					
					if (container != null) {
						// The stored value is a content URI. For example, id 42 gives the external
						// audio URI with "/42" appended.
						FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_name",Uri.withAppendedPath( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,container.id).toString());
						FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_title",container.title);
						finish();					
					} else {
						Toast.makeText(getBaseContext(),"oops, sorry unable to use this ringtone", Toast.LENGTH_SHORT).show();
					
					}
				}

			});
			listView.invalidateViews();
		} 
		return listView;

	}
	

	/**
	 * Builds the alarm tab from RingtoneManager's TYPE_ALARM cursor, reading the id at index 0,
	 * the title at index 1 and the base URI at index 2. A click looks the stored URI up in a
	 * manager typed by the current tab. If a Ringtone is found, its URI and title (or "<unknown>")
	 * are saved and the screen closes; otherwise a toast is shown. If the cursor is null, an empty
	 * list is returned.
	 */
	private ListView initRingManager() {

		Log.d(TAG, "Starting initRingManager");
		ListView listView = new ListView(this);

		alarmList.clear();
		CustomListAdapter adapter = new CustomListAdapter(getBaseContext());
		RingtoneManager ringtoneMgr = new RingtoneManager(this);

		ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);

		ringtoneMgr.setIncludeDrm(true);

		ringtoneMgr.setStopPreviousRingtone(true);
		Cursor alarmsCursor = ringtoneMgr.getCursor();
		if (alarmsCursor != null) {
			alarmsCursor.moveToFirst();
			int i = 0;
			String currentTitle = "";
			while (!alarmsCursor.isAfterLast()) {

				String title = alarmsCursor.getString(1);
				// Builds a full ringtone URI, for example base URI + "/12" for id 12. The click
				// handler and the preview both use it.
				String uri = alarmsCursor.getString(2).concat("/").concat(alarmsCursor.getString(0));
				// Skips null titles and titles equal to the one just before. currentTitle updates
				// on every row, so titles A, A, B, A give rows A, B, A. A row right after a null
				// title is also skipped, because currentTitle is then null.
				if (title != null && currentTitle != null && !currentTitle.equals(title)) {

					Container container = new Container();
					container.title = title;
					container.position = i++;
					container.ringtoneType = RingtoneManager.TYPE_ALARM;
					container.ringToneId = uri;
					alarmList.add(container);
					adapter.add(container);
				}
				currentTitle = title;
				alarmsCursor.moveToNext();
			}
			listView.setAdapter(adapter);
			listView.setSmoothScrollbarEnabled(true);
			listView.setCacheColorHint(Color.parseColor("#00000000"));
			listView.setFastScrollEnabled(true);
			listView.setClickable(true);
			listView.setHeaderDividersEnabled(true);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												
						@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
					Container container = alarmList.get(position);
					if (container != null) {

						// The Ringtone is found by its position in this manager's cursor. A null
						// result shows a toast and saves nothing.
						RingtoneManager ringtoneMgr = new RingtoneManager(getBaseContext());
						ringtoneMgr.setType(currentRingToneType);
						ringtoneMgr.setIncludeDrm(true);
						ringtoneMgr.stopPreviousRingtone();
						String uri = container.ringToneId;
						if (uri != null) {

							int ringtonePosition = ringtoneMgr.getRingtonePosition(Uri.parse(uri));
							Ringtone ringTone = ringtoneMgr.getRingtone(ringtonePosition);

							if (ringTone != null) {
								String title = ringTone.getTitle(getBaseContext());
								if (title == null) {
									title = "<unknown>";
								}

								// Unlike the media tab, the stored name is the ringtone URI built
								// when the list was filled.
								FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_name",uri);
								FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_title",title);
								finish();

							} else {
								Toast.makeText(getBaseContext(),"Error: Ringtone not found in database",Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(getBaseContext(),"Error: Ringtone not found in database", Toast.LENGTH_SHORT).show();
						}
					} else
						Toast.makeText(getBaseContext(),"Error: container null, Ringtone not found in database", Toast.LENGTH_SHORT).show();
				}

			});
			listView.invalidateViews();
			Log.d(TAG, "Finished initRingManager");
		}
		return listView;
	}

	/**
	 * Works like initRingManager, but uses TYPE_RINGTONE and ringToneList and feeds the ringtone
	 * tab. The same skipping of null and adjacent duplicate titles applies.
	 */
	private ListView initRingToneManager() {

		Log.d(TAG, "Starting initRingManager");
		ListView listView = new ListView(this);

		ringToneList.clear();
		CustomListAdapter adapter = new CustomListAdapter(getBaseContext());
		RingtoneManager ringtoneMgr = new RingtoneManager(this);

		ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);

		ringtoneMgr.setIncludeDrm(true);

		ringtoneMgr.setStopPreviousRingtone(true);
		Cursor ringsCursor = ringtoneMgr.getCursor();
		if (ringsCursor != null) {
			ringsCursor.moveToFirst();
			int i = 0;
			String currentTitle = "";
			while (!ringsCursor.isAfterLast()) {

				String title = ringsCursor.getString(1);
				String uri = ringsCursor.getString(2).concat("/").concat(ringsCursor.getString(0));
				if (title != null && currentTitle != null && !currentTitle.equals(title)) {

					Container container = new Container();
					container.title = title;
					container.position = i++;
					container.ringtoneType = RingtoneManager.TYPE_RINGTONE;
					container.ringToneId = uri;
					ringToneList.add(container);
					adapter.add(container);
				}
				currentTitle = title;
				ringsCursor.moveToNext();
			}

			listView.setAdapter(adapter);
			listView.setSmoothScrollbarEnabled(true);
			listView.setCacheColorHint(Color.parseColor("#00000000"));
			listView.setFastScrollEnabled(true);
			listView.setClickable(true);
			listView.setHeaderDividersEnabled(true);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
					Container container = ringToneList .get(position);
					if (container != null) {

						RingtoneManager ringtoneMgr = new RingtoneManager(getBaseContext());
						ringtoneMgr.setType(currentRingToneType);
						ringtoneMgr.setIncludeDrm(true);
						ringtoneMgr.stopPreviousRingtone();
						String uri = container.ringToneId;
						if (uri != null) {

							int ringtonePosition = ringtoneMgr
									.getRingtonePosition(Uri.parse(uri));
							Ringtone ringTone = ringtoneMgr
									.getRingtone(ringtonePosition);
							if (ringTone != null) {
								String title = ringTone.getTitle(getBaseContext());
								if (title == null) {
									title = "<unknown>";
								}

								FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_name",uri);
								FrogPreferenceManager.putString(alarmId, "pref_alarm_sound_title",title);
								finish();

							} else {
								Toast.makeText(getBaseContext(),"Error: Ringtone not found in database",Toast.LENGTH_SHORT).show();
							}

						} else {
							Toast.makeText(getBaseContext(),"Error: Ringtone not found in database",Toast.LENGTH_SHORT).show();
						}

					} else
						Toast.makeText(getBaseContext(),"Error: container null, Ringtone not found in database",Toast.LENGTH_SHORT).show();
				}

			});

			listView.invalidateViews();
			Log.d(TAG, "Finished initRingManager");
		}

		return listView;

	}

	/**
	 * Pager adapter that keeps the tabs and the pages in sync.
	 *
	 */
	
	public class MyAdaptor extends PagerAdapter implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

		/**
		 * registers this adapter as tab and page listener.
		 * 
		 */
		
		public MyAdaptor() {
			    // With both listeners in place, a tab click moves the pager and a swipe moves the
			    // tab.
			    tabHost.setOnTabChangedListener(this); 
			    pager.setOnPageChangeListener(this);
			 }
		
		@Override
		public int getCount() {
			// Returns 0 until init has added the tabs and notified the adapter.
			return tabHost.getTabWidget().getTabCount();
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * creates the list for the page at the given position. 
		 */
		
		@Override
		public Object instantiateItem(View container, int position) {
			// Each time a page is instantiated, its list is rebuilt. The new adapter appends more
			// entries to itemChecked, starting at that list's current size. Positions above 2 get
			// an empty list.
			ListView listView = null;
			
			if (position==0){
				listView = initRingToneManager();
			}else if (position==1){
				listView = initRingManager();
			}else if(position==2){
				listView = readMediaStore();
			}
			
			if (listView==null){
				listView = new ListView(getBaseContext());
			}
			
			((ViewPager) container).addView(listView, 0);
			return listView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((ListView) object);
		}

		@Override
		public void finishUpdate(View container) {}

				@Override
		public boolean isViewFromObject(View view, Object object) {
			// Page objects are the list views themselves.
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// No pager state is kept; pages are rebuilt from the system's sound lists.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		//page change listener
		
		@Override
		public void	onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
		}

		@Override
		public void onPageSelected(int position) {
			// Changing the tab calls back onTabChanged. There the pager is asked for the page it
			// already shows.
			tabHost.setCurrentTab(position);

			// Pages 0, 1 and 2 map to the ringtone, alarm and notification types; any other page
			// falls back to ringtone.
			if(position==0){
				currentRingToneType = RingtoneManager.TYPE_RINGTONE;
			}else if(position==1){
				currentRingToneType = RingtoneManager.TYPE_ALARM;
			}else if(position==2){
				currentRingToneType = RingtoneManager.TYPE_NOTIFICATION;
			}else{
				currentRingToneType = RingtoneManager.TYPE_RINGTONE;
			}
			
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		//tab listener
				
		public void onTabChanged(String tabId) {
			if(tabHost!=null){
				int pos = tabHost.getCurrentTab();
				tabHost.setCurrentTab(pos);
				
				if(pager!=null){
					try{
						// A NullPointerException from the pager is ignored. The page stays as it
						// was, but the type below is still updated.
						pager.setCurrentItem(pos);
						
					}catch(NullPointerException e){
					}
				}
				
				if(pos==0){
					currentRingToneType = RingtoneManager.TYPE_RINGTONE;
				}else if(pos==1){
					currentRingToneType = RingtoneManager.TYPE_ALARM;
				}else if(pos==2){
					currentRingToneType = RingtoneManager.TYPE_NOTIFICATION;
				}else{
					currentRingToneType = RingtoneManager.TYPE_RINGTONE;
				}
			}

			
		}
		
		

	}
	
	
	/**
	 * Keeps its rows in model and in the ArrayAdapter's own list. add appends to both and to
	 * itemChecked, so row n's toggle state is itemChecked[offset + n]. For example, if the
	 * ringtone page is built first with 5 rows, it uses indexes 0 to 4, and the alarm page built
	 * next starts at offset 5.
	 */
	private class CustomListAdapter extends ArrayAdapter<Container> {

		private List<Container> model = new ArrayList<Container>();

		// Where this adapter's rows start in itemChecked, which all three adapters share.
		private final int offset = itemChecked.size();

		CustomListAdapter(Context context) {
			super(context, R.layout.alarm_media_listview);
			
			
			for (int i=0;i<model.size();i++){
				itemChecked.add(i, false);
			}
		}

				@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final ListHolder holder;

			// A recycled row keeps its ListHolder in the tag, so the views are looked up only once
			// per inflated row.
			if (row == null) {

				LayoutInflater inflater = getLayoutInflater();
				row = inflater.inflate(R.layout.alarm_media_listview, parent,false);
				holder = new ListHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListHolder) row.getTag();
			}

			final Container item = model.get(position);
			// The holder gets the shared itemChecked index, not the page-local position.
			holder.populateFrom(item, offset + position);

			return row;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Container getItem(int position) {
			return model.get(position);
		}

		@Override
		public void add(Container object) {
			model.add(object);

			
			// itemChecked grows together with model, which keeps offset + position in range for
			// every row of this adapter.
			itemChecked.add(false);
			
			super.add(object);
		}

	
	}

	/**
	 * Holds one row's views. When a row is recycled, its holder is filled again for another item
	 * and gets a new click listener.
	 */
	private class ListHolder {

		private ImageView img1;

		private TextView col1;

		private TextView col2;

		private ToggleButton cBox;

		ListHolder(View row) {
			img1 = (ImageView) row.findViewById(R.id.image1);
			col1 = (TextView) row.findViewById(R.id.column1);
			col2 = (TextView) row.findViewById(R.id.column2);
			cBox = (ToggleButton) row.findViewById(R.id.button);

		}

				/**
				 * Sets the icon from the row's remembered state, then wires the toggle that starts
				 * and stops a looping preview.
				 */
				void populateFrom(final Container item, final int position) {
			col1.setText(item.title);
			setImage(item, itemChecked.get(position));

			// This is a click listener, not a change listener, so the setChecked call at the end
			// of populateFrom does not fire it.
			cBox.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View view) {

					ToggleButton cb = (ToggleButton) view
							.findViewById(R.id.button);
					setImage(item, cb.isChecked());
					if (cb.isChecked()) {
						
						itemChecked.set(position,true);
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
						Uri alertUri = null;
					
						
						// Alarm and ringtone rows play their stored ringtone URI. Media rows,
						// typed as notification, play the external audio URI plus their id.
						if (item.ringtoneType == RingtoneManager.TYPE_ALARM ||item.ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Log.e(TAG, "position=" + item.position);
							RingtoneManager ringtoneMgr = new RingtoneManager(getBaseContext());
							ringtoneMgr.setType(item.ringtoneType);
							ringtoneMgr.setIncludeDrm(true);
							alertUri = Uri.parse(item.ringToneId);
						}else{
							alertUri = Uri.withAppendedPath( MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id);
						}
						Log.e(TAG, "Alarm URI = " + alertUri);
						// A fresh player on the alarm stream plays at the volume set in onResume. It
						// loops until toggled off or the screen pauses.
						mMediaPlayer.release();
						mMediaPlayer = new MediaPlayer();
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
						// Errors while setting up or starting playback are only logged. The row
						// still becomes the playing row.
						try {
							mMediaPlayer.setDataSource(getBaseContext(),alertUri);
							mMediaPlayer.setLooping(true);
							mMediaPlayer.prepare();
							mMediaPlayer.start();
						} catch (Exception e) {
							Log.e(TAG, "Media Player error", e);
						}
						// playingRow holds the one row that is toggled on. Turning on another row
						// switches the previous one off and greys its icon.
						if (playingRow != null) {
							
							playingRow.toggleButton.setChecked(false);
							// Clears the previous row's state at its shared index, so that row
							// shows as off when it is drawn again.
							itemChecked.set(playingRow.position,false);
							if (playingRow.ringtoneType == RingtoneManager.TYPE_ALARM||
									playingRow.ringtoneType == RingtoneManager.TYPE_RINGTONE) {
								playingRow.img1.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.note_deactivated));
							} else
								playingRow.img1.setImageDrawable(getResources()
										.getDrawable(
												R.drawable.headphone_deactivated));
							playingRow = null;
						}
						playingRow = new PlayingRow();
						playingRow.toggleButton = cBox;
						playingRow.img1 = img1;
						playingRow.ringtoneType = item.ringtoneType;
						playingRow.position = position;
					} else if (!cb.isChecked()) {
						// Turning the toggle off only stops playback. The player is released by
						// the next preview or by onPause.
						if (mMediaPlayer.isPlaying())
							mMediaPlayer.stop();
						itemChecked.set(position,false);
						playingRow = null;
					}
					
				}

						});
			// Runs after the listener is wired, so a recycled button shows this row's state.
			cBox.setChecked(itemChecked.get(position));
		}

		/**
		 * Chooses note icons for alarm and ringtone rows and headphone icons for all other rows.
		 * The normal icon is used when enabled and the greyed one when not.
		 */
		private void setImage(Container item, boolean isEnable) {
			if (isEnable) {

				if (item.ringtoneType == RingtoneManager.TYPE_ALARM ||
						item.ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					img1.setImageDrawable(getResources().getDrawable(
							R.drawable.note));
				} else {
					img1.setImageDrawable(getResources().getDrawable(
							R.drawable.headphone));
				}

			} else {

				if (item.ringtoneType == RingtoneManager.TYPE_ALARM ||
						item.ringtoneType == RingtoneManager.TYPE_RINGTONE) {
					img1.setImageDrawable(getResources().getDrawable(
							R.drawable.note_deactivated));
				} else {
					img1.setImageDrawable(getResources().getDrawable(
							R.drawable.headphone_deactivated));
				}
			}
			img1.invalidate();
		}

	}

	/**
	 * One list entry. Ringtone and alarm rows use ringToneId, which holds a full URI. Media rows
	 * use id, which holds a media store _ID. For media rows, position also counts skipped cursor
	 * rows, so it can differ from the list index.
	 */
	private class Container {
		public String title;

		public int position;

		public int ringtoneType;

		public String ringToneId;
		public String id;
	}

	/**
	 * The row whose preview is playing. It keeps the row's button and icon so they can be switched
	 * off when another row starts, plus the row's shared itemChecked index and its type for
	 * choosing the greyed icon.
	 */
	private class PlayingRow {
		
		public ToggleButton toggleButton;

		public int position;

		public int ringtoneType;

		public ImageView img1;

	}

}
