/*
 * Home-screen widget that shows either alarm-based bedtime suggestions or wake-up times for the
 * sleep-now case. Each entry point (enable, the app's custom update broadcast and system updates)
 * builds a fresh RemoteViews, fills it with setContent, attaches the tap intent with clickWidget
 * and pushes it to the widget manager. setContent reads the next alarm from the database; when
 * that alarm falls within 24 hours, setTimeGoBed shows the alarm panel, and otherwise setTimeGetUp
 * shows the sleep panel. Exactly one of the two panels is visible after each update.
 */
package com.brasato.froggysnooze.widget;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RemoteViews;

import com.telmero.tools.DateTools;
import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.sleepcalculator.SleepCalculatorHelper;
import com.brasato.froggysnooze.utils.AlarmTools;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

public class MediumWidget extends AppWidgetProvider {
    private static String TAG = "MEDIUM_WIDGET";

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d(TAG, "onEnabled");
        // Updating by ComponentName applies the same views to every placed instance of this
        // provider.
        ComponentName thisAppWidget = new ComponentName(
                context.getPackageName(), getClass().getName());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.medium_widget);

        setContent(context, views);
        clickWidget(context, views);

        appWidgetManager.updateAppWidget(thisAppWidget, views);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive package=" + context.getPackageName() + " intend=" + intent.getAction());
        // Custom broadcast: rebuilds text, visibility and the tap intent and pushes them to each
        // placed instance by id.
        if (Constants.APPWIDGET_UPDATE.equals(intent.getAction())) {
            ComponentName thisAppWidget = new ComponentName(
                    context.getPackageName(), getClass().getName());
            AppWidgetManager appWidgetManager = AppWidgetManager
                    .getInstance(context);
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.medium_widget);
            setContent(context, views);
            clickWidget(context, views);

            final int[] ids = appWidgetManager.getAppWidgetIds(thisAppWidget);
            for (int appWidgetId : ids) {
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
        // The superclass call runs after the custom branch, so standard widget broadcasts still
        // reach onEnabled, onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        // All instances are updated through the component name, so appWidgetIds is used only by
        // the superclass call.
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.medium_widget);

        setContent(context, views);
        clickWidget(context, views);

        // Update
        appWidgetManager.updateAppWidget(thisAppWidget, views);

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    private void clickWidget(Context context, RemoteViews remoteViews) {

        // Both panels open BootStrap with SHOW_SPLASH set to false.
        Intent launchIntent = new Intent(context, BootStrap.class);
        launchIntent.putExtra("SHOW_SPLASH", false);
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated updates reuse one PendingIntent
        // and refresh its extras instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        remoteViews.setOnClickPendingIntent(R.id.widget_alarm, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.widget_sleep, pendingIntent);
    }

    private void setContent(Context context, RemoteViews remoteViews) {
        // The database is opened only long enough to read the next alarm setting, and it is closed
        // before any view work.
        DBAdaptor dbAdaptor = new DBAdaptor(context);
        dbAdaptor.open();
        AlarmSetting alarmSetting = SqlTools.fetchNextAlarm(dbAdaptor);
        dbAdaptor.close();

        DateFormat df;
        // Follows the device's 12/24-hour setting; in 24-hour mode, 19:30 shows as "19:30".
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            df = new SimpleDateFormat("HH:mm");
        } else {
            // hh gives hour 01-12 and the AM/PM marker goes on a second line, e.g. 19:30 shows as
            // "07:30\nPM" and noon as "12:00\nPM".
            df = new SimpleDateFormat("hh:mm\na");
        }
        // With no alarm, or with one more than 24 hours away, the widget falls back to the sleep
        // panel and sets sleepTime to the "now" text.
        if (alarmSetting.hasAlarm()) {
            long alarmTime = AlarmTools.fetchNextAlarmTime(alarmSetting);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(alarmTime);
            boolean valid24hours = DateTools.isWithin24Hours(cal);

            if (valid24hours) {
                final String time = df.format(alarmTime);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(alarmTime);
                Log.d(TAG, "alarm is set for time " + calendar.getTime().toString());
                // The bedtime list is computed from the alarm time, while alarmTime receives the
                // formatted clock string.
                setTimeGoBed(context, calendar, remoteViews);
                remoteViews.setTextViewText(R.id.alarmTime, time);

            } else {
                setTimeGetUp(context, remoteViews);
                remoteViews.setTextViewText(R.id.sleepTime, context.getString(R.string.now));
            }
        } else {
            Log.d(TAG, "display is time to get out of bed when sleeping NOW");
            setTimeGetUp(context, remoteViews);
            remoteViews.setTextViewText(R.id.sleepTime, context.getString(R.string.now));
        }
    }

    private void setTimeGoBed(Context context, Calendar alarmTime, RemoteViews views) {
        Log.d(TAG, "setTimeGoBed");
        SharedPreferences appPrefs = context.getSharedPreferences("froggysnooze_preference", Activity.MODE_PRIVATE);
        // Ideal sleep hours come from shared preferences with a default of 8.0; String.valueOf
        // renders the value as "8.0", or for example "7.5", inside the ideal_sleep_time_hours
        // format.
        float prefIdealTime = appPrefs.getFloat("pref_sleeptracking_ideal_time", 8.0f);

        long maxCycle = SleepCalculatorHelper.getMaxCycle(context);
        Log.d(TAG, "max cycle: " + maxCycle);
        // getCycleMap, called with the alarm time and true, supplies the strings shown here under
        // the keys cycle4 to cycle6.
        Map<String, String> map = SleepCalculatorHelper.getCycleMap(context, alarmTime, true);
        final String cycle6 = map.get("cycle6");
        final String cycle5 = map.get("cycle5");
        final String cycle4 = map.get("cycle4");
        // Slot 1 gets the cycle4 entry and is labelled with maxCycle, slot 2 gets cycle5 with
        // maxCycle - 1, and slot 3 gets cycle6 with maxCycle - 2; for example, a maxCycle of 6
        // gives the labels 6, 5 and 4.
        views.setTextViewText(R.id.cycle1_text, cycle4);
        views.setTextViewText(R.id.cycle2_text, cycle5);
        views.setTextViewText(R.id.cycle3_text, cycle6);
        views.setTextViewText(R.id.cycle1_amount, String.valueOf(maxCycle) + " " + context.getString(R.string.cycle));
        views.setTextViewText(R.id.cycle2_amount, String.valueOf(maxCycle - 1) + " " + context.getString(R.string.cycle));
        views.setTextViewText(R.id.cycle3_amount, String.valueOf(maxCycle - 2) + " " + context.getString(R.string.cycle));

        final String idealText = String.format(context.getString(R.string.ideal_sleep_time_hours), String.valueOf(prefIdealTime));
        views.setTextViewText(R.id.idealTime, idealText);
        views.setTextViewText(R.id.sleeptime, context.getString(R.string.sleep_goto_bed));

        // Hiding the sleep panel and showing the alarm panel keeps exactly one panel visible;
        // setTimeGetUp does the reverse.
        views.setViewVisibility(R.id.widget_sleep, ViewGroup.GONE);
        views.setViewVisibility(R.id.widget_alarm, ViewGroup.VISIBLE);
    }

    private void setTimeGetUp(Context context, RemoteViews views) {

        SharedPreferences appPrefs = context.getSharedPreferences("froggysnooze_preference", Activity.MODE_PRIVATE);
        float prefIdealTime = appPrefs.getFloat("pref_sleeptracking_ideal_time", 8.0f);
        int maxCycle = SleepCalculatorHelper.getMaxCycle(context);
        // The no-argument getCycleMap supplies the strings for this panel under the same cycle4 to
        // cycle6 keys.
        Map<String, String> map = SleepCalculatorHelper.getCycleMap(context);
        final String cycle6 = map.get("cycle6");
        final String cycle5 = map.get("cycle5");
        final String cycle4 = map.get("cycle4");
        // The order here is reversed from setTimeGoBed: slot 1 shows cycle6 next to the maxCycle
        // label and slot 3 shows cycle4 next to maxCycle - 2, with the labels built by
        // getCycleDisplay.
        views.setTextViewText(R.id.sleep_cycle1_text, cycle6);
        views.setTextViewText(R.id.sleep_cycle2_text, cycle5);
        views.setTextViewText(R.id.sleep_cycle3_text, cycle4);
        views.setTextViewText(R.id.sleep_cycle1_amount, SleepCalculatorHelper.getCycleDisplay(maxCycle, context));
        views.setTextViewText(R.id.sleep_cycle2_amount, SleepCalculatorHelper.getCycleDisplay(maxCycle - 1, context));
        views.setTextViewText(R.id.sleep_cycle3_amount, SleepCalculatorHelper.getCycleDisplay(maxCycle - 2, context));
        final String idealText = String.format(context.getString(R.string.ideal_sleep_time_hours), String.valueOf(prefIdealTime));
        views.setTextViewText(R.id.sleepIdealTime, idealText);
        views.setTextViewText(R.id.sleep_sleeptime, context.getString(R.string.wake_up_time));

        // The sleep icon is made visible only here; the alarm panel path never changes its
        // visibility.
        views.setViewVisibility(R.id.sleepIcon, ViewGroup.VISIBLE);
        views.setViewVisibility(R.id.widget_sleep, ViewGroup.VISIBLE);
        views.setViewVisibility(R.id.widget_alarm, ViewGroup.GONE);

    }
}
