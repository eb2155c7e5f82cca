/*
 * Shows one calendar month of sleep records as a chart with one point per day: the total sleep
 * hours and the highest feeling rating among that day's entries. onCreate and
 * onConfigurationChanged both call init, which sets up the action bar, the month range and the
 * date slider, then initCharts for styling and displayChartData for loading and plotting. The
 * month range lives in calendarStartDate and calendarEndDate. The slider listener moves that range
 * and redraws, and isLoaded keeps a configuration change from resetting it to the current month.
 * shareChart exports the chart as a PNG to external storage and offers it through a share chooser.
 */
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

import com.telmero.media.SoundManager;
import com.telmero.ui.ActionBar;
import com.telmero.ui.DateSlider.SliderContainer;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisLabelItem;
import com.steema.teechart.axis.AxisLabelsItems;
import com.steema.teechart.axis.AxisTitle;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.GradientDirection;
import com.steema.teechart.languages.Language;
import com.steema.teechart.legend.LegendAlignment;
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

public class SleepOverviewMonthly extends BaseActivity
{

	private static final String TAG = "SLEEP_ENTRY_OVERVIEW";

	/**
	 * Start of the shown month, set to day 1 at 02:00:00.000 on first load; the slider listener
	 * changes only its month and year, so the day and time stay fixed.
	 */
	private Calendar calendarStartDate = Calendar.getInstance();

	/**
	 * One second before the next month's start, e.g. 1 Mar 02:00:00 gives 1 Apr 01:59:59; rebuilt
	 * from the start date whenever the month changes, and passed with it to the database query.
	 */
	private Calendar calendarEndDate;

	private TChart chart;

	/**
	 * Set at the end of onCreate; while false, init resets the range to the current month and
	 * records the slider maximum, and afterwards init leaves both unchanged.
	 */
	private boolean isLoaded;

	/** The slider's latest date, the 16th of the month shown by the first init(). */
	private Calendar sliderMaxDate;

	/**
	 * Dark panel colour, also used for the panel border; shareChart replaces both with white for
	 * the exported image and initCharts puts them back.
	 */
	private final String CHART_BACKGROUND_COLOR = "#494949";
	private final String CHART_START_COLOR = "#96EAFC";
	private final String CHART_MIDDLE_COLOR = "#E7E8E8";
	private final String CHART_END_COLOR = CHART_START_COLOR;

