/*
 * Shows one week of sleep as a TeeChart line chart with one point per day, Monday to Sunday: an
 * ideal sleep line, the entries' sleep hours and a real-sleep figure taken from SqlTools. init
 * picks the week and wires the date slider, the 3D toggle and, in portrait, a share action.
 * initCharts applies the chart's styling and header, and displayChartData rebuilds every series
 * from the database for the current week. onCreate and onConfigurationChanged both run init,
 * create a new chart, then run initCharts and displayChartData in that order, because initCharts
 * reads calendarEndDate, which init creates. The week bounds, the 3D flag and the slider limit are
 * kept in fields, so they survive a configuration change; shareChart exports a PNG and then
 * restores the screen styling through initCharts.
 */
package com.brasato.froggysnooze.statistics;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.telmero.media.SoundManager;
import com.telmero.tools.NumberTools;
import com.telmero.ui.ActionBar;
import com.telmero.ui.DateSlider.SliderContainer;
import com.telmero.ui.FrogToggleButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisTitle;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.GradientDirection;
import com.steema.teechart.languages.Language;
import com.steema.teechart.legend.LegendAlignment;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DurationDetails extends BaseActivity {
    private final static String TAG = "DURATION_DETAILS";
    /**
     * Dark colour used both as the chart background and as the hidden panel border; shareChart
     * overrides both for export and initCharts puts them back.
     */
    private final static String CHART_BACKGROUND_COLOR = "#494949";
    private final static String CHART_START_COLOR = "#96EAFC";
    private final static String CHART_MIDDLE_COLOR = "#E7E8E8";
    private final static String CHART_END_COLOR = "#96EAFC";

    /**
     * Whether the chart draws in 3D; set by the toggle, kept across configuration changes and read
     * by init, initCharts and displayChartData, where it also forces one-unit lines.
     */
    private boolean isDisplay3DChart = false;

    /**
     * Monday 00:00:00.000 of the week on screen once the first init has run; the slider listener
     * moves it in place by whole weeks.
     */
    private Calendar calendarStartDate = Calendar.getInstance();
    /**
     * Created only by the first init, then updated in place so it is always the last second of the
     * week that starts at calendarStartDate.
     */
    private Calendar calendarEndDate;
    /**
     * False until onCreate has finished, so only the first init computes the week and the slider
     * limit, and init calls from onConfigurationChanged leave them alone.
     */
    private boolean isLoaded;
    /** The slider's latest date, three days after the start of the week shown by the first init. */
    private Calendar sliderMaxDate;

    /**
     * Replaced by a fresh chart in onCreate and onConfigurationChanged; the slider and toggle
     * listeners reach the current one through this field.
     */
    private TChart chart;

    /**
     * Hours plotted as ideal sleep on a day whose entries give none; read from preferences on
     * every init, 8 when unset.
     */
    private double defaultIdealSleepTime;

    /**
     * Formats both ends of the chart header as day, short month name and year in the device
     * locale.
     */
    private final SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_duration_details);
        // Landscape goes fullscreen; portrait clears the flag because it shows the action bar set
        // up in init.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        init();
        chart = new TChart(getBaseContext());
        // Switches the chart library's own texts to the device language before the chart is
        // styled.
        Language.activate(Locale.getDefault().getLanguage());
        initCharts();

        LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
        detailChart.addView(chart);
        displayChartData();
        isLoaded = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.statistics_duration_details);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        init();
        chart = new TChart(getBaseContext());
        Language.activate(Locale.getDefault().getLanguage());
        String header = df.format(calendarStartDate.getTime());
        chart.getHeader().setText(header);
        initCharts();

        LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
        detailChart.removeAllViews();
        detailChart.addView(chart);
        displayChartData();

    }

    private void init() {
        // Only portrait gets the action bar and the share button; in landscape the screen is
        // fullscreen with neither.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initActionBar(false, false);
            actionBar.setTitle(getString(R.string.detail_duration));
            //added action button for sharing chart
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // The share action is added only if external storage is mounted at this moment;
                // shareChart checks again before writing.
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
        SharedPreferences prefs = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);
        defaultIdealSleepTime = prefs.getFloat("pref_sleeptracking_ideal_time", 8);
        if (!isLoaded) {
            // set the start date to the monday on or before today, whatever day the locale's week
            // starts on ((DAY_OF_WEEK + 5) % 7 is 0 on a Monday and 6 on a Sunday)
            calendarStartDate.add(Calendar.DAY_OF_YEAR, -((calendarStartDate.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            calendarStartDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarStartDate.set(Calendar.MINUTE, 0);
            calendarStartDate.set(Calendar.SECOND, 0);
            calendarStartDate.set(Calendar.MILLISECOND, 0);

            // set the end date to the last second of the week
            calendarEndDate = Calendar.getInstance();
            calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
            // Seven days forward then one second back gives Sunday 23:59:59 of the same week.
            calendarEndDate.add(Calendar.DAY_OF_YEAR, 7);
            calendarEndDate.add(Calendar.SECOND, -1);
            Log.d(TAG, "Start Date = " + calendarStartDate.getTime().toString() + " end=" + calendarEndDate.getTime().toString());
        }

        // Puts the slider on the day three days after the week's start. The latest date it allows
        // is that day of the week shown on first load, so the slider cannot go past the current
        // week, also after a configuration change.
        Calendar hardStopDate = Calendar.getInstance();
        hardStopDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
        hardStopDate.add(Calendar.DAY_OF_YEAR, 3);
        if (!isLoaded) {
            sliderMaxDate = hardStopDate;
        }
        SliderContainer mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
        mContainer.setTime(hardStopDate);
        mContainer.setMaxTime(sliderMaxDate);
        mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {

            @Override
            public void onTimeChange(Calendar time) {
                // The week shown starts on the monday on or before the picked day. It is found from
                // the date itself, not from the week number, so a late-December day of week 1 of
                // the next year keeps its own year.
                Calendar monday = (Calendar) calendarStartDate.clone();
                monday.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
                // Example: a picked Sunday has DAY_OF_WEEK 1, (1 + 5) % 7 = 6, so the date moves
                // back six days to the Monday before it.
                monday.add(Calendar.DAY_OF_YEAR, -((time.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                // Reacts only when the week changes. Scrolling within the same week neither plays
                // the sound nor reloads the chart.
                if (monday.getTimeInMillis() != calendarStartDate.getTimeInMillis()) {
                    Log.d(TAG, "change time is =" + time.getTime().toString());
                    SoundManager.getInstance().playSound("wheel");
                    // The midnight time set in init is kept.
                    calendarStartDate.setTimeInMillis(monday.getTimeInMillis());

                    // The end is recomputed as in the first init, start plus seven days minus one
                    // second.
                    calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
                    calendarEndDate.add(Calendar.DAY_OF_YEAR, 7);
                    calendarEndDate.add(Calendar.SECOND, -1);

                    Log.d(TAG, "Start Date = " + calendarStartDate.getTime().toString() + " end=" + calendarEndDate.getTime().toString());
                    String header = df.format(calendarStartDate.getTime()) + " - " + df.format(calendarEndDate.getTime());
                    chart.getHeader().setText(header);
                    // Reloads all series for the new week; the header set just above stays, since
                    // displayChartData does not change it.
                    displayChartData();
                }
            }
        });

        final int topPadding = (int) getResources().getDimension(R.dimen.toggleTopPadding);
        final int leftPadding = (int) getResources().getDimension(R.dimen.toggleLeftPadding);
        final int rightPadding = (int) getResources().getDimension(R.dimen.toggleRightPadding);

        // chart 3d button
        final FrogToggleButton buttonFilter = (FrogToggleButton) findViewById(R.id.chart_3d);
        buttonFilter.setPadding(leftPadding, topPadding, rightPadding, 0);
        // Set before the listener is attached, so restoring the stored choice after a re-inflated
        // layout does not trigger a redraw.
        buttonFilter.setChecked(isDisplay3DChart);
        buttonFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonFilter.setPadding(leftPadding, topPadding, rightPadding, 0);
                isDisplay3DChart = isChecked;
                // Redraws in the new mode; displayChartData applies setView3D and the thinner line
                // width.
                displayChartData();
            }
        });

        // When is3DGraphicBug() is true the toggle is hidden but keeps its layout space, and
        // isDisplay3DChart keeps its value.
        if (is3DGraphicBug()) {
            buttonFilter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets only the chart's look, header, axes and legend and adds no series, so shareChart can
     * rerun it to undo the export colours without losing data.
     */
    private void initCharts() {

        String header = df.format(calendarStartDate.getTime()) + " - " + df.format(calendarEndDate.getTime());
        chart.getHeader().setText(header);
        chart.getHeader().setVisible(true);
        chart.getHeader().getFont().setSize((int) getResources().getDimension(R.dimen.text_medium_size));
        chart.getHeader().getFont().setColor(Color.WHITE);
        chart.getPanel().getBorderPen().setWidth(1);
        chart.getPanel().getBorderPen().setColor(Color.fromCode(CHART_BACKGROUND_COLOR));
        chart.getPanel().getBorderPen().setVisible(false);
        chart.getPanel().setMarginBottom(10);
        chart.getPanel().setMarginLeft(5);
        chart.getWalls().getBack().getGradient().setStartColor(Color.fromCode(CHART_START_COLOR));
        chart.getWalls().getBack().getGradient().setMiddleColor(Color.fromCode(CHART_MIDDLE_COLOR));
        chart.getWalls().getBack().getGradient().setEndColor(Color.fromCode(CHART_END_COLOR));
        chart.getWalls().getBack().getGradient().setDirection(GradientDirection.VERTICAL);
        chart.getWalls().getBack().getGradient().setVisible(true);
        chart.setBackground(Color.fromCode(CHART_BACKGROUND_COLOR));
        chart.getZoom().setAllow(false);
        chart.getAspect().setPerspective(100);
        chart.getAspect().setChart3DPercent(15);
        chart.getAspect().setView3D(isDisplay3DChart);
        chart.getLegend().setVisible(true);
        chart.getLegend().getFont().setSize((int) getResources().getDimension(R.dimen.chartSmallText));
        chart.getLegend().setAlignment(LegendAlignment.BOTTOM);
        chart.getLegend().setVertMargin((int) getResources().getDimension(R.dimen.chartMargin));
        chart.getLegend().getShadow().setVisible(false);
        chart.getLegend().setTransparent(false);
        chart.getLegend().setResizeChart(true);
        chart.getLegend().getFont().setSize((int) getResources().getDimension(R.dimen.legend_text_size));

        // Cleared here so the footer text shareChart puts in the bottom title does not stay on
        // screen.
        chart.getAxes().getBottom().getTitle().setText("");
        chart.getAxes().getLeft().setAutomatic(true);

        // A new title object is built on each run, so its white font also replaces the black set
        // for export.
        AxisTitle title = new AxisTitle(chart.getChart());
        title.setAngle(90);
        title.setText(getResources().getString(R.string.hours));
        title.getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        title.getFont().setColor(Color.WHITE);
        chart.getAxes().getLeft().setTitle(title);
        chart.getAxes().getLeft().setMaximumOffset(10);
        chart.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        chart.getAxes().getLeft().getLabels().getFont().setColor(Color.WHITE);
        chart.getAxes().getLeft().getLabels().getFont().setName("Arial");

        chart.getAxes().getBottom().setAutomatic(true);
        chart.getAxes().getBottom().setMinimumOffset(10);
        chart.getAxes().getBottom().setMaximumOffset(10);
        chart.getAxes().getBottom().getGrid().setTransparency(85);
        chart.getAxes().getBottom().getTitle().setVisible(false);
        chart.getAxes().getBottom().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartSmallText));
        chart.getAxes().getBottom().getLabels().getFont().setColor(Color.WHITE);
        chart.getAxes().getBottom().getLabels().getFont().setName("Arial");
        chart.getAxes().getBottom().getMinorTicks().setVisible(false);
    }

    /**
     * Replaces every series with data for the seven days from calendarStartDate and redraws; it
     * opens and closes its own database connection on each call.
     */
    private void displayChartData() {
        SimpleDateFormat dayFormat;
        // Line width is 4 on normal screens and 1 on small screens or in 3D mode.
        int width = 4;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            dayFormat = new SimpleDateFormat("EEE\ndd", Locale.getDefault());
            width = 1;
        } else {
            dayFormat = new SimpleDateFormat("EEE\ndd", Locale.getDefault());
        }
        if (isDisplay3DChart) {
            width = 1;
        }

        // Removing old series first keeps repeated calls, one per week change or toggle, from
        // stacking lines.
        chart.getSeries().removeAllSeries();

        chart.getAspect().setView3D(isDisplay3DChart);

        Line idealSleep = new Line(chart.getChart());
        idealSleep.setColor(Color.fromCode("#7b9726"));
        idealSleep.getLinePen().setWidth(width);
        idealSleep.setTitle(getResources().getString(R.string.ideal_sleep_time));

        Line sleepLine = new Line(chart.getChart());
        sleepLine.setColor(Color.fromCode("#13729e"));
        sleepLine.getLinePen().setWidth(width);
        sleepLine.setTitle(getResources().getString(R.string.sleep_time));

        // Only the sleep line shows value labels on its points.
        sleepLine.getMarks().setStyle(MarksStyle.VALUE);

        Line realSleep = new Line(chart.getChart());
        realSleep.setColor(Color.fromCode("#cc0000"));
        realSleep.getLinePen().setWidth(width);
        realSleep.setTitle(getResources().getString(R.string.real_sleep_time));

        // Six zero points at x 0 to 5, drawn black and left out of the legend; with the left axis
        // automatic they keep 0 inside its range.
        Line dummy = new Line(chart.getChart());
        dummy.setColor(Color.BLACK);
        dummy.setShowInLegend(false);
        dummy.add(0, 0, "");
        dummy.add(1, 0, "");
        dummy.add(2, 0, "");
        dummy.add(3, 0, "");
        dummy.add(4, 0, "");
        dummy.add(5, 0, "");

        DBAdaptor dbAdaptor = new DBAdaptor(this);
        dbAdaptor.open();

        // each day's range starts two hours after midnight and spans 24 hours
        Calendar calendarStartRange = Calendar.getInstance();
        calendarStartRange.setTimeInMillis(calendarStartDate.getTimeInMillis());
        calendarStartRange.add(Calendar.HOUR_OF_DAY, 2);
        Calendar calendarStopRange = Calendar.getInstance();
        calendarStopRange.setTimeInMillis(calendarStartRange.getTimeInMillis());
        // Example: Monday 02:00 to Tuesday 02:00; the loop shifts both ends a day at a time, so
        // the last range ends Monday 02:00 of the following week, past calendarEndDate.
        calendarStopRange.add(Calendar.HOUR, 24);

        for (int i = 0; i < 7; i++) {
            // Every entry found in this 24-hour window adds to the same day's totals.
            List<AlarmEntry> entryList = SqlTools.fetchAlarmEntries(dbAdaptor, calendarStartRange, calendarStopRange, false);
            String date = dayFormat.format(calendarStartRange.getTime());
            double sleepTime = 0;
            double idealTime = 0;
            long realSleepTime = 0;

            for (int j = 0; j < entryList.size(); j++) {
                AlarmEntry entry = entryList.get(j);
                realSleepTime += SqlTools.getRealTimeSleep(dbAdaptor, entry.getStartTimestamp(), entry.getEndTimestamp());
                sleepTime += entry.getSleepTimeInHours();
                // The day's ideal is the largest ideal among its entries, not a sum; if none is
                // above 0 the preference default is used.
                if (entry.getIdealSleepTime() > idealTime) {
                    idealTime = entry.getIdealSleepTime();
                }
            }
            if (idealTime == 0)
                idealTime = defaultIdealSleepTime;
            idealSleep.add(i, idealTime, date);

            // Days without recorded sleep get no point on the sleep and real-sleep lines, while
            // the ideal line gets a point every day.
            if (sleepTime > 0) {
                // The long divisions truncate to whole minutes before dividing by 60.0 gives
                // hours: 27,059,999 ms gives 27,059 s, then 450 min, then 7.5 h.
                double time = realSleepTime / 1000L / 60L / 60.0;
                sleepLine.add(i, sleepTime, date);
                realSleep.add(i, NumberTools.round(time, 2), date);
            }

            calendarStartRange.add(Calendar.DAY_OF_WEEK, 1);
            calendarStopRange.add(Calendar.DAY_OF_WEEK, 1);
        }

        dbAdaptor.close();

        // A hidden zero-radius bubble at x 0, y 9 keeps 9 hours inside the automatic left axis
        // even when every day's values are lower.
        Bubble fake = new Bubble(chart.getChart());

        fake.add(0, 9, 0);
        fake.setShowInLegend(false);
        // Forces a repaint so the rebuilt series appear.
        chart.invalidate();
    }

    /**
     * this method will enable chart to be shared in an external application in PNG form
     */
    private void shareChart() {
        // If external storage is not mounted nothing is written, but initCharts below still runs.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Set to Standard Colors
            chart.getPanel().getBorderPen().setColor(Color.WHITE);
            chart.setBackground(Color.WHITE);
            chart.getAxes().getLeft().getLabels().getFont().setColor(Color.BLACK);
            chart.getAxes().getBottom().getLabels().getFont().setColor(Color.BLACK);
            chart.getHeader().getFont().setColor(Color.BLACK);
            chart.getAxes().getLeft().getTitle().getFont().setColor(Color.BLACK);
            // The image goes into a folder named after the package at the external storage root,
            // and each share overwrites the previous sleep_chart.png.
            File froggySnoozeFolder = new File(Environment.getExternalStorageDirectory(), getPackageName());
            if (!froggySnoozeFolder.exists())
                froggySnoozeFolder.mkdirs();
            File sleepChart = new File(froggySnoozeFolder, "sleep_chart.png");
            String path = sleepChart.getAbsolutePath();
            Log.d("CHART", "saving image to " + path);
            OutputStream out;
            try {
                out = new FileOutputStream(path);

                // A footer line goes into the bottom axis title for the exported image only;
                // initCharts clears it again.
                chart.getAxes().getBottom().getTitle().setText("\ncreated by Example Apps Ltd");
                // Rendered at a fixed 800 by 600 pixels whatever the screen size.
                chart.getExport().getImage().image(800, 600).save(out);
                out.close();

                // The chooser gets a file URI with read permission, so the receiving app reads the
                // PNG straight from external storage.
                Uri uri = Uri.fromFile(sleepChart);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
                intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
                intent.setType("image/png");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.share)));
            } catch (IOException e) {
                Log.e("CHART", e.getMessage(), e);
            }
        }
        // Runs on every path, putting back the screen colours and titles changed above while
        // leaving the series as they are.
        initCharts();
    }
}
