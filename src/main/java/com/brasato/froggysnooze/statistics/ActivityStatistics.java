package com.brasato.froggysnooze.statistics;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telmero.database.CategoryEntity;
import com.telmero.media.SoundManager;
import com.telmero.tools.CategoryManager;
import com.telmero.ui.ActionBar;
import com.telmero.ui.DateSlider.SliderContainer;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisLabelsItems;
import com.steema.teechart.axis.AxisTitle;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.GradientDirection;
import com.steema.teechart.languages.Language;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.legend.LegendSymbolPosition;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.Line;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Displays a chart of the activities done on each day of one month together
 * with the alarm ratings
 */
public class ActivityStatistics extends BaseActivity {
	private static final String TAG = "ACTIVITIES_STATS";

	private static final String CHART_START_COLOR = "#96EAFC";
	private static final String CHART_MIDDLE_COLOR = "#E7E8E8";
	private static final String CHART_END_COLOR = "#96EAFC";
	private static final String CHART_BACKGROUND_COLOR = "#494949";

	private final SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

	private Calendar calendarStartDate = Calendar.getInstance();
	private Calendar calendarEndDate;

	private TChart chart;
	/**
	 * False until onCreate has run once. init() resets the shown month only while this is false,
	 * so a configuration change keeps the month the user picked.
	 */
	private boolean isLoaded;
	/** The slider's latest date, the 16th of the month shown by the first init(). */
	private Calendar sliderMaxDate;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.statistics_activities);

		// Landscape shows the chart full screen.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		chart = new TChart(getBaseContext());
		Language.activate(Locale.getDefault().getLanguage());

		// Order matters here: init() sets the start and end dates that initCharts() uses for the
		// header and displayChartData() uses for its queries.
		init();
		initCharts();
		displayChartData();

		LinearLayout chartDetail = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
		chartDetail.addView(chart);
		// Set last so that the first init() call above still initialises the month.
		isLoaded = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is set again here, so a new chart is built and added to the fresh container
		// instead of reusing the old view.
		setContentView(R.layout.statistics_activities);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		init();

		chart = new TChart(getBaseContext());

		String header = df.format(calendarStartDate.getTime());
		chart.getHeader().setText(header);

		initCharts();
		displayChartData();

		LinearLayout chartDetail = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
		chartDetail.removeAllViews();
		chartDetail.addView(chart);
	}

	/**
	 * Initializes some basic components of the screen
	 */
	private void init() {

		// show action bar only in portrait mode
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// The action bar, and with it the share action, exists only in portrait.
			initActionBar(false, false);
			actionBar.setTitle(getString(R.string.statistics_activities));

			// enable share button only if external storage is available
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// Added only if storage is mounted at this moment. shareChart checks again because
				// the state can change later.
				actionBar.addAction(new ActionBar.Action() {

					@Override
					public void performAction(View view) {
						shareChart();
					}

					@Override
					public int getDrawable() {
						return R.drawable.ic_action_share;
					}
				}, 0);
			}
		}

		if (!isLoaded) {
			// First day of the current month at 00:00:00.000.
			calendarStartDate = Calendar.getInstance();
			calendarStartDate.set(Calendar.DAY_OF_MONTH, 1);
			calendarStartDate.set(Calendar.HOUR_OF_DAY, 0);
			calendarStartDate.set(Calendar.MINUTE, 0);
			calendarStartDate.set(Calendar.SECOND, 0);
			calendarStartDate.set(Calendar.MILLISECOND, 0);

			calendarEndDate = Calendar.getInstance();
			// One month after the start, minus one second. For a 31-day month the range ends on
			// the 31st at 23:59:59.
			calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
			calendarEndDate.add(Calendar.MONTH, 1);
			calendarEndDate.add(Calendar.SECOND, -1); // last second of the
														// month
		}

		Calendar maxDate = Calendar.getInstance();
		maxDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
		// The slider shows the 16th of the selected month and is capped at the 16th of the current
		// month, also after a configuration change. The listener reads only month and year, so the
		// day itself is never used.
		maxDate.set(Calendar.DAY_OF_MONTH, 16);
		if (!isLoaded) {
			sliderMaxDate = maxDate;
		}
		SliderContainer mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setTime(maxDate);
		mContainer.setMaxTime(sliderMaxDate);
		mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {

			@Override
			public void onTimeChange(Calendar time) {

				// Only month and year are compared, so moves within the same month do nothing.
				if (calendarStartDate.get(Calendar.MONTH) == time.get(Calendar.MONTH)
						&& calendarStartDate.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
					// don't update if time hasn't changed
					return;
				}

				SoundManager.getInstance().playSound("wheel");

				Log.d(TAG, "change time is =" + time.getTime().toString());

				// The start date always stays on day 1, so changing the month never rolls over
				// into the next one the way a 31st could.
				calendarStartDate.set(Calendar.MONTH, time.get(Calendar.MONTH));
				calendarStartDate.set(Calendar.YEAR, time.get(Calendar.YEAR));
				calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
				calendarEndDate.add(Calendar.MONTH, 1);
				calendarEndDate.add(Calendar.SECOND, -1); // last second of
															// the month

				Log.d(TAG, "Start Date = " + calendarStartDate.getTime().toString() + " end=" + calendarEndDate.getTime().toString());

				String header = df.format(calendarStartDate.getTime());
				chart.getHeader().setText(header);
				displayChartData();
			}
		});

	}

	/**
	 * Initializes the chart
	 */
	private void initCharts() {

		String header = df.format(calendarStartDate.getTime());
		chart.getHeader().setText(header);
		chart.getHeader().setVisible(true);
		chart.getHeader().getFont().setSize((int) getResources().getDimension(R.dimen.text_medium_size));
		chart.getHeader().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

		// various panel settings
		chart.getPanel().setBorderRound(0);
		chart.getPanel().getBorderPen().setWidth(1);
		chart.getPanel().getBorderPen().setColor(Color.fromCode("#030040"));
		chart.getPanel().getBorderPen().setVisible(false);
		chart.getPanel().setMarginBottom(10);
		chart.getPanel().setMarginLeft(5);

		chart.getWalls().getBack().getGradient().setStartColor(Color.fromCode(CHART_START_COLOR));
		chart.getWalls().getBack().getGradient().setMiddleColor(Color.fromCode(CHART_MIDDLE_COLOR));
		chart.getWalls().getBack().getGradient().setEndColor(Color.fromCode(CHART_END_COLOR));
		chart.getWalls().getBack().getGradient().setDirection(GradientDirection.VERTICAL);
		chart.getWalls().getBack().getGradient().setVisible(true);

		// chart background color
		chart.setBackground(Color.fromCode(CHART_BACKGROUND_COLOR));

		// disable zoom
		chart.getZoom().setAllow(false);

		// create a 2D chart only
		chart.getAspect().setView3D(false);

		chart.setAutoRepaint(true);

		// show chart legend at the bottom
		chart.getLegend().setVisible(true);
		chart.getLegend().setAlignment(LegendAlignment.BOTTOM);
		chart.getLegend().getFont().setSize((int) getResources().getDimension(R.dimen.legend_text_size));
		chart.getLegend().getSymbol().setPosition(LegendSymbolPosition.LEFT);

		// set axis values for left and bottom
		chart.getAxes().getBottom().getTitle().setText("");

		chart.getAxes().getLeft().setAutomatic(true);
		AxisTitle title = new AxisTitle(chart.getChart());
		title.setAngle(90);
		title.setText(getResources().getString(R.string.rating));
		title.getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

		title.setBottom(10);
		title.setLeft(10);
		chart.getAxes().getLeft().setTitle(title);
		chart.getAxes().getLeft().setIncrement(1d);
		// disable/hide minor ticks
		chart.getAxes().getLeft().getMinorTicks().setVisible(false);
		chart.getAxes().getLeft().getTitle().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
		chart.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
		chart.getAxes().getLeft().setMaximumOffset(10);
		chart.getAxes().getLeft().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

		chart.getAxes().getBottom().setMinimum(1);
		chart.getAxes().getBottom().setAutomatic(true);
		chart.getAxes().getBottom().setMinimumOffset(5);
		chart.getAxes().getBottom().setMaximumOffset(5);
		chart.getAxes().getBottom().setIncrement(1d);
		// disable/hide minor ticks
		chart.getAxes().getBottom().getMinorTicks().setVisible(false);

		chart.getAxes().getBottom().getLabels().setAngle(90);
		chart.getAxes().getBottom().getLabels().setVisible(true);
		chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
	}

	/**
	 * Generates the chart content
	 */
	private void displayChartData() {
		// Cleared first because this runs again on every month change; otherwise series from
		// earlier months would pile up.
		chart.getSeries().removeAllSeries();

		final Line ratingBar = new Line(chart.getChart());
		ratingBar.setTitle(getString(R.string.rating));
		ratingBar.setColor(com.steema.teechart.drawing.Color.RED);
		ratingBar.getMarks().setVisible(false);
		ratingBar.getLinePen().setWidth(2);

		// fetch alarms from the database
		DBAdaptor db = new DBAdaptor(this);
		db.open();
		Log.d(TAG, "**start=" + calendarStartDate.getTime().toString() + " end=" + calendarEndDate.getTime().toString());
		// The rating loop below walks this list in order and relies on it being sorted by start
		// day.
		List<AlarmEntry> alarms = SqlTools.fetchAlarmEntries(db, calendarStartDate, calendarEndDate, false);
		db.close();

		// Days in the selected month, 28 to 31. This bounds both the bubble loop and the rating
		// loop.
		int maxDay = calendarStartDate.getActualMaximum(Calendar.DAY_OF_MONTH);

		// fetch activities from the database and create a "bubble" series for each
		CategoryManager mCategoryManager = new CategoryManager(this, "sleep.db", DBAdaptor.DATABASE_VERSION);
		CategoryEntity cat = mCategoryManager.getRootCategory("CATEGORY_ACTIVITIES");
		List<CategoryEntity> categories = mCategoryManager.fetchChildCategories(cat.getId(), false, false);
		// Each activity category gets its own row on the left axis, which it shares with the
		// rating: the first category at y 1, the second at y 2, and so on.
		int y = 1;
		db.open();
		for (int i = 0; i < categories.size(); i++) {
			Bubble bubble = new Bubble(chart.getChart());
			bubble.setTitle(categories.get(i).getName());
			bubble.setSquared(true);
			bubble.setColorEach(false);

			// Days are compared as 1-based days of the month and plotted at x = day - 1. This
			// matches the custom labels below, where position 0 reads "1".
			List<Integer> dayList = SqlTools.fetchActivitiesByDay(db, calendarStartDate, calendarEndDate, categories.get(i).getId());
			for (int k = 0; k < maxDay; k++) {
				if (dayList.contains(k + 1)) {
					bubble.add(k, y, 0.16);

					Log.d(TAG, "name=" + categories.get(i).getName() + " day=" + (k + 1) + " id=" + categories.get(i).getId() + " y=" + y);
				}
			}
			y++;
		}
		db.close();

		// generate chart content
		int daycount = 0;
		int alarmcount = 0;
		int counter = 0;
		int rating = 0;
		AlarmEntry alarm = null;

		// Each pass either consumes one alarm or advances one day, and counter caps the total at
		// 100 passes. All alarms on the current day are consumed and the highest rating is kept.
		// The day closes when an alarm for a later day comes up.
		while (counter < 100 && daycount < maxDay) {
			counter++;

			// get next alarm
			alarm = null;
			if (alarmcount < alarms.size()) {
				alarm = alarms.get(alarmcount);
			}

			// if there is no alarm set rating to 0
			if (alarm == null) {
				// Once the alarms run out, the day being summed gets its rating and every remaining
				// day a 0 point.
				ratingBar.add(daycount, rating);
				daycount++;
				rating = 0;
				continue;
			}

			int alarmday = alarm.getStartDay();
			if (alarmday == daycount + 1) {
				// if day is equal and rating is higher than one set before save
				// this one
				if (rating < alarm.getRating()) {
					rating = alarm.getRating();
				}

				alarmcount++;
			} else {
				// if rating is greater than 0 add an entry to the chart
				if (rating > 0) {
					ratingBar.add(daycount, rating);
				}
				daycount++;
				rating = 0;
			}
		}

		// invisible point that keeps the left axis range up to 5
		final Bubble fake = new Bubble(chart.getChart());
		// Radius 0 and no legend entry, so the point only stretches the axis.
		fake.add(0, 5, 0);
		fake.setShowInLegend(false);

		AxisLabelsItems labels = chart.getAxes().getBottom().getCustomLabels();
		// Cleared every time so a shorter month does not keep the labels of a longer one, e.g. 30
		// days after 31.
		labels.clear(); // clear existing labels
		for (int i = 0; i < maxDay; i++) {
			// Position i is labelled with day i + 1.
			labels.add(i, (i + 1) + "").getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
		}
		chart.refreshControl();
	}

	/**
	 * Creates a temporary file for the chart and shares it via intent
	 */
	private void shareChart() {

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// change tChart colors temporary to printer-friendly setting
			chart.getPanel().getBorderPen().setColor(Color.WHITE);
			chart.setBackground(Color.WHITE);
			chart.getAxes().getLeft().getLabels().getFont().setColor(Color.BLACK);
			chart.getAxes().getBottom().getLabels().getFont().setColor(Color.BLACK);

			// path to export folder on external storage
			File mExternalStorage = new File(Environment.getExternalStorageDirectory(), getPackageName());

			if (!mExternalStorage.exists()) {
				mExternalStorage.mkdirs();
			}

			// Fixed name, so each share overwrites the previous export.
			File imageFile = new File(mExternalStorage, "activity_chart.png");
			String mPath = imageFile.getAbsolutePath();
			Log.d("CHART", "saving image to " + mPath);

			try {
				OutputStream mOutputStream = new FileOutputStream(mPath);

				chart.getAxes().getBottom().getTitle().setText("\n\n\ncreated by Sample Apps Ltd");

				// export and save chart as png
				chart.getExport().getImage().image(800, 600).save(mOutputStream);
				mOutputStream.close();

				Uri mUri = Uri.fromFile(imageFile);

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
				shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
				shareIntent.setType("image/png");

				shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
				shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));

			} catch (IOException e) {
				Log.e("CHART", e.getMessage(), e);
			}
		}

		// restore original chart style
		initCharts();
	}

}
