/*
 * Checks the medium home-screen widget through Robolectric's widget shadow. One widget instance is
 * placed before each test. An enabled alarm can be written to the database and announced with the
 * app's widget-update broadcast, after which the views are fetched again once the main looper has
 * run. With no alarm in the next 24 hours, the sleep panel shows wake-up times for going to sleep
 * now; with one, the alarm panel shows bedtimes for it. Tapping either panel must open BootStrap
 * with SHOW_SPLASH false.
 */
package com.brasato.froggysnooze.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.Constants;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmSetting;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediumWidgetTest.WidgetHost.class)
public class MediumWidgetTest {

	/** The widget service's update by provider, left out of Robolectric's shadow: every placed instance gets the views. */
	@Implements(AppWidgetManager.class)
	public static class WidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// Looks up every instance id placed for the provider and passes them to the per-id
			// overload, so an update sent by ComponentName reaches the widget created in
			// placeWidget.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAppWidgetManager widgets;
	/**
	 * Id of the single instance placed in placeWidget; its views are looked up by it.
	 */
	private int id;
	/**
	 * Reassigned after each update, because with recreation on, the old view tree no longer
	 * reflects what the widget shows.
	 */
	private View widget;

	@Before
	public void placeWidget() {
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// a launcher that builds the views anew from each update, as the home screen shows them
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		// createWidget runs the provider's update for the new instance, so views read straight
		// away already show the no-alarm state.
		id = widgets.createWidget(MediumWidget.class, R.layout.medium_widget);
		widget = widgets.getViewFor(id);
	}

	/** Enables an alarm the given hours from now and tells the widget, as the alarm screens do. */
	private Calendar alarmIn(int hours) {
		Calendar at = Calendar.getInstance();
		at.add(Calendar.HOUR_OF_DAY, hours);
		AlarmSetting alarm = new AlarmSetting();
		// Only hour and minute are stored, so the alarm falls at the start of that minute.
		alarm.setHour(at.get(Calendar.HOUR_OF_DAY));
		alarm.setMinute(at.get(Calendar.MINUTE));
		alarm.setEnabled(true);
		// Adding hours can cross midnight, so the weekday flag comes from the shifted calendar,
		// not from today.
		switch (at.get(Calendar.DAY_OF_WEEK)) {
		case Calendar.MONDAY: alarm.setMonday(true); break;
		case Calendar.TUESDAY: alarm.setTuesday(true); break;
		case Calendar.WEDNESDAY: alarm.setWednesday(true); break;
		case Calendar.THURSDAY: alarm.setThursday(true); break;
		case Calendar.FRIDAY: alarm.setFriday(true); break;
		case Calendar.SATURDAY: alarm.setSaturday(true); break;
		// default covers Sunday, the only day left after the six cases.
		default: alarm.setSunday(true);
		}
		// The row is inserted and the connection closed before the broadcast, so the widget reads
		// the stored alarm.
		DBAdaptor db = new DBAdaptor(app);
		db.open();
		SqlTools.insertAlarmSetting(db, alarm);
		db.close();
		app.sendBroadcast(new Intent(Constants.APPWIDGET_UPDATE));
		// The broadcast is delivered on the main looper. Idling it runs the receiver and the
		// widget update before the views are read again.
		shadowOf(Looper.getMainLooper()).idle();
		widget = widgets.getViewFor(id);
		return at;
	}

	private String text(int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the panel and takes the activity it started from the application shadow. SHOW_SPLASH
	 * is read with default true, so the check fails if the extra is missing.
	 */
	private void assertTapOpensTheAppWithoutSplash(int panel) {
		widget.findViewById(panel).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(BootStrap.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("SHOW_SPLASH", true));
	}

	@Test
	public void withoutAnAlarmShowsWhenToWakeUpSleepingNow() {
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_sleep).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widget_alarm).getVisibility());
		assertEquals(app.getString(R.string.now), text(R.id.sleepTime));
		assertEquals(app.getString(R.string.wake_up_time), text(R.id.sleep_sleeptime));
		assertEquals(app.getString(R.string.ideal_sleep_time_hours, "8.0"), text(R.id.sleepIdealTime));
		assertFalse(text(R.id.sleep_cycle1_text).isEmpty());
		assertTapOpensTheAppWithoutSplash(R.id.widget_sleep);

		// an alarm two days on is still "sleep now"
		alarmIn(50);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_sleep).getVisibility());
	}

	@Test
	public void alarmWithin24HoursShowsBedtimesAndTheTapSurvivesTheAppsUpdate() {
		Calendar at = alarmIn(9);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_alarm).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.widget_sleep).getVisibility());
		// Seconds are cleared before formatting. The widget text is the hour and minute in 12-hour
		// form, with the AM/PM marker on a second line.
		at.set(Calendar.SECOND, 0);
		assertEquals(new SimpleDateFormat("hh:mm\na").format(at.getTime()), text(R.id.alarmTime));
		assertEquals(app.getString(R.string.sleep_goto_bed), text(R.id.sleeptime));
		assertTrue(text(R.id.cycle1_amount).endsWith(app.getString(R.string.cycle)));
		assertFalse(text(R.id.cycle3_text).isEmpty());
		assertEquals(app.getString(R.string.ideal_sleep_time_hours, "8.0"), text(R.id.idealTime));
		assertTapOpensTheAppWithoutSplash(R.id.widget_alarm);
	}
}
