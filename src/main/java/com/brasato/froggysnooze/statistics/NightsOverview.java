/*
 * Lists completed sleep entries from the database, one row per night showing its date, its
 * duration, a rating image and a moon-phase picture, and lets the user open, edit, delete or add
 * entries. Each resume reloads the entries through displayStatistics, which fills a fresh
 * CustomListAdapter and keeps the same list in results, so a list position indexes both. Rows are
 * drawn by ListHolder, which is cached in each row's tag. Deleting removes the entry's movement
 * data and then the entry, then reloads the list; the lite build refuses adding and deletes only
 * short entries.
 */
package com.brasato.froggysnooze.statistics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.media.SoundManager;
import com.telmero.moon.MoonPhaseFinder;
import com.telmero.tools.NumberTools;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NightsOverview extends BaseActivity {

	private static final String TAG = "NIGHTS_OVERVIEW";

	/**
	 * Replaced on every reload; the item click listener indexes it by list position, so it must
	 * match the adapter's order.
	 */
	private List<AlarmEntry> results;

	/**
	 * Read once in init, so a hemisphere change takes effect only when the activity is created
	 * again.
	 */
	private boolean isSouthernHemisphere = false;
	
	/**
	 * CustomListAdapter.add appends the visible moon fraction of each added entry's day, in the
	 * order the entries were added.
	 */
	private ArrayList<Double> moonPosition = new ArrayList<Double>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_nights_overview);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here, not only in onCreate, makes edits, additions and deletions from other
		// screens show up on return.
		this.displayStatistics();
	}

	private void init() {
		initActionBar(false, true);

		SharedPreferences settings = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);

		isSouthernHemisphere = settings.getBoolean("PREF_HEMISPHERE", false);
		
		// Enables the long-press edit and delete menu built in onCreateContextMenu.
		registerForContextMenu(findViewById(R.id.list));
		ListView lv = (ListView) findViewById(R.id.list);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
			                        long id) {
				playClickSound();
				Log.d(TAG, "entry selected=" + results.get(position).getId());
				// A tap opens the detail screen for the entry's database id, not its list
				// position.
				Intent i = new Intent(getBaseContext(), NightsDetail.class);
				i.putExtra("EDIT", true);
				i.putExtra("ID", results.get(position).getId());
				startActivity(i);

			}
		});

		FrogButton fb = (FrogButton) findViewById(R.id.add);
		fb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (Features.isLite()) {

					android.widget.Toast.makeText(getBaseContext(),
					                              getString(R.string.pro_version_feature), Toast.LENGTH_SHORT)
					                    .show();
				} else {
					Intent i = new Intent(getBaseContext(), AddSleepEntry.class);
					i.putExtra("ADD", true);
					startActivity(i);
				}
			}
		});
	}

	/**
	 * Opens the database only while fetching, copies every completed entry into a new adapter and
	 * swaps it into the list.
	 */
	private void displayStatistics() {
		CustomListAdapter adapter = new CustomListAdapter(getBaseContext());

		DBAdaptor adaptor = new DBAdaptor(getBaseContext());
		adaptor.open();
		results = SqlTools.fetchCompletedAlarmEntries(adaptor);
		for (int i = 0; i < results.size(); i++) {
			adapter.add(results.get(i));
		}
		adaptor.close();

		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(adapter);
		lv.invalidateViews();

		if (results.size() < 1) {

		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 1 and 2 here are the ids that onContextItemSelected switches on.
		if (v.getId() == R.id.list) {
			menu.setHeaderTitle(getResources().getString(R.string.menu_list_header));
			menu.add(0, 1, 0, getResources().getString(R.string.edit));
			menu.add(0, 2, 0, getResources().getString(R.string.delete));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		AdapterView.AdapterContextMenuInfo informationAboutTheSelectedListItem;
		informationAboutTheSelectedListItem =
				(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		ListView lv = (ListView) findViewById(R.id.list);
		// Takes the entry from the adapter at the long-pressed position rather than from results.
		AlarmEntry selected =
				(AlarmEntry) lv.getAdapter().getItem(informationAboutTheSelectedListItem.position);

		Log.d(TAG, "selectedMenuRowId=" + informationAboutTheSelectedListItem.position + " s=" +
		           selected.getId());

		switch (item.getItemId()) {
		case 1: {
			playClickSound();
			Intent i = new Intent(getBaseContext(), AddSleepEntry.class);
			i.putExtra("EDIT", true);
			i.putExtra("ID", selected.getId());
			startActivity(i);
			break;

		}
		case 2: {
			SoundManager.getInstance().playSound("paper");

			DBAdaptor adaptor = new DBAdaptor(getBaseContext());
			adaptor.open();
			// Loads the entry again from the database so that its duration and time window are
			// current.
			AlarmEntry e = SqlTools.fetchAlarmEntry(adaptor, selected.getId());

			if (Features.isLite()) {
				// the lite version may only delete entries up to ten minutes long
				if (e.getDurationInSeconds() > 10 * 60) {
					adaptor.close();
					Toast.makeText(getBaseContext(), getString(R.string.pro_version_feature),
					               Toast.LENGTH_SHORT).show();
					// Leaves the switch with the entry kept and result still true, so the menu
					// event counts as handled.
					break;
				} else {
					// Movement data is removed by the entry's start and end timestamps before the
					// entry row itself is removed.
					SqlTools.deleteMovementData(adaptor, e.getStartTimestamp(), e.getEndTimestamp());
					SqlTools.deleteAlarmEntry(adaptor, selected.getId());
					adaptor.close();
					displayStatistics();
				}
			} else {
				SqlTools.deleteMovementData(adaptor, e.getStartTimestamp(), e.getEndTimestamp());
				SqlTools.deleteAlarmEntry(adaptor, selected.getId());
				adaptor.close();
				displayStatistics();
			}
			break;

		}
		default: {
			result = super.onContextItemSelected(item);
			break;
		}
		}
		return result;
	}

	/**
	 * Holds the views of one row so that reused rows skip repeated findViewById lookups.
	 */
	private class ListHolder {

		private ImageView img1;
		private TextView col1;
		private TextView col2;
		private ImageView blackMoon;
		private TextView fullMoon;

		ListHolder(View row) {

			img1 = (ImageView) row.findViewById(R.id.image1);
			col1 = (TextView) row.findViewById(R.id.column1);
			col2 = (TextView) row.findViewById(R.id.column2);
			blackMoon = (ImageView) row.findViewById(R.id.black_moon_image);
			fullMoon = (TextView) row.findViewById(R.id.full_moon);
		}

		void populateFrom(AlarmEntry element, int position) {

			DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(
					getApplicationContext());

			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(element.getStartTimestamp());
			// Moving back two hours labels a night that starts shortly after midnight with the
			// previous evening's date; for example, 01:30 on the 5th becomes 23:30 on the 4th.
			c.add(Calendar.HOUR_OF_DAY, -2);

			col1.setText(dateFormat.format(c.getTime()));
			long duration = element.getEndTimestamp() - element.getStartTimestamp();

			// The duration is treated as a time since the epoch and formatted in GMT, so hours and
			// minutes read directly; 26,700,000 ms shows "07 : 25". A duration of 24 hours or more
			// wraps, because HH is the hour of the day.
			c.setTimeInMillis(duration);

			SimpleDateFormat durationFormat = new SimpleDateFormat("HH' : 'mm");
			durationFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));

			col2.setText(durationFormat.format(c.getTime()));

			// A rating n loads the drawable named "sheep_n". INVISIBLE rather than GONE keeps the
			// column width for unrated nights.
			if (element.getRating() > -1) {
				int identifier = getResources().getIdentifier(
						"sheep_" + element.getRating(), "drawable",
						getPackageName());
				img1.setImageDrawable(getResources().getDrawable(identifier));
				img1.setVisibility(View.VISIBLE);
			} else {
				img1.setVisibility(View.INVISIBLE);
			}

			// The moon is computed for local midnight of the start day, so every entry starting on
			// the same day shows the same phase.
			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTimeInMillis(element.getStartTimestamp());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Log.d(TAG, "calendar now is " + calendar.getTime().toString());
			double percent = MoonPhaseFinder.getMoonVisiblePercent(calendar);
			double angle = MoonPhaseFinder.getMoonAngle(calendar);
			
			// The black overlay is shifted by up to 46 pixels, scaled by the visible fraction, and
			// the direction is mirrored between hemispheres; for example, north, fraction 0.5 and
			// angle 90 give scrollTo(23, 0).
			if (isSouthernHemisphere)
			{
				if (angle > 180.0)
				{
					blackMoon.scrollTo((int) (46.0*percent), 0);
				}
				else
				{
					blackMoon.scrollTo(-(int) (46.0*percent), 0);
				}	
			}
			else
			{
				if (angle > 180.0)
				{
					blackMoon.scrollTo(-(int) (46.0*percent), 0);
				}
				else
				{
					blackMoon.scrollTo((int) (46.0*percent), 0);
				}
			}
						
			// The label appears only when the fraction rounds to 1.00 and the angle is at least
			// 175.
			if (NumberTools.round(percent, 2) == 1.0 && angle >= 175.0) {
				fullMoon.setVisibility(View.VISIBLE);
			} else {
				fullMoon.setVisibility(View.INVISIBLE);
			}
			
			Log.d(TAG, "percent=" + NumberTools.round(percent, 2) + "angle=" + angle + " moon=" + calendar.getTime().toString() + " offset=" + (int) (56.0*percent) + " percent=" + percent + " offset=" + (int) (60.0*percent));
		}
	}

	private class CustomListAdapter extends ArrayAdapter<AlarmEntry> {

		/**
		 * Kept alongside the ArrayAdapter's own list by add; getView reads rows from this list.
		 */
		private List<AlarmEntry> model = new ArrayList<AlarmEntry>();

		CustomListAdapter(Context context) {
			super(context, R.layout.statistics_nights_overview_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ListHolder holder = null;

			// A recycled row already carries its holder in its tag, so only new rows are inflated.
			if (row == null) {
				LayoutInflater inflater = getLayoutInflater();
				row =
						inflater.inflate(R.layout.statistics_nights_overview_list, parent, false);

				holder = new ListHolder(row);
				row.setTag(holder);
			} else {
				holder = (ListHolder) row.getTag();

			}

			holder.populateFrom(model.get(position), position);
			return row;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void add(AlarmEntry object) {
			model.add(object);

			Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
			calendar.setTimeInMillis(object.getStartTimestamp());
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);

			double percent = MoonPhaseFinder.getMoonVisiblePercent(calendar);
			moonPosition.add(percent);

			// Calling the superclass keeps its count in step with model, which getView indexes.
			super.add(object);
		}
	}
}
