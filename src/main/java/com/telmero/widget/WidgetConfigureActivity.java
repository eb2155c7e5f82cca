/*
 * Base activity for configuring one home screen widget instance. onCreate reads the widget id from
 * the launching intent and closes at once when none is given. A subclass then sets the layout,
 * saves settings through the pref helpers, whose keys all end with the widget id, and calls
 * finishConfiguration to push the layout and return the id. The static helpers keep a
 * colon-separated list of widget ids in the same preference file: fetchWidgetIds parses it,
 * recordWidgetId appends to it and removeWidgetId edits it.
 */
package com.telmero.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WidgetConfigureActivity extends Activity {

    /**
     * Stays invalid unless the intent supplies EXTRA_APPWIDGET_ID; every pref key and the final
     * result use this id.
     */
    protected int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Defaults to 0, so setWidgetLayoutId must be called before finishConfiguration builds the
     * RemoteViews.
     */
    protected int widgetLayoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cancellation is set first, so any exit other than finishConfiguration reports cancelled
        // and the host does not add the widget.
        setResult(RESULT_CANCELED);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid id there is nothing to configure, so the activity closes with the
        // cancelled result.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }

    protected void setWidgetLayoutId(int layoutId) {
        this.widgetLayoutId = layoutId;
    }

    protected void finishConfiguration() {
        // go back to launcher with widget id info
        AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(getBaseContext());
        RemoteViews views = new RemoteViews(getBaseContext().getPackageName(), widgetLayoutId);
        // The pushed views carry only the layout, with no values set on them.
        appWidgetManager.updateAppWidget(mAppWidgetId, views);
        Intent resultValue = new Intent();

        // Set the results from the configuration Activity into aIntent
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK with the same id tells the host that configuration succeeded.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back closes the screen while the result is still the RESULT_CANCELED set in onCreate;
        // other keys get the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // since we "finish" this activity we'll
            // return the appwidget id as being cancelled
            finish();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);

        return result;
    }

    protected void saveStringPref(String prefName, String prefValue) {
        SharedPreferences.Editor prefs = getBaseContext().getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE).edit();
        // The key is the name with the widget id appended, e.g. "label" for widget 42 becomes
        // "label42", so each widget keeps its own values.
        prefs.putString(prefName + mAppWidgetId, prefValue);
        prefs.commit();
    }

    protected String loadStringPref(String pref) {
        SharedPreferences prefs = getBaseContext().getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE);
        // Returns null when nothing has been saved for this widget.
        return prefs.getString(pref + mAppWidgetId, null);
    }

    protected void saveLongPref(String prefName, Long prefValue) {
        SharedPreferences.Editor prefs = getBaseContext().getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE).edit();
        // prefValue is unboxed here, so a null value throws NullPointerException.
        prefs.putLong(prefName + mAppWidgetId, prefValue);
        prefs.commit();
    }

    protected void saveIntPref(String prefName, Integer prefValue) {
        SharedPreferences.Editor prefs = getBaseContext().getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE).edit();
        // Same unboxing rule applies to the Integer value.
        prefs.putInt(prefName + mAppWidgetId, prefValue);
        prefs.commit();
    }

    protected Long loadLongPref(String pref) {
        SharedPreferences prefs = getBaseContext().getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE);
        // Returns 0 when nothing is saved, so a stored 0 cannot be told apart from a missing
        // entry.
        return prefs.getLong(pref + mAppWidgetId, 0L);
    }

    public static List<Integer> fetchWidgetIds(Context context) {
        List<Integer> widgetIds = new ArrayList<Integer>();
        SharedPreferences prefs = context.getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE);
        String idValues = prefs.getString("lib_widget_id_preferences", "");
        // A stored list looks like "12:40:"; StringTokenizer drops the empty piece after the last
        // colon, giving [12, 40]. An empty string gives an empty list, and a non-numeric token
        // throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(idValues, ":");
        while (st.hasMoreTokens()) {
            String val = st.nextToken();
            if (val.length() > 0) {
                int id = Integer.parseInt(val);
                widgetIds.add(id);
            }
        }
        return widgetIds;

    }

    public static void recordWidgetId(int widgetId, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE);
        String ids = prefs.getString("lib_widget_id_preferences", "");
        // Appends without checking for duplicates, so an id recorded twice is returned twice by
        // fetchWidgetIds.
        ids += widgetId + ":";
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lib_widget_id_preferences", ids);
        edit.commit();
    }

    public static void removeWidgetId(int widgetId, Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("lib_widget_preferences", Context.MODE_PRIVATE);
        // The leading colon puts colons on both sides of every entry, so id 4 cannot match inside
        // 40. For stored "12:40:" and id 40, ":12:40:" becomes ":12:" and substring(1) saves
        // "12:".
        String ids = ":" + prefs.getString("lib_widget_id_preferences", "");
        // Nothing is written when the id is not in the list.
        if (ids.contains(":" + widgetId + ":")) {
            ids = ids.replace(":" + widgetId + ":", ":");
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("lib_widget_id_preferences", ids.substring(1));
            edit.commit();
        }
    }
}