	/**
	 * Formats the chart header as the abbreviated month and the year in the device locale, always
	 * taken from the start date.
	 */
	private final SimpleDateFormat df = new SimpleDateFormat("MMM yyyy", Locale.getDefault());

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_sleep_overview_monthly);

		// Landscape hides the status bar so the chart gets the full screen; portrait clears the
		// flag again, which matters when the same window changes orientation.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.chart = new TChart(getBaseContext());
		// Sets the chart library's text language to the device language before any chart content
		// is built.
		Language.activate(Locale.getDefault().getLanguage());
		
		// Order matters: init fixes the date range that initCharts uses for the header and
		// displayChartData uses for the query, and the chart joins the layout only after it is
		// filled.
		init();
		initCharts();

		this.displayChartData();
		
		LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
		detailChart.addView(chart);
		
		this.isLoaded = true;		

	}

	/**
	 * Runs when the activity handles a rotation itself: the layout is reloaded, so the slider,
	 * action bar and chart container are new views and everything is rebuilt with a fresh chart;
	 * because isLoaded is already true, the chosen month is kept.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		setContentView(R.layout.statistics_sleep_overview_monthly);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		
		init();

		this.chart = new TChart(getBaseContext());
		
		final String header = df.format(this.calendarStartDate.getTime());
		this.chart.getHeader().setText(header);


		initCharts();

		this.displayChartData();
		
		LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
		detailChart.removeAllViews();
		detailChart.addView(chart);
		

	}	
	
	private void init()
	{
		// custom action bar for portrait
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			this.initActionBar(false, false);
			actionBar.setTitle(getString(R.string.statistics_sleep_overview_monthly));

			// The share action is offered only while external storage is mounted, since shareChart
			// writes the PNG there.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				actionBar.addAction(new ActionBar.Action()
				{

					@Override
					public void performAction(View view)
					{
						shareChart();
					}

					@Override
					public int getDrawable()
					{
						return R.drawable.ic_action_share;
					}
				}, 0);
			}
		}

		if (!this.isLoaded)
		{
			// First load: the month starts on day 1 at 02:00, e.g. any moment in March gives 1 Mar
			// 02:00:00.000.
			this.calendarStartDate.set(Calendar.DAY_OF_MONTH, 1);
			this.calendarStartDate.set(Calendar.HOUR_OF_DAY, 2);
			this.calendarStartDate.set(Calendar.MINUTE, 0);
			this.calendarStartDate.set(Calendar.SECOND, 0);
			this.calendarStartDate.set(Calendar.MILLISECOND, 0);

			this.calendarEndDate = Calendar.getInstance();
			this.calendarEndDate.setTimeInMillis(this.calendarStartDate.getTimeInMillis());
			this.calendarEndDate.add(Calendar.MONTH, 1);
			// Subtracting one second after adding a month gives the last second of the range, 1
			// Apr 01:59:59 for the example above, so the next month's start falls outside it.
			this.calendarEndDate.add(Calendar.SECOND, -1);
		}

		// slider position: middle of the shown month
		Calendar hardStopDate = Calendar.getInstance();
		// Copying start keeps its year and month. Day 16 exists in every month, so set() does not
		// roll over. On first load this is the current month, which stays the slider maximum, also
		// after a configuration change.
		hardStopDate.setTimeInMillis(this.calendarStartDate.getTimeInMillis());
		hardStopDate.set(Calendar.DAY_OF_MONTH, 16);
		if (!this.isLoaded)
		{
			this.sliderMaxDate = hardStopDate;
		}

		SliderContainer mContainer = (SliderContainer) this.findViewById(R.id.dateSliderContainer);
		// The slider opens on the shown month and cannot move past the month shown at first load.
		mContainer.setTime(hardStopDate);
		mContainer.setMaxTime(this.sliderMaxDate);
		mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener()
		{
			@Override
			public void onTimeChange(Calendar time)
			{
				// Only a change of month or year reloads, so sliding within the same month does
				// nothing; comparing the year as well keeps March of last year apart from this
				// March.
				if (SleepOverviewMonthly.this.calendarStartDate.get(Calendar.MONTH) != time.get(Calendar.MONTH) || SleepOverviewMonthly.this.calendarStartDate.get(Calendar.YEAR) != time.get(Calendar.YEAR))
				{
					// move the start date to the selected month
					SoundManager.getInstance().playSound("wheel");
					Log.d(TAG, "change time is =" + time.getTime().toString());
					// The start keeps day 1, so setting the month first can never overflow into
					// the following month.
					SleepOverviewMonthly.this.calendarStartDate.set(Calendar.MONTH, time.get(Calendar.MONTH));
					SleepOverviewMonthly.this.calendarStartDate.set(Calendar.YEAR, time.get(Calendar.YEAR));

					// The end is rebuilt from the new start the same way as in init, so the range
					// stays one month minus one second.
					SleepOverviewMonthly.this.calendarEndDate.setTimeInMillis(SleepOverviewMonthly.this.calendarStartDate.getTimeInMillis());
					SleepOverviewMonthly.this.calendarEndDate.add(Calendar.MONTH, 1);
					SleepOverviewMonthly.this.calendarEndDate.add(Calendar.SECOND, -1);

					Log.d(TAG, "Start Date = " + SleepOverviewMonthly.this.calendarStartDate.getTime().toString() + " end=" + SleepOverviewMonthly.this.calendarEndDate.getTime().toString());
					final String header = df.format(SleepOverviewMonthly.this.calendarStartDate.getTime());
					SleepOverviewMonthly.this.chart.getHeader().setText(header);

					// Fetches the entries of the new range and replaces all series.
					SleepOverviewMonthly.this.displayChartData();
				}
			}
		});
	}	
	
	/**
	 * Applies the on-screen styling, and doing so also undoes what shareChart changed for export:
	 * background, border colour, bottom label colour and the bottom title text.
	 */
	private void initCharts()
	{
		final String header = df.format(this.calendarStartDate.getTime());
		this.chart.getHeader().setText(header);
		
		this.chart.getHeader().setVisible(true);
		this.chart.getHeader().getFont().setSize((int) getResources().getDimension(R.dimen.text_medium_size));
		this.chart.getHeader().getFont().setColor(Color.WHITE);

		this.chart.getPanel().setBorderRound(0);
		this.chart.getPanel().getBorderPen().setWidth(1);
		this.chart.getPanel().getBorderPen().setColor(Color.fromCode(CHART_BACKGROUND_COLOR));
		this.chart.getPanel().getBorderPen().setVisible(false);

		this.chart.getPanel().setMarginBottom(10);

		this.chart.getWalls().getBack().getGradient().setStartColor(Color.fromCode(CHART_START_COLOR));
		this.chart.getWalls().getBack().getGradient().setMiddleColor(Color.fromCode(CHART_MIDDLE_COLOR));
		this.chart.getWalls().getBack().getGradient().setEndColor(Color.fromCode(CHART_END_COLOR));
		this.chart.getWalls().getBack().getGradient().setDirection(GradientDirection.VERTICAL);
		this.chart.getWalls().getBack().getGradient().setVisible(true);
		this.chart.setBackground(Color.fromCode(CHART_BACKGROUND_COLOR));
		this.chart.getZoom().setAllow(false);

		this.chart.getAspect().setPerspective(100);
		this.chart.getAspect().setChart3DPercent(15);
		this.chart.getAspect().setView3D(false);

		// Auto repaint is off, so changes show only after refreshControl at the end of
		// displayChartData.
		this.chart.setAutoRepaint(false);

		// legend
		this.chart.getLegend().setVisible(true);
		this.chart.getLegend().setAlignment(LegendAlignment.BOTTOM);
		this.chart.getLegend().getFont().setSize((int) getResources().getDimension(R.dimen.legend_text_size));

		// axis
		this.chart.getAxes().getBottom().getTitle().setText("");

		// left axis has max 24
		this.chart.getAxes().getLeft().setMaximum(24.0);
		this.chart.getAxes().getLeft().setMinimum(0);
		this.chart.getAxes().getLeft().setAutomatic(true);

		final AxisTitle title = new AxisTitle(this.chart.getChart());
		title.setAngle(90);
		title.setText(getResources().getString(R.string.hours));
		title.getFont().setColor(Color.WHITE);
		this.chart.getAxes().getLeft().setTitle(title);

		this.chart.getAxes().getLeft().getTitle().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
		this.chart.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
		this.chart.getAxes().getLeft().setMaximumOffset(10);

		final AxisLabelsItems items = this.chart.getAxes().getLeft().getCustomLabels();
		items.clear();

		// Custom labels replace the automatic ones on the left axis; each integer from 0 to 99
		// gets its own white label, so both hour values up to 24 and feeling values land on a
		// labelled tick.
		for (int i = 0; i < 100; i = i + 1)
		{
			final AxisLabelItem item = items.add(i, "" + (i));
			item.getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
			item.getFont().setColor(Color.WHITE);
			item.getFont().setName("Arial");
		}

		// Position -1 carries the feel text instead of a number.
		final AxisLabelItem item = items.add(-1, getResources().getString(R.string.feel));
		item.getFont().setColor(Color.WHITE);
		item.getFont().setName("Arial");

		this.chart.getAxes().getBottom().setMinimum(1);
		this.chart.getAxes().getBottom().setAutomatic(true);
		this.chart.getAxes().getBottom().setMinimumOffset(5);
		this.chart.getAxes().getBottom().setMaximumOffset(5);
		this.chart.getAxes().getBottom().setIncrement(1);
		this.chart.getAxes().getBottom().getLabels().setAngle(90);
		this.chart.getAxes().getBottom().getLabels().setVisible(true);
		this.chart.getAxes().getBottom().getLabels().getFont().setColor(Color.WHITE);
		this.chart.getAxes().getBottom().getMinorTicks().setVisible(false);

		

	}

	/**
	 * Rebuilds both series from the database for the range from calendarStartDate to
	 * calendarEndDate. The x value of each point is the zero-based day index and its label the day
	 * number, matching the bottom axis labels set at the end.
	 */
	private void displayChartData()

	{

		// Drops the series of the previous month, including the helper bubble, before new ones are
		// created.
		this.chart.getSeries().removeAllSeries();

		// sleep hours

		final Line sleepLine = new Line(this.chart.getChart());
		sleepLine.setColor(Color.BLUE);
		sleepLine.getLinePen().setWidth(3);

		sleepLine.setTitle(getString(R.string.sleep_time));

		// rating

		final Line ratingBar = new Line(this.chart.getChart());

		ratingBar.setTitle(getString(R.string.rating));
		ratingBar.setColor(Color.RED);
		ratingBar.getMarks().setVisible(false);
		ratingBar.getLinePen().setWidth(2);

		// SqliteDatabase
		final DBAdaptor dbAdaptor = new DBAdaptor(this);

		dbAdaptor.open();
		Log.d(TAG, "**start=" + this.calendarStartDate.getTime().toString() + " end=" + this.calendarEndDate.getTime().toString());
		final List<AlarmEntry> list = SqlTools.fetchAlarmEntries(dbAdaptor, this.calendarStartDate, this.calendarEndDate, false);
		dbAdaptor.close();

		// Days in the shown month, e.g. 28 or 29 for February; both the loop and the bottom labels
		// use it.
		final int maxDay = this.calendarStartDate.getActualMaximum(Calendar.DATE);

		int listCounter = 0;
		int dayCounter = 0;
		int maxLoop = 0;
		double hourValue = 0;
		int feelingValue = 0;

		// Walks days and entries together: each pass either adds one entry to the day being summed
		// or closes that day and moves on, and maxLoop stops it after 100 passes. Entries are
		// expected in order of start day; one whose day has already passed is never consumed, and
		// the days after it get no points.
		while (dayCounter < maxDay && maxLoop < 100)
		{
			maxLoop = maxLoop + 1;
			AlarmEntry e = null;
			if (listCounter < list.size())
			{
				e = list.get(listCounter);
			}
			// Once the list is used up, the day being summed gets its point and every remaining day
			// a zero point in both series.
			if (e == null)
			{
				int day = dayCounter + 1;
				sleepLine.add(dayCounter, hourValue, day + "");
				ratingBar.add(dayCounter, feelingValue, day + "");
				dayCounter = dayCounter + 1;
				hourValue = 0;
				feelingValue = 0;
				continue;
			}

			int startDay = e.getStartDay();
			// Several entries on one day add up their hours and keep the highest feeling. Example:
			// day 1 with 7 h at feel 3 and 1 h at feel 5 gives one point of 8 hours and feel 5 at
			// x 0.
			if (startDay == dayCounter + 1)
			{
				hourValue = hourValue + e.getSleepTimeInHours();
				if (feelingValue < e.getFeeling())
					feelingValue = e.getFeeling();
				listCounter = listCounter + 1;
			}
			else
			{
				// curve needs a value to start
				if (hourValue > 0)
				{
					sleepLine.add(dayCounter, hourValue, dayCounter + 1 + "");
					ratingBar.add(dayCounter, feelingValue, dayCounter + 1 + "");
				}
				// While entries remain, a day without sleep hours gets no point, so the line joins
				// the neighbouring days; e.g. entries on days 1 and 3 leave day 2 without a point,
				// whereas every day after the last entry gets zero points.
				dayCounter = dayCounter + 1;
				hourValue = 0;
				feelingValue = 0;
			}
		}

		// a dummy to let the graph start at feel value
		final Bubble fake = new Bubble(this.chart.getChart());

		fake.add(0, 9, 0);
		fake.setShowInLegend(false);

		// One bottom label per day, index i showing day i + 1, e.g. indexes 0 to 30 for a 31-day
		// month.
		final AxisLabelsItems items = this.chart.getAxes().getBottom().getCustomLabels();
		items.clear();

		for (int i = 0; i < maxDay; i = i + 1)
		{
			final AxisLabelItem item = items.add(i, "" + (i + 1));
			item.getFont().setColor(Color.WHITE);
		}

		this.chart.refreshControl();
		
		

	}
	
	/**
	 * Restyles the chart as a white image with black axis labels, writes it as an 800 by 600 PNG
	 * to a folder named after the package on external storage, and opens a share chooser with the
	 * file attached. The file name is fixed, so each share overwrites the previous image.
	 * initCharts runs at the end in every case, also after a failed write or without storage, to
	 * restore the screen styling.
	 */
	private void shareChart()
	{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			this.chart.getPanel().getBorderPen().setColor(com.steema.teechart.drawing.Color.WHITE);
			this.chart.setBackground(com.steema.teechart.drawing.Color.WHITE);
			this.chart.getAxes().getLeft().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.BLACK);
			this.chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.BLACK);

			OutputStream out;

			final  File folder = new File(Environment.getExternalStorageDirectory(), this.getPackageName());
			if (!folder.exists())
			{
				folder.mkdirs();
			}
			final File pngFile = new File(folder, "sleep_chart.png");
			final String path = pngFile.getAbsolutePath();
			Log.d("CHART", "saving image to " + path);
			try
			{
				out = new FileOutputStream(path);
				
				// The credit line goes into the bottom title for the exported image only;
				// initCharts empties it again.
				this.chart.getAxes().getBottom().getTitle().setText("\n\n\ncreated by Sample Software Ltd");
				this.chart.getExport().getImage().image(800, 600).save(out);
				out.close();

				final Uri pngUri = Uri.fromFile(pngFile);
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
				emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
				emailIntent.setType("image/png");
				emailIntent.putExtra(Intent.EXTRA_STREAM, pngUri);
				// Lets the receiving app read the attached file URI.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				this.startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
			}
			catch (final IOException e)
			{
				Log.e("CHART", e.getMessage(), e);
			}

		}
		this.initCharts();
	}	

}
