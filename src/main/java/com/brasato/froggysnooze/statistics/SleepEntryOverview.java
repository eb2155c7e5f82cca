package com.brasato.froggysnooze.statistics;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.steema.teechart.axis.AxisTitle;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.GradientDirection;
import com.steema.teechart.languages.Language;
import com.steema.teechart.styles.Bar;
import com.steema.teechart.styles.Bubble;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.Series;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SleepEntryOverview extends BaseActivity {
    private static final String TAG = "SLEEP_ENTRY_OVERVIEW";
    private static final String CHART_START_COLOR = "#96EAFC";
    private static final String CHART_MIDDLE_COLOR = "#E7E8E8";
    private static final String CHART_END_COLOR = "#96EAFC";
    private static final String CHART_BACKGROUND_COLOR = "#494949";

    private Calendar calendarStartDate = Calendar.getInstance();
    private Calendar calendarEndDate;
    private TChart chart;

    private boolean isDisplay3DChart = false;
    private boolean isDisplayRating = false;
    private boolean isDisplayFeeling = false;

    private boolean isLoaded = false;
    /** The slider's latest date, three days after the start of the week shown by the first init(). */
    private Calendar sliderMaxDate;
    private final SimpleDateFormat df = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.statistics_sleep_entry_overview);

        //Fullscreen in landscape mode
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The chart must exist before init(), because init() ends by configuring and filling it.
        this.chart = new TChart(getBaseContext());
        // This sets the chart library's built-in texts to the device language.
        Language.activate(Locale.getDefault().getLanguage());

        init();

        //Draw chartControl
        LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
        detailChart.addView(chart);
        isLoaded = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new content view drops every old view and listener. The chart and all handlers must be
        // attached again below.
        setContentView(R.layout.statistics_sleep_entry_overview);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // init() still draws into the previous chart at this point. The new chart gets its own
        // setup and data just below, before it is added to the fresh layout.
        this.init();

        //recreate the chart for the new layout
        this.chart = new TChart(getBaseContext());
        String header = this.df.format(this.calendarStartDate.getTime());
        this.chart.getHeader().setText(header);
        initCharts();
        displayChartData();

        //Draw chartControl
        LinearLayout detailChart = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
        // This clears any chart view left in the container before the new one is added.
        detailChart.removeAllViews();
        detailChart.addView(chart);

    }

    private void init() {

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            //Draw ActionBar
            initActionBar(false, false);
            //Set title
            this.actionBar.setTitle(this.getString(R.string.statistics_sleep_overview));

            // The share action is added only if external storage is mounted when init() runs.
            // shareChart() checks again when it is tapped.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                this.actionBar.addAction(new ActionBar.Action() {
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

        // Only the first call picks the current week. onConfigurationChanged calls init() again
        // after isLoaded is true, so the week the user chose survives rotation.
        if (!isLoaded) {
            calendarStartDate = Calendar.getInstance();
            // The week starts on the Monday on or before today, whatever day the locale's week
            // starts on ((DAY_OF_WEEK + 5) % 7 is 0 on a Monday and 6 on a Sunday). The range runs
            // from Monday 00:00:00 to the following Sunday 23:59:59.
            calendarStartDate.add(Calendar.DAY_OF_YEAR, -((calendarStartDate.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            calendarStartDate.set(Calendar.HOUR_OF_DAY, 0);
            calendarStartDate.set(Calendar.MINUTE, 0);
            calendarStartDate.set(Calendar.SECOND, 0);
            calendarStartDate.set(Calendar.MILLISECOND, 0);

            calendarEndDate = Calendar.getInstance();
            calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
            calendarEndDate.add(Calendar.DAY_OF_YEAR, 7);
            calendarEndDate.add(Calendar.SECOND, -1);
        }

        // Three days after the week start, e.g. Thursday 00:00 for a Monday start. It is the
        // slider's current time. The one of the week shown on first load stays its maximum time,
        // also after rotation, so the slider cannot move past the current week.
        Calendar hardStopDate = Calendar.getInstance();
        hardStopDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
        hardStopDate.add(Calendar.DAY_OF_YEAR, 3);
        if (!isLoaded) {
            sliderMaxDate = hardStopDate;
        }

        //Draw DateSlider
        SliderContainer mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
        mContainer.setTime(hardStopDate);
        mContainer.setMaxTime(sliderMaxDate);
        // The listener reads the chart field rather than a captured copy, so after rotation it
        // draws into the recreated chart.
        mContainer.setOnTimeChangeListener(new SliderContainer.OnTimeChangeListener() {

            @Override
            public void onTimeChange(Calendar time) {
                // The week starts on the Monday on or before the picked day, found from the date
                // itself, so a late-December day of week 1 of the next year keeps its own year.
                Calendar monday = (Calendar) calendarStartDate.clone();
                monday.set(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
                monday.add(Calendar.DAY_OF_YEAR, -((time.get(Calendar.DAY_OF_WEEK) + 5) % 7));
                //only refresh if a calendar week has changed... not the day
                if (monday.getTimeInMillis() != calendarStartDate.getTimeInMillis()) {
                    SoundManager.getInstance().playSound("wheel");
                    Log.d(TAG, "change time is =" + time.getTime().toString());
                    // Only the date of that Monday is taken. The time of day stays at midnight,
                    // and the end is recomputed below as start + 7 days - 1 second.
                    calendarStartDate.setTimeInMillis(monday.getTimeInMillis());

                    calendarEndDate.setTimeInMillis(calendarStartDate.getTimeInMillis());
                    calendarEndDate.add(Calendar.DAY_OF_YEAR, 7);
                    calendarEndDate.add(Calendar.SECOND, -1);

                    Log.d(TAG, "Start Date = " + calendarStartDate.getTime().toString() + " end=" + calendarEndDate.getTime().toString());
                    String header = df.format(calendarStartDate.getTime()) + " - " + df.format(calendarEndDate.getTime());

                    chart.getHeader().setText(header);
                    displayChartData();
                }
            }
        });

        //Draw checkbox
        CheckBox rating = (CheckBox) findViewById(R.id.show_rating);
        // Set before the listener, so a fresh layout after rotation shows the choice kept.
        rating.setChecked(isDisplayRating);
        rating.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                playClickSound();
                isDisplayRating = isChecked;
                displayChartData();
            }
        });

        //Draw checkbox
        CheckBox feeling = (CheckBox) findViewById(R.id.show_feeling);
        // This checkbox is missing from some layout variants, so a listener is attached only when
        // it is found.
        if (feeling != null) {
            feeling.setChecked(isDisplayFeeling);
            feeling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    playClickSound();
                    isDisplayFeeling = isChecked;
                    displayChartData();
                }
            });
        }
        initCharts();
        displayChartData();
    }

    private void initCharts() {
        //Draw header information
        String header = this.df.format(this.calendarStartDate.getTime()) + " - " + this.df.format(this.calendarEndDate.getTime());
        this.chart.getHeader().setText(header);
        chart.getHeader().setVisible(true);
        chart.getHeader().getFont().setSize((int) getResources().getDimension(R.dimen.text_medium_size));
        chart.getHeader().getFont().setColor(Color.WHITE);

        chart.getPanel().setBorderRound(0);
        chart.getPanel().getBorderPen().setWidth(1);

        chart.getPanel().getBorderPen().setColor(Color.fromCode(CHART_BACKGROUND_COLOR));
        chart.getPanel().getBorderPen().setVisible(false);

        chart.getPanel().setMarginBottom(10.0);

        //setting gradient colors for the charts
        chart.getWalls().getBack().getGradient().setStartColor(Color.fromCode(CHART_START_COLOR));
        chart.getWalls().getBack().getGradient().setMiddleColor(Color.fromCode(CHART_MIDDLE_COLOR));
        chart.getWalls().getBack().getGradient().setEndColor(Color.fromCode(CHART_END_COLOR));
        chart.getWalls().getBack().getGradient().setDirection(GradientDirection.VERTICAL);
        chart.getWalls().getBack().getGradient().setVisible(true);

        //Setting the background color of the entire chart
        chart.setBackground(Color.fromCode(CHART_BACKGROUND_COLOR));

        //Disable scroll
        chart.getZoom().setAllow(false);
        chart.getAspect().setPerspective(100);
        chart.getAspect().setChart3DPercent(15);
        chart.getAspect().setView3D(isDisplay3DChart);

        // With auto repaint off, changes only show after refreshControl(), which
        // displayChartData() calls at its end.
        chart.setAutoRepaint(false);

        //disabling legend
        chart.getLegend().setVisible(false);
        chart.getAxes().getBottom().getTitle().setText("");

        //setting an initial hour range of 0 - max
        chart.getAxes().getLeft().setMaximum(24.0);
        chart.getAxes().getLeft().setMinimum(0.0);
        chart.getAxes().getLeft().setAutomatic(true);

        //Create new AxisTitle to display the title.
        AxisTitle title = new AxisTitle(chart.getChart());
        title.setAngle(90);
        title.setText(getResources().getString(R.string.hours));
        title.getFont().setColor(Color.WHITE);
        chart.getAxes().getLeft().setTitle(title);
        chart.getAxes().getLeft().getTitle().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        chart.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        chart.getAxes().getLeft().setMaximumOffset(10);

        chart.getAxes().getLeft().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        chart.getAxes().getLeft().getLabels().getFont().setColor(Color.WHITE);

        chart.getAxes().getBottom().setAutomatic(true);
        chart.getAxes().getBottom().setMinimumOffset(2);
        chart.getAxes().getBottom().setMaximumOffset(5);
        chart.getAxes().getBottom().getLabels().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));
        chart.getAxes().getBottom().getLabels().getFont().setColor(Color.WHITE);
        chart.getAxes().getBottom().getLabels().getFont().setName("Arial");
        chart.getAxes().getBottom().getMinorTicks().setVisible(false);
    }

    /**
     * Displays the data of the sleep-entry in the specified daterange
     */
    private void displayChartData() {
        //Remove all previous items after changing date
        chart.getSeries().removeAllSeries();
        chart.getAspect().setView3D(isDisplay3DChart);
        //Define date format to represent the date as e.g. Mon 14
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EEE\ndd", Locale.getDefault());

        //Setting up a bar to show the entire sleep-time
        Series sleepBar = new Bar(chart.getChart());
        sleepBar.getMarks().getFont().setSize((int) getResources().getDimension(R.dimen.chartLabelSize));

        //TODO find a better way to hide the mark labels for small mobile screens etc.
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            sleepBar.getMarks().setVisible(false);
        } else {
            sleepBar.getMarks().setVisible(true);
        }
        sleepBar.setColor(Color.fromCode("#13729e"));

        //setting up a bubble to show the feeling as a coloured bubble
        Bubble feelingBubble = new Bubble(chart.getChart());
        //creating a line here to ensure that ALL days are even displayed in the chart even if we have no bubble
        Line baseLine = new Line(chart.getChart());
        baseLine.setColor(Color.BLACK);

        //Defines the rating bar which represents the numerical rating the user enters
        Line ratingBar = new Line(chart.getChart());
        ratingBar.setColor(Color.RED);
        ratingBar.getMarks().setVisible(false);
        ratingBar.getLinePen().setWidth(2);

        DBAdaptor adaptor = new DBAdaptor(this);
        //open database
        adaptor.open();

        //Determine the start date of the sleep-time of the given day
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(this.calendarStartDate.getTimeInMillis());
        // Day i covers 02:00 on that day to 02:00 the next day, so sleep just after midnight
        // counts toward the previous evening. For a Monday start, i = 0 covers Mon 02:00 to Tue
        // 02:00.
        startCal.add(Calendar.HOUR_OF_DAY, 2);

        //Determine the end date of the sleep-time of the given day. It will always be defined on the following day
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(startCal.getTimeInMillis());
        endCal.add(Calendar.HOUR, 24);

        //Create values for each day and fill the sleep bar
        for (int i = 0; i < 7; i++) {
            List<AlarmEntry> entries = SqlTools.fetchAlarmEntries(adaptor, startCal, endCal, false);

            double sum = 0;
            int derivedRating = 0;
            int feeling = 0;
            // Sleep hours are summed over every entry in the window, while rating and feeling keep
            // the highest value. Either stays 0 when the day has no entries.
            for (int j = 0; j < entries.size(); j++) {
                AlarmEntry entry = entries.get(j);
                sum += entry.getSleepTimeInHours();
                if (entry.getRating() > derivedRating) {
                    derivedRating = entry.getRating();
                }

                if (entry.getFeeling() > feeling) {
                    feeling = entry.getFeeling();
                }
            }

            //setting up three possible bubbles depending on hte selected mood.
            //default, no bubble will be drawn at all.
            if (feeling == 1) {
                feelingBubble.add(i, -1.0, 0.5, Color.fromCode("#cc0000"));
            } else if (feeling == 2) {
                feelingBubble.add(i, -1.0, 0.5, Color.fromCode("#ffce1f"));
            } else if (feeling == 3) {
                feelingBubble.add(i, -1.0, 0.5, Color.GREEN);
            }

            // A zero-height point for every day keeps all seven days labelled on the bottom axis,
            // even when there is no bubble or sleep. The label takes the form "Mon\n14".
            baseLine.add(i, 0.0, simpleDateformat.format(startCal.getTime()), Color.BLACK);
            //adding each entry's SUM of sleeptime to the default bar
            sleepBar.add(i, sum);
            //if we have no sleep entries for the day, we just deactivate the mark
            if (sum == 0) {
                // Item i matches point i only because the bar gets exactly one point per loop
                // pass. A day with no sleep shows a bar of 0 with no label.
                sleepBar.getMarks().getItems().getItem(i).setVisible(false);
            }

            //adding the max rating of this day to the ratingbar
            ratingBar.add(i, derivedRating);
            // Adding DAY_OF_WEEK moves both ends of the window forward by one day.
            startCal.add(Calendar.DAY_OF_WEEK, 1);
            endCal.add(Calendar.DAY_OF_WEEK, 1);
        }
        //close database
        adaptor.close();

        //TODO find a better way for bubble scaling
        //Creates a phantom bubble, solely for the scope of making the bubble display bigger
        Bubble phantom = new Bubble(chart.getChart());
        // This phantom bubble only stretches the axis range so the real bubbles draw larger. Its
        // extra point at y = -2 makes room below zero for the feeling bubbles plotted at y = -1.
        phantom.add(0.0, 9.0, 0.0);
        if (isDisplayFeeling) {
            phantom.add(1.0, -2.0, 0.0);
        }
        phantom.setShowInLegend(false);

        //hide elements if unchecked
        if (!isDisplayRating) {
            ratingBar.setVisible(false);
        }

        if (!isDisplayFeeling) {
            feelingBubble.setVisible(false);
            chart.getAxes().getLeft().setMinimumOffset(0);
        } else {
            // The extra offset keeps the y = -1 feeling bubbles inside the plot area.
            chart.getAxes().getLeft().setMinimumOffset(2);
        }

        // This is the single repaint after all series are rebuilt.
        chart.refreshControl();
    }

    /**
     * Creates an image of the statistics chart and shares it through a chooser
     */
    private void shareChart() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            // These colours are switched only for the exported image, so the dark theme does not
            // go into the PNG.
            chart.getPanel().getBorderPen().setColor(Color.WHITE);
            chart.setBackground(Color.WHITE);
            chart.getAxes().getLeft().getLabels().getFont().setColor(Color.BLACK);
            chart.getAxes().getBottom().getLabels().getFont().setColor(Color.BLACK);

            File folder = new File(Environment.getExternalStorageDirectory(), getPackageName());
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The same file name is used every time, so each share overwrites the previous image.
            File pngFile = new File(folder, "sleep_chart.png");
            Log.d("CHART", "saving image to " + pngFile.getAbsolutePath());
            try {
                OutputStream os = new FileOutputStream(pngFile.getAbsolutePath());
                // The bottom title appears only in the exported image. initCharts() below resets
                // it to empty.
                chart.getAxes().getBottom().getTitle().setText("\n\n\ncreated by Example Software");
                chart.getExport().getImage().image(800, 600).save(os);
                os.close();
                Uri uri = Uri.fromFile(pngFile);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // Set properties of mail
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
                emailIntent.setType("image/png");
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
            } catch (IOException e) {
                Log.e("CHART", e.getMessage(), e);
            }
        }
        // This runs even when storage is not mounted or the write failed. It restores the dark
        // colours, the empty bottom title and the range header.
        initCharts();
    }
}
