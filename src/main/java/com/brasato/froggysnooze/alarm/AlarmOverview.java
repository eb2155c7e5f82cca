/*
 * Shows the saved alarms as a list where each row has the alarm time, highlighted weekdays and an
 * enable checkbox. Each resume calls displayAlarms, which reloads every alarm through SqlTools
 * into a new CustomListAdapter. The adapter, results and itemChecked are filled in the same order,
 * so a row position finds the same alarm and checkbox state in each of them. Tapping a row or
 * choosing edit opens AlarmSettingsOverview with the alarm id, and delete removes the row from the
 * database and reloads. Toggling a checkbox saves the enabled state and broadcasts a widget
 * update.
 */
package com.brasato.froggysnooze.alarm;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telmero.media.SoundManager;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AlarmOverview extends BaseActivity {
    private final static String TAG = "ALARM_OVERVIEW";

    /**
     * only used to create a sample entry the first time the list is shown
     *
     * @see #displayAlarms()
     */
    private boolean firstEntry = true;
    /**
     * this stores whether or not a row has been checked whenever an alarm is toggled
     */
    private ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

    /**
     * this stores the results from the database, so we can reference it later and pull data
     */
    private List<AlarmSetting> results = new ArrayList<AlarmSetting>();

    /**
     * The layout must be set before init, because init looks up views by id; the list itself is
     * filled later, in onResume, which runs after onCreate.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_alarm_overview);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume picks up alarms added in AddAlarm2 or changed in
        // AlarmSettingsOverview once the user comes back to this screen.
        displayAlarms();
    }

    /**
     * Wires the listeners that only need setting once; registering the list for a context menu is
     * what makes a long press on a row reach onCreateContextMenu.
     */
    private void init() {
        initActionBar(false, true);

        Log.d(TAG, "0 is landscape ori=" + getResources().getConfiguration().orientation);

        //if the phone is in landscape mode (or the orientation is undefined)... hide the title so there's more room on the screen
        if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && getResources().getConfiguration().orientation != Configuration.ORIENTATION_UNDEFINED) {
            findViewById(R.id.title).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.title).setVisibility(View.GONE);
        }
        registerForContextMenu(findViewById(R.id.list));

        Button newEntry = (Button) findViewById(R.id.add_new_entry);
        newEntry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), AddAlarm2.class);
                startActivity(intent);
            }
        });

        ListView listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Position indexes results, which displayAlarms fills in the same order as the
            // adapter, so the tapped row gives the database id sent as the "ID" extra; positionId
            // is just the position again, see getItemId.
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long positionId) {
                playClickSound();
                Log.d(TAG, "entry selected=" + results.get(position).getId());
                Intent intent = new Intent(getBaseContext(), AlarmSettingsOverview.class);
                intent.putExtra("EDIT", true);
                intent.putExtra("ID", results.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * gets all the entries from the DB and adds them on the screen
     */
    private void displayAlarms() {
        // A new adapter is built on each call, so clearing it does nothing; clearing itemChecked
        // is what matters, because adapter.add appends to it and its indexes must start again at 0
        // to match row positions.
        CustomListAdapter adapter = new CustomListAdapter(getBaseContext());
        adapter.clear();
        itemChecked.clear();
        results.clear();

        //add all entries to the list
        DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
        dbAdaptor.open();

        //go cycle through all the entires and display them
        results = SqlTools.fetchAlarmSettings(dbAdaptor);
        for (int i = 0; i < results.size(); i++) {
            AlarmSetting alarm = results.get(i);
            // Each alarm takes the phone's current 12/24 hour setting, and adapter.add also
            // appends its enabled flag to itemChecked at the same index.
            alarm.setIs24HourFormat(android.text.format.DateFormat.is24HourFormat(getBaseContext()));
            adapter.add(alarm);
        }
        dbAdaptor.close();

        /**
         * only add a dummy entry if there are no entries AND this is the first time the list is shown
         */
        if (adapter.getCount() < 1 && firstEntry) {
            // then add a sample entry
            Log.d(TAG, "adding dummy entries");

            // The sample uses the current hour and minute, starts disabled and is set for Monday
            // to Friday, so enabling it later passes the weekday check in populateFrom.
            Calendar now = Calendar.getInstance();
            AlarmSetting sample = new AlarmSetting();
            sample.setEnabled(false);
            sample.setHour(now.get(Calendar.HOUR_OF_DAY));
            sample.setIs24HourFormat(true);
            sample.setMinute(now.get(Calendar.MINUTE));
            sample.setTimeLong(now.getTimeInMillis());
            sample.setMonday(true);
            sample.setTuesday(true);
            sample.setWednesday(true);
            sample.setThursday(true);
            sample.setFriday(true);

            //insert the record and get the id back.. then we set the id and modify it
            dbAdaptor.open();
            // The id returned by the insert is stored so that edit and delete on this row target
            // the new database record.
            sample.setId(SqlTools.insertAlarmSetting(dbAdaptor, sample));
            dbAdaptor.close();

            // Added to both results and the adapter so that position 0 points to the sample in
            // each.
            results.add(sample);
            adapter.add(sample);
        }
        // Cleared after the first call even when alarms were found, so deleting every alarm later
        // in this activity instance never brings the sample back.
        firstEntry = false;

        final ListView listView = (ListView) findViewById(R.id.list);

        // Setting the adapter replaces the one from the previous call; the notify and invalidate
        // calls force every visible row through getView again.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.invalidateViews();
    }

    private void displayFroggy() {
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the list was registered; item ids 1 and 2 match the edit and delete cases in
        // onContextItemSelected.
        if (v.getId() == R.id.list) {
            menu.setHeaderTitle(getResources().getString(R.string.menu_list_header));
            menu.add(Menu.NONE, 1, Menu.NONE, getResources().getString(R.string.edit));
            menu.add(Menu.NONE, 2, Menu.NONE, getResources().getString(R.string.delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean ret;
        // For a list context menu the info carries the adapter position of the long-pressed row,
        // which is used to read that row's alarm from the adapter.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        //get the current listview so that we can delete the row.
        final ListView listView = (ListView) findViewById(R.id.list);
        //get row id
        int selectedMenuRowId = info.position;

        //pull values from the view as well as get child views
        AlarmSetting alarm = (AlarmSetting) listView.getAdapter().getItem(selectedMenuRowId);

        Log.d(TAG, "selectedMenuRowId=" + selectedMenuRowId + " s=" + alarm.getId());

        switch (item.getItemId()) {
            //edit the alarm
            case 1:
                Intent intent = new Intent(getBaseContext(), AlarmSettingsOverview.class);
                intent.putExtra("EDIT", true);
                intent.putExtra("ID", alarm.getId());
                startActivity(intent);

                //play the click sound
                playClickSound();

                ret = true;
                break;
            // After the database delete, displayAlarms rebuilds the adapter, results and
            // itemChecked from the database; firstEntry is already false by then, so no sample is
            // added even if the list is now empty.
            case 2:
                //play a crumpling paper sound effect
                SoundManager.getInstance().playSound("paper");

                //delete the entry from the database
                DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
                dbAdaptor.open();
                SqlTools.deleteAlarmSetting(dbAdaptor, alarm.getId());
                dbAdaptor.close();

                //reload from DB
                displayAlarms();
                trackEvent("ALARM", "DELETE", 1);
                ret = true;
                break;
            default:
                // Any other item id is left to the superclass, whose result is returned unchanged.
                ret = super.onContextItemSelected(item);

        }
        return ret;
    }

    /**
     * Holds the child views of one row so a recycled row does not search its views again; getView
     * stores it as the row's tag.
     */
    private class ListHolder {
        private TextView col1;
        private CheckBox checkBox;
        private TextView mon, tue, wed, thur, fri, sat, sun; //week days

        ListHolder(View row) {
            col1 = (TextView) row.findViewById(R.id.column1);
            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
            mon = (TextView) row.findViewById(R.id.monday);
            tue = (TextView) row.findViewById(R.id.tuesday);
            wed = (TextView) row.findViewById(R.id.wednesday);
            thur = (TextView) row.findViewById(R.id.thursday);
            fri = (TextView) row.findViewById(R.id.friday);
            sat = (TextView) row.findViewById(R.id.saturday);
            sun = (TextView) row.findViewById(R.id.sunday);

            checkBox = (CheckBox) row.findViewById(R.id.checkbox1);
        }

        /**
         * Both branches of each weekday test set the color and the typeface, because a recycled
         * row still carries the styling of whatever alarm it showed before.
         */
        void populateFrom(final AlarmSetting alarm, final int position) {
            //use the 24 or 12 hour setting based on the phone's...
            if (android.text.format.DateFormat.is24HourFormat(getBaseContext())) {
                col1.setText(alarm.getHourString() + ":" + alarm.getMinuteString());
            } else {
                if (alarm.isAm()) {
                    col1.setText(alarm.getHourString() + ":" + alarm.getMinuteString() + " AM");
                } else {
                    col1.setText(alarm.getHourString() + ":" + alarm.getMinuteString() + " PM");
                }
            }

            //set the colors of the weekdays
            if (alarm.isMonday()) {
                mon.setTextColor(getResources().getColor(R.color.brightText));
                mon.setTypeface(null, Typeface.BOLD);
            } else {
                mon.setTextColor(getResources().getColor(R.color.grey));
                mon.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isTuesday()) {
                tue.setTextColor(getResources().getColor(R.color.brightText));
                tue.setTypeface(null, Typeface.BOLD);
            } else {
                tue.setTextColor(getResources().getColor(R.color.grey));
                tue.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isWednesday()) {
                wed.setTextColor(getResources().getColor(R.color.brightText));
                wed.setTypeface(null, Typeface.BOLD);
            } else {
                wed.setTextColor(getResources().getColor(R.color.grey));
                wed.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isThursday()) {
                thur.setTextColor(getResources().getColor(R.color.brightText));
                thur.setTypeface(null, Typeface.BOLD);
            } else {
                thur.setTextColor(getResources().getColor(R.color.grey));
                thur.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isFriday()) {
                fri.setTextColor(getResources().getColor(R.color.brightText));
                fri.setTypeface(null, Typeface.BOLD);
            } else {
                fri.setTextColor(getResources().getColor(R.color.grey));
                fri.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isSaturday()) {
                sat.setTextColor(getResources().getColor(R.color.brightText));
                sat.setTypeface(null, Typeface.BOLD);
            } else {
                sat.setTextColor(getResources().getColor(R.color.grey));
                sat.setTypeface(null, Typeface.NORMAL);
            }
            if (alarm.isSunday()) {
                sun.setTextColor(getResources().getColor(R.color.brightText));
                sun.setTypeface(null, Typeface.BOLD);
            } else {
                sun.setTextColor(getResources().getColor(R.color.grey));
                sun.setTypeface(null, Typeface.NORMAL);
            }

            //detach the listener of a recycled row so setting the state doesn't toggle the previous alarm
            checkBox.setOnCheckedChangeListener(null);
            // The checked state comes from itemChecked at this position rather than from the
            // alarm, so a toggle made on screen survives when rows are redrawn during scrolling.
            checkBox.setChecked(itemChecked.get(position));
            Log.d(TAG, "pos=" + position + " checked=" + itemChecked.get(position));

            /**
             * whenever the user checks/unchecks a box... store that value so the UI will remember it during updates
             */
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    playClickSound();
                    // The flag is stored before the weekday check; when no weekday is set,
                    // setChecked(false) calls this listener again with false, which stores false,
                    // finds the box already unchecked and stops, leaving the database untouched.
                    itemChecked.set(position, isChecked);
                    //if no weekday is selected, the alarm can't be enabled
                    if (!alarm.isMonday() && !alarm.isTuesday() &&
                            !alarm.isWednesday() && !alarm.isThursday() &&
                            !alarm.isFriday() && !alarm.isSaturday() && !alarm.isSunday()) {
                        buttonView.setChecked(false);
                    } else {
                        Log.d(TAG, "alarm checked is " + isChecked + " item=" + alarm.getId());
                        DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
                        dbAdaptor.open();
                        // The database is written only when at least one weekday is set, and the
                        // widget update is then broadcast with the action from Constants.
                        SqlTools.toggleEnableAlarmSetting(dbAdaptor, isChecked, alarm.getId());
                        dbAdaptor.close();
                        //update the home screen/app widget
                        Intent intent = new Intent(com.brasato.froggysnooze.Constants.APPWIDGET_UPDATE);
                        getBaseContext().sendBroadcast(intent);
                    }
                }
            });
        }
    }

    /**
     * Keeps its own model list next to ArrayAdapter's storage; add appends to model, itemChecked
     * and the base adapter together, and getView reads from model, so all of them must stay the
     * same length.
     */
    private class CustomListAdapter extends ArrayAdapter<AlarmSetting> {
        private List<AlarmSetting> model = new ArrayList<AlarmSetting>();

        CustomListAdapter(Context context) {
            // The layout given to the base adapter is the row layout that getView also inflates by
            // hand.
            super(context, R.layout.main_alarm_overview_list);
            model.clear();
            for (int i = 0; i < model.size(); i++) {
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ListHolder holder;

            // A null convertView means a new row, which gets a holder as its tag; a recycled row
            // reuses the holder already attached to it.
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.main_alarm_overview_list, parent, false);

                holder = new ListHolder(row);
                row.setTag(holder);
            } else {
                holder = (ListHolder) row.getTag();
            }
            holder.populateFrom(model.get(position), position);
            return (row);
        }

        /**
         * Returning the position means the id passed to item clicks is only the row index; the
         * database id is read from results instead.
         */
        public long getItemId(int position) {
            return position;
        }

        public void add(AlarmSetting object) {
            model.add(object);
            // The enabled flag goes in at the same index as the alarm just added to model, which
            // is the position populateFrom later reads it from.
            itemChecked.add(object.isEnabled());
            super.add(object);
        }
    }

}
