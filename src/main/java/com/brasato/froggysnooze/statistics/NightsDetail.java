/*
 * Shows the details of one recorded night, chosen by the long "ID" extra of the launching intent.
 * onCreate reads that id and calls init, which sets up the action bar and the page-drag listener,
 * titles the screen with the night's date, and draws a movement chart when tracking data exists
 * for the night's range. Each onResume rebuilds the detail list: displayDetails fills Container
 * rows, which CustomListAdapter hands to ListHolder for rendering. The last row carries edit and
 * delete buttons, and delete removes the entry and its movement data. The single chart field is
 * shared by init, displayChart and shareChart, which restyles it for export and then restores it
 * through initChart.
 */
package com.brasato.froggysnooze.statistics;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmero.database.CategoryChildItem;
import com.telmero.media.SoundManager;
import com.telmero.moon.MoonPhaseFinder;
import com.telmero.tools.CategoryManager;
import com.telmero.tools.NumberTools;
import com.telmero.tools.StringTools;
import com.telmero.ui.ActionBar;
import com.telmero.ui.DragableListener;
import com.telmero.ui.DragableSpace;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.brasato.froggysnooze.marketing.ChartHelp;
import com.brasato.froggysnooze.sleepentry.AddSleepEntry;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.AxisLabelStyle;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.functions.Smoothing;
import com.steema.teechart.languages.Language;
import com.steema.teechart.styles.Line;
import com.steema.teechart.styles.MarksStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NightsDetail extends BaseActivity {

  /**
   * Caches the four sections of one inflated row. populateFrom shows the text, image or moon
   * section that matches the Container's flag and hides the other two. The three background
   * drawables are loaded for each holder, so every row view has its own instances.
   */
  private class ListHolder {
    private RelativeLayout imageRow;
    private RelativeLayout moonRow;
    private RelativeLayout textRow;
    private RelativeLayout button;

    private View line;
    Drawable backgroundTopNormal = getResources().getDrawable(
        R.drawable.metalbg_top);
    Drawable backgroundMidNormal = getResources().getDrawable(
        R.drawable.metalbg_mid);
    Drawable backgroundBtmNormal = getResources().getDrawable(
        R.drawable.metalbg_btn);

    ListHolder(View row) {
      imageRow = (RelativeLayout) row.findViewById(R.id.imageRow);
      moonRow = (RelativeLayout) row.findViewById(R.id.moonRow);
      textRow = (RelativeLayout) row.findViewById(R.id.textRow);
      button = (RelativeLayout) row.findViewById(R.id.button);

      line = row.findViewById(R.id.line);
    }

    /**
     * The button bar is hidden first because row views are recycled; only a last text row or a
     * last moon row shows it again. The flags are tested in the order text, image, moon, so the
     * first true flag wins.
     */
    void populateFrom(final Container r) {

      button.setVisibility(View.GONE);

      if (r.isTextRow) {
        imageRow.setVisibility(View.GONE);
        moonRow.setVisibility(View.GONE);
        textRow.setVisibility(View.VISIBLE);

        textRow.setBackgroundDrawable(backgroundTopNormal); // default
        if (r.isFirst) {
          textRow.setBackgroundDrawable(backgroundTopNormal);
        }
        else if (r.isLast) {
          textRow.setBackgroundDrawable(backgroundBtmNormal);
          button.setVisibility(View.VISIBLE);

          // Binds edit and delete to this row's entry. The listeners are replaced each time the
          // row is populated, so a recycled view never keeps a previous row's id.
          setButtons(r.entryId);

        }
        else {
          textRow.setBackgroundDrawable(backgroundMidNormal);
        }

        ((TextView) textRow.findViewById(R.id.title)).setText(r.title);
        ((TextView) textRow.findViewById(R.id.result)).setText(r.result);

        if (r.isRedText) {
          ((TextView) textRow.findViewById(R.id.result)).setTextColor(getResources().getColor(R.color.red));
        }
        else {
          // myColor is an activity field with 0 meaning not captured yet. The first non-red text
          // row stores its default text colour there, so a recycled view that was turned red can
          // be reset to the normal colour.
          if (myColor == 0) {
            myColor = ((TextView) textRow.findViewById(R.id.result)).getTextColors().getDefaultColor();
          }
          ((TextView) textRow.findViewById(R.id.result)).setTextColor(myColor);
        }

        if (r.isComingSoon) {
        }

        // The size is set on every pass because of recycling: 12 for the multi-line category and
        // notes rows, 14 for all others.
        if (r.isLongText) {
          ((TextView) textRow.findViewById(R.id.result)).setTextSize(12);
        }
        else {
          ((TextView) textRow.findViewById(R.id.result)).setTextSize(14);
        }
      }
      else if (r.isImageRow) {
        imageRow.setVisibility(View.VISIBLE);
        moonRow.setVisibility(View.GONE);
        textRow.setVisibility(View.GONE);

        ((ImageView) imageRow.findViewById(R.id.imageLeft)).setImageDrawable(r.imageLeft);
        ((ImageView) imageRow.findViewById(R.id.imageRight)).setImageDrawable(r.imageRight);
      }
      else if (r.isMoonEntry) {
        // In displayDetails the moon row is the one marked isFirst, so it gets the top background
        // that starts the panel group.
        if (r.isFirst) {
          moonRow.setBackgroundDrawable(backgroundTopNormal);
        }
        else if (r.isLast) {
          moonRow.setBackgroundDrawable(backgroundBtmNormal);
          button.setVisibility(View.VISIBLE);

          setButtons(r.entryId);
        }
        else {
          moonRow.setBackgroundDrawable(backgroundMidNormal);
        }

        moonRow.setVisibility(View.VISIBLE);
        ((TextView) moonRow.findViewById(R.id.title)).setText(r.title);
        // Shifts the moon image inside this row according to the phase on the night's start day.
        getMoonPhase(r.startTime, moonRow);

        imageRow.setVisibility(View.GONE);
        textRow.setVisibility(View.GONE);
      }
    }

    /**
     * Edit opens AddSleepEntry with EDIT set to true and ID set to the given id. Delete only opens
     * the confirmation dialog, and delete() then works on the activity's entryId rather than on
     * this parameter.
     */
    private void setButtons(final long id) {
      FrogButton editButton = (FrogButton) button.findViewById(R.id.edit);

      editButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Intent intent = new Intent(NightsDetail.this.getBaseContext(), AddSleepEntry.class);
          intent.putExtra("EDIT", true);
          intent.putExtra("ID", id);
          startActivity(intent);
        }
      });
      FrogButton deleteButton = (FrogButton) button.findViewById(R.id.cancel);
      deleteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          showConfirmDialog();
        }
      });
    }
  };

  /**
   * Plain model for one list row. In displayDetails each row sets exactly one of isImageRow,
   * isTextRow or isMoonEntry. isFirst and isLast pick the top or bottom background, and isLast
   * also shows the edit and delete buttons.
   */
  class Container {
    public Drawable imageLeft;
    public Drawable imageRight;

    public String title;
    public String result;

    public long startTime;

    public boolean isRedText = false;
    public boolean isLongText = false;
    public boolean isComingSoon = false;
    public boolean isImageRow = false;
    public boolean isTextRow = false;
    public boolean isMoonEntry = false;

    public long entryId;

    public boolean isFirst = false;
    public boolean isLast = false;

    public boolean isTextAndImageRow = false;
  }

  /**
   * Keeps its own model list next to the ArrayAdapter storage. add writes to both, but getView
   * reads only from model, so rows must go in through add(Container). The item id is simply the
   * position.
   */
  private class CustomListAdapter extends ArrayAdapter<Container> {

    private List<Container> model = new ArrayList<Container>();

    CustomListAdapter(Context context) {
      super(context, R.layout.statistics_nights_detail_list);
    }

    @Override
    public long getItemId(int position) {
      return (position);
    }

    @Override
    public void add(Container object) {
      model.add(object);
      super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View row = convertView;
      ListHolder holder;

      // A new row is inflated and given a ListHolder tag only when there is no recycled view;
      // otherwise the holder stored in the tag is reused.
      if (row == null) {
        row = getLayoutInflater().inflate(R.layout.statistics_nights_detail_list, parent, false);

        holder = new ListHolder(row);
        row.setTag(holder);
      } else {
        holder = (ListHolder) row.getTag();
      }

      holder.populateFrom(model.get(position));

      return (row);
    }
  }

  private static final String TAG = "NIGHTS_DETAIL";
  /**
   * Alarm entry id taken from the intent. Every database lookup, the category queries and delete()
   * use it.
   */
  private long entryId;

  private TChart chart;
  /**
   * Added to every movement value and used as the value for intervals without movement, so the
   * baseline of the curve sits at 0.5 instead of 0.
   */
  private static final float CHART_OFFSET = 0.5f;
  /**
   * One-based number of the visible page. The drag listener sets it and displayPageIndicator reads
   * it.
   */
  private int page = 1;

  private DragableSpace ds;
  private int myColor = 0;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.statistics_nights_detail);

    Bundle extras = getIntent().getExtras();
    if (extras != null) {
	    entryId = extras.getLong("ID");
    }
    else {
    	Log.e(TAG, "Not good, there is no ID passed via the intent to this class");
    	finish();
    }
    // Created before init because initChart and displayChart draw into this field. The chart
    // library is switched to the device's language just below.
    chart = new TChart(getBaseContext());
    Language.activate(Locale.getDefault().getLanguage());

    init();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The list is rebuilt on every resume, so changes saved in AddSleepEntry show up when the user
    // comes back.
    findViewById(R.id.statistics_nights_detail).invalidate();
    initStatistics();
  }

  private void init() {
    initActionBar(false, false);

    // if sdcard is present we show the share button
    String state = Environment.getExternalStorageState();
    // Share and help are added only while external storage is mounted, because shareChart writes
    // its PNG there. Both are inserted at index 0.
    if (state.equals(Environment.MEDIA_MOUNTED)) {
      ActionBar.Action shareAction = new ActionBar.Action() {
        @Override
        public void performAction(View view) {
          shareChart();
        }

        @Override
        public int getDrawable() {
          return R.drawable.ic_action_share;
        }
      };
      actionBar.addAction(shareAction, 0);

      ActionBar.Action helpAction = new ActionBar.Action() {
        @Override
        public void performAction(View view) {
          startActivity(getBaseContext(), ChartHelp.class);
        }

        @Override
        public int getDrawable() {
          return R.drawable.help;
        }
      };
      actionBar.addAction(helpAction, 0);
    }
    Log.d(TAG, "0 is landscape ori=" + getResources().getConfiguration().orientation);
    // The date title shows only when the orientation is known and is not landscape.
    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_UNDEFINED &&
        getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
      findViewById(R.id.title).setVisibility(View.VISIBLE);
    }
    else {
      findViewById(R.id.title).setVisibility(View.GONE);
    }

    displayContent();

    DBAdaptor dba = new DBAdaptor(getBaseContext());
    dba.open();
    AlarmEntry mAlarmEntry = SqlTools.fetchAlarmEntry(dba, entryId);

    // align the start to a multiple of 5 minutes
    long remainder = mAlarmEntry.getStartTimestamp() % 300000;
    // This changes only the in-memory entry; nothing here writes it back. For example, a start
    // 150,000 ms past a 5-minute boundary is moved back by 150,000 ms. The title and the chart
    // both use the aligned value.
    mAlarmEntry.setStartTimestamp(mAlarmEntry.getStartTimestamp() - remainder);
    // The result decides between drawing the chart and showing the no-data text.
    boolean matchFound = SqlTools.hasTrackingDate(dba, mAlarmEntry.getStartTimestamp(), mAlarmEntry.getEndTimestamp());
    dba.close();

    TextView tv = (TextView) findViewById(R.id.title);
    DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(mAlarmEntry.getStartTimestamp());
    // Two hours are subtracted before formatting, so a bedtime of 00:30 is dated with the previous
    // day (22:30).
    c.add(Calendar.HOUR_OF_DAY, -2);
    tv.setText(getString(R.string.detail_title) + " " + dateFormat.format(c.getTime()));

    Calendar startTime = Calendar.getInstance();
    startTime.setTimeInMillis(mAlarmEntry.getStartTimestamp());

    Calendar endTime = Calendar.getInstance();
    endTime.setTimeInMillis(mAlarmEntry.getEndTimestamp());

    if (matchFound) {
      LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
      Log.d(TAG, "start=" + startTime.getTime().toString() + " end=" + endTime.getTime().toString());
      dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());
      Date start = new Date(mAlarmEntry.getStartTimestamp());
      // displayChart fills the chart field and returns it; the local variable refers to the same
      // object.
      TChart chart = displayChart(mAlarmEntry.getStartTimestamp(), mAlarmEntry.getEndTimestamp(), dateFormat.format(start));
      layout.addView(chart);
    }
    else {
      // Without tracking data the chart container is hidden and the no-data text is shown instead.
      LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutTchart_detail);
      layout.setVisibility(View.GONE);
      findViewById(R.id.text_no_data).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reads the entry again without the 5-minute alignment done in init, so the bedtime row shows
   * the stored start time.
   */
  private void initStatistics() {
    DBAdaptor dba = new DBAdaptor(getBaseContext());
    dba.open();
    AlarmEntry mAlarmEntry = SqlTools.fetchAlarmEntry(dba, entryId);
    dba.close();

    displayDetails(mAlarmEntry);
    chart.invalidate();
  }

  /**
   * Builds a new adapter on each call. The rows are added in this order: feeling and rating
   * images, moon phase (first), duration, real sleep, deficit or gain, ideal time, bedtime,
   * wake-up, form usage, activities, medicaments, interruptions, and notes (last).
   */
  private void displayDetails(AlarmEntry mAlarmEntry) {

    CustomListAdapter adapter = new CustomListAdapter(getBaseContext());
    ListView listView = (ListView) findViewById(R.id.list);

    Container c = new Container();
    // When getSkipped() is above -1, feeling and rating choose the images. Otherwise both show
    // neutral images. The form-usage row further down uses the same test.
    if (mAlarmEntry.getSkipped() > -1) {
      Drawable moodDrawable = null;
      if (mAlarmEntry.getRating() > -1) {
        // The rating becomes a drawable name, for example rating 3 gives sheep_3. If no drawable
        // has that name, getIdentifier returns 0 and getDrawable(0) throws
        // Resources.NotFoundException.
        String drawableName = "sheep_" + mAlarmEntry.getRating();
        int iconId = getResources().getIdentifier(drawableName, "drawable", getPackageName());
        moodDrawable = getResources().getDrawable(iconId);
      }
      else {
        moodDrawable = getResources().getDrawable(R.drawable.sheep_0); // no mood set
      }

      Drawable feelingDrawable = null;
      // Feeling 1, 2 and 3 map to the sad, ok and happy frog; any other value gets the deactivated
      // image.
      if (mAlarmEntry.getFeeling() == 1) {
        feelingDrawable = getResources().getDrawable(R.drawable.frog_sad);
      }
      else if (mAlarmEntry.getFeeling() == 2) {
        feelingDrawable = getResources().getDrawable(R.drawable.frog_ok);
      }
      else if (mAlarmEntry.getFeeling() == 3) {
        feelingDrawable = getResources().getDrawable(R.drawable.frog_happy);
      }
      else {
        feelingDrawable = getResources().getDrawable(R.drawable.frog_happy_deactivated); // no feeling set
      }

      c.imageLeft = feelingDrawable;
      c.imageRight = moodDrawable;
      c.isImageRow = true;
      c.entryId = mAlarmEntry.getId();
      adapter.add(c);
    }
    else {
      c.imageLeft = getResources().getDrawable(R.drawable.frog_happy_deactivated);
      c.imageRight = getResources().getDrawable(R.drawable.sheep_0);
      c.isImageRow = true;
      c.entryId = mAlarmEntry.getId();
      adapter.add(c);
    }

    c = new Container();
    c.title = getString(R.string.moon_phase);
    c.startTime = mAlarmEntry.getStartTimestamp();
    c.isMoonEntry = true;
    c.isFirst = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c = new Container();
    c.title = getString(R.string.duration);
    c.result = String.valueOf(mAlarmEntry.getSleepDurationString());
    c.isTextRow = true;
    c.isFirst = false;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c = new Container();
    c.title = getString(R.string.real_sleep_time);

    // The measured sleep is summed over the whole start-to-end range of the entry.
    DBAdaptor dba = new DBAdaptor(this);
    dba.open();
    long realSleepMilli = SqlTools.getRealTimeSleep(dba, mAlarmEntry.getStartTimestamp(), mAlarmEntry.getEndTimestamp());
    dba.close();

    Log.d(TAG, "real sleep time=" + realSleepMilli);

    // The cast binds before the division, so realSleepMilli is narrowed to int first. Results stay
    // correct only up to Integer.MAX_VALUE ms, about 24.8 days. 27,000,000 ms gives 7 hours 30
    // minutes. Anything under 2 minutes, including 0, shows as 1 minute.
    int seconds = (int) realSleepMilli / 1000; // round down
    int hours = seconds / 3600;
    String realSleepText = "";
    int minutes = (seconds - (hours * 3600)) / 60;
    // Under one hour only minutes are shown; from one hour up, hours and minutes are both shown.
    if (hours < 1) {
      if (minutes < 2) {
        realSleepText = "1 " + getResources().getString(R.string.minute);
      }
      else {
        realSleepText = minutes + " " + getResources().getString(R.string.minutes);
      }
    }
    else {
      realSleepText = (hours + " " + getResources().getString(R.string.hours) + "  " + minutes + " " + getResources().getString(R.string.mins));
    }

    c.result = realSleepText;
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    // The ideal time is stored in hours, so 7.5 becomes 27,000,000 ms. A positive difference is a
    // gain and a negative one a deficit.
    long idealMilli = (long) (mAlarmEntry.getIdealSleepTime() * 60.00 * 60.00 * 1000.00);
    long diffMilli = realSleepMilli - idealMilli;

    Log.d(TAG, "sleep = " + idealMilli + "mAlarmEntry.getIdealSleepTime()=" + mAlarmEntry.getIdealSleepTime() );
    // Example: real sleep 6 h against an ideal of 7.5 h gives -5,400,000 ms, which is 5,400 s, or
    // 1 hour 30 minutes, shown with a minus sign in red. Differences under 2 minutes show the
    // "none" text. A difference of exactly 0 counts as a gain with "+ ".
    seconds = (int) Math.abs(diffMilli) / 1000; // round down
    hours = seconds / 3600;
    minutes = (seconds - (hours * 3600)) / 60;
    String timestring = "";
    if (hours < 1) {
      if (minutes < 2) {
        timestring = getResources().getString(R.string.none);
      }
      else {
        timestring = (minutes + " " + getResources().getString(R.string.minutes));
      }
    }
    else {
      timestring = (hours + " " + getResources().getString(R.string.hours) + "  " + minutes + " " + getResources().getString(R.string.mins));
    }

    c = new Container();
    if (diffMilli  < 0) {
      c.title = getString(R.string.detail_deficit);
      c.result = "- " + timestring;
      c.isRedText = true;
    }
    else {
      c.title = getString(R.string.detail_gained);
      c.result = "+ " + timestring;
    }
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c = new Container();
    c.title = getString(R.string.ideal_sleep_time);
    // The ideal time is printed as stored, for example 7.5 followed by the hours text.
    c.result = mAlarmEntry.getIdealSleepTime() + " " + getString(R.string.hours);
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    // Only the minutes are zero-padded, so 7:05 stays 7:05 and 23:40 stays 23:40; the hour is
    // never padded.
    Calendar c2 = new GregorianCalendar();
    c2.setTimeInMillis(mAlarmEntry.getStartTimestamp());
    int hour = c2.get(Calendar.HOUR_OF_DAY);
    int min = c2.get(Calendar.MINUTE);
    String time = null;
    if (min < 10) {
      time = hour + ":0" + min;
    }
    else {
      time = hour + ":" + min;
    }
    c = new Container();
    c.title = getString(R.string.detail_bedtime);
    c.result = time;
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c2.setTimeInMillis(mAlarmEntry.getEndTimestamp());
    hour = c2.get(Calendar.HOUR_OF_DAY);
    min = c2.get(Calendar.MINUTE);

    if (min < 10) {
      time = hour + ":0" + min;
    }
    else {
      time = hour + ":" + min;
    }
    c = new Container();
    c.title = getString(R.string.detail_wakeup);
    c.result = time;
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c = new Container();
    c.title = getString(R.string.form_usage);
    if (mAlarmEntry.getSkipped() > -1) {
      c.result = getString(R.string.yes);
    }
    else {
      c.result = getString(R.string.no);
    }
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    // Each of the three category lists is joined with a comma and a newline, so items A and B
    // become "A,\nB". An empty list shows the not-set text.
    CategoryManager cm = new CategoryManager(getBaseContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);
    List<CategoryChildItem> list = cm.get(
        entryId, "alarm_entry", "CATEGORY_ACTIVITIES");
    Log.d("CATEGORY_GROUP_LAYOUT", "entryId=" + entryId + " len=" + list.size());
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < list.size(); i++) {
      sb.append(list.get(i).getName());
      if (i < list.size() - 1) {
        // not last
        sb.append(",\n");
      }
    }
    c = new Container();
    c.title = getString(R.string.detail_activity);
    if (StringTools.isEmpty(sb.toString())) {
      c.result = getString(R.string.detail_not_set);
    }
    else {
      c.result = sb.toString();
    }
    c.isLongText = true;
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    list = cm.get(entryId, "alarm_entry", "CATEGORY_MEDICAMENTS");
    Log.d("CATEGORY_GROUP_LAYOUT", "entryId=" + entryId + " len=" + list.size());
    sb = new StringBuilder();

    for (int i = 0; i < list.size(); i++) {
      sb.append(list.get(i).getName());
      if (i < list.size() - 1) {
        // not last
        sb.append(",\n");
      }
    }
    c = new Container();
    c.title = getString(R.string.detail_medicament);
    if (StringTools.isEmpty(sb.toString())) {
      c.result = getString(R.string.detail_not_set);
    }
    else {
      c.result = sb.toString();
    }
    c.isLongText = true;
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    list = cm.get(entryId, "alarm_entry", "CATEGORY_INTERRUPTION");
    Log.d("CATEGORY_GROUP_LAYOUT", "entryId=" + entryId + " len=" + list.size());
    sb = new StringBuilder();

    for (int i = 0; i < list.size(); i++) {
      sb.append(list.get(i).getName());
      if (i < list.size() - 1) {
        // not last
        sb.append(",\n");
      }
    }
    c = new Container();
    c.title = getString(R.string.detail_interruption);
    if (StringTools.isEmpty(sb.toString())) {
      c.result = getString(R.string.detail_not_set);
    }
    else {
      c.result = sb.toString();
    }
    c.isLongText = true;
    c.isTextRow = true;
    c.isLast = false;
    c.entryId = mAlarmEntry.getId();
    adapter.add(c);

    c = new Container();
    c.title = getString(R.string.detail_notes);
    c.isLongText = true;
    if (StringTools.isEmpty(mAlarmEntry.getNotes())) {
      c.result = getString(R.string.detail_not_set);
    }
    else {
      c.result = mAlarmEntry.getNotes();
    }
    c.isTextRow = true;
    c.entryId = mAlarmEntry.getId();
    // Only the notes row is marked last, so it alone gets the bottom background and the edit and
    // delete buttons.
    c.isLast = true;
    adapter.add(c);

    listView.setAdapter(adapter);
    listView.setSmoothScrollbarEnabled(true);
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setFastScrollEnabled(true);

    // Rows are display-only; the only interactive parts are the buttons on the last row.
    listView.setClickable(false);
    listView.setFocusableInTouchMode(false);

    listView.setHeaderDividersEnabled(false);
    listView.setFooterDividersEnabled(false);

    listView.setAdapter(adapter);
    listView.invalidateViews();
  }

  /**
   * Applies the on-screen chart style. shareChart calls it again after exporting, to undo the
   * white and black export colours and to clear the bottom axis title it sets.
   */
  private void initChart() {

    chart.getPanel().setBorderRound(20);
    chart.getPanel().getBorderPen().setWidth(1);
    chart.getPanel().getBorderPen().setColor(
        com.steema.teechart.drawing.Color.fromCode("#030040"));
    chart.getPanel().getBorderPen().setVisible(true);
    chart.getPanel().setMarginBottom(10);

    chart.setBackground(com.steema.teechart.drawing.Color.fromCode("#a8a8a8"));
    chart.getWalls().getBack().setVisible(false);

    chart.getAspect().setView3D(false);

    // automatically repaint the chart
    chart.setAutoRepaint(true);

    // hide the legend
    chart.getLegend().setVisible(false);

    // disallow zooming of the view
    chart.getZoom().setAllow(false);

    // hide the header title
    chart.getHeader().setVisible(false);

    // initialize the fonts for the bottom axis and the left axis
    chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
    chart.getAxes().getBottom().getLabels().getFont().setName("Arial");

    chart.getAxes().getLeft().getLabels().setVisible(true);
    // The TEXT label style makes the left axis show only the custom items that displayChart adds,
    // here the single deep-sleep label.
    chart.getAxes().getLeft().getLabels().setStyle(AxisLabelStyle.TEXT);
    chart.getAxes().getLeft().getLabels().setAngle(90);
    chart.getAxes().getLeft().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

    // no text
    chart.getAxes().getBottom().getTitle().setText("");

    // automatically adjust the maximum axis value
    chart.getAxes().getLeft().setAutomatic(true);
    chart.getAxes().getLeft().setMaximumOffset(10);
  }

  /**
   * Builds three series: a hidden raw movement series, a horizontal deep-sleep reference line, and
   * a smoothed visible curve computed from the raw series. Points are taken every 5 minutes from
   * the start until 10 minutes after the end, with at most 300 points.
   */
  private TChart displayChart(long startMilli, long endMilli, String date) {

    initChart();

    // the recorded sleep
    Line recordedSleep = new Line(chart.getChart());
    recordedSleep.setColor(com.steema.teechart.drawing.Color.BLUE);
    recordedSleep.getMarks().setStyle(MarksStyle.VALUE);

    Line sleepLine = new Line(chart.getChart());
    sleepLine.setColor(com.steema.teechart.drawing.Color.fromCode("#cc0000"));
    sleepLine.getLinePen().setStyle(DashStyle.SOLID);
    sleepLine.getLinePen().setWidth(2);

    double deepSleepLine = 1.20;
    DBAdaptor dba = new DBAdaptor(getBaseContext());
    dba.open();

    Calendar calStart = Calendar.getInstance();
    calStart.setTimeInMillis(startMilli);
    // plus 15 min
    calStart.add(Calendar.MINUTE, 15);

    Calendar calEnd = Calendar.getInstance();
    calEnd.setTimeInMillis(endMilli);
    // minus 15 min
    calEnd.add(Calendar.MINUTE, -15);

    Cursor c = null;


    // The deep-sleep level is the lowest speed above 0.5 in the night trimmed by 15 minutes at
    // each end, raised by 0.70. A minimum of 0.8 puts the line at 1.5. The 1.20 default stays when
    // no speed above 0.5 is found, as min() then gives NULL.
    c = dba.rawQuery(
        "select min(SPEED) from movement_data " +
            " where TIMESTAMP_MILLI >= " + calStart.getTimeInMillis() +
            " and TIMESTAMP_MILLI <= " + calEnd.getTimeInMillis() +
            " and SPEED > 0.5");

    // The isAfterLast check covers an empty result, and isNull covers a min() with no matching
    // rows.
    c.moveToFirst();
    if (!c.isAfterLast() && !c.isNull(0)) {
      deepSleepLine = c.getDouble(0);
      // added these to make the sleep line more horizontal and slightly clipped
      deepSleepLine += 0.70;
    }

    c.close();
    Log.d(TAG, "Deep Sleep line = " + deepSleepLine);

    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(startMilli);

    long timestamp = 0;

    // All readings in the full range, ordered by ID; the loop below walks this cursor forward one
    // row at a time.
    c = dba.rawQuery(
        "select SPEED, TIMESTAMP_MILLI  from movement_data  where TIMESTAMP_MILLI >= " +
            startMilli +
            " and TIMESTAMP_MILLI <= " + endMilli +
            " ORDER BY ID");
    c.moveToFirst();
    int i = 0;

    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

    // plus 10 min
    endMilli += 10 * 60 * 1000;

    while (cal.getTimeInMillis() <= endMilli && i < 300) {

      // Once the readings are used up, the timestamp is placed just after the slot time, so the
      // test below fails and the slot gets the baseline.
      timestamp = cal.getTimeInMillis() + 100; // 100 is no movement for sure
      if (!c.isAfterLast()) {
        // get the real next timestamp
        timestamp = c.getLong(c.getColumnIndex("TIMESTAMP_MILLI"));
      }

      // A slot uses at most one reading, the next one in the cursor, and only if that reading is
      // not later than the slot time. Extra readings carry over to later slots in order.
      if (timestamp <= cal.getTimeInMillis()) {
        // add the value into the chart
        if (!c.isAfterLast()) {

          // Example: a speed of 1.2 is drawn at 1.7, while 7.0 would give 7.5 and is capped at
          // 6.5.
          float speed = c.getFloat(c.getColumnIndex("SPEED")) + CHART_OFFSET;
          if (speed > 6.5) {
            speed = 6.5f;
          }

          recordedSleep.add(i, speed, sdf.format(cal.getTime()));
          c.moveToNext();
        }
        else {
          recordedSleep.add(i, CHART_OFFSET, sdf.format(cal.getTime()));
        }
      }
      else {
        // no movement in this interval
        recordedSleep.add(i, CHART_OFFSET, sdf.format(cal.getTime()));
      }

      // prepare sleep line
      sleepLine.add(i, deepSleepLine, sdf.format(cal.getTime()));

      // next timestamp
      cal.add(Calendar.MINUTE, 5);
      i++;
    }

    // The left axis keeps a single label, the deep-sleep text, placed at the deep-sleep level.
    chart.getAxes().getLeft().getLabels().getItems().clear();
    chart.getAxes().getLeft().getLabels().getItems().
        add(deepSleepLine, getResources().getString(R.string.deep_sleep)).
        getFont().setSize(16);
    chart.getAxes().getLeft().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);

    // the more values, the more zoom/scrolling is needed, adjust the increment
    if (i < 7) {
      chart.getAxes().getBottom().setIncrement(1);
    }
    else if (i < 26) {
      chart.getAxes().getBottom().setIncrement(6);
    }
    else {
      chart.getAxes().getBottom().setIncrement(12);
    }

    chart.getAxes().getBottom().getLabels().getFont().setSize(16);
    chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.WHITE);
    chart.getAxes().getBottom().getLabels().getFont().setName("Arial");

    // add the last value with the baseline offset to pad the end of the chart
    recordedSleep.add(i, CHART_OFFSET);
    sleepLine.add(i, deepSleepLine);

    // The visible movement curve is this smoothed copy of recordedSleep, which is hidden but must keep
    // its points, because it is the data source.
    Line line = new Line(chart.getChart());
    line.setColor(com.steema.teechart.drawing.Color.fromCode("#13729e"));
    Smoothing s = new Smoothing();
    // The smoothed curve is recomputed from the hidden raw series by checkDataSource below.
    s.setFactor(50);
    line.setFunction(s);
    line.setDataSource(recordedSleep);
    line.checkDataSource();
    line.getLinePen().setWidth(3);

    recordedSleep.setVisible(false);

    // The cursor and database are closed only here, because the sampling loop reads from the
    // cursor the whole time.
    c.close();
    dba.close();

    return chart;
  }

  /**
   * Takes local midnight of the start day, asks MoonPhaseFinder for the visible fraction and the
   * angle, and scrolls the image sideways by 46 times that fraction; for example, 0.5 gives 23.
   * The angle and the hemisphere preference choose the direction.
   */
  private void getMoonPhase(long startTime, View propsView) {

    ImageView iv = (ImageView) propsView.findViewById(R.id.black_moon_image);
    TextView tv = (TextView) propsView.findViewById(R.id.full_moon);

    Calendar gregCal = Calendar.getInstance(TimeZone.getDefault());
    gregCal.setTimeInMillis(startTime);

    gregCal.set(Calendar.HOUR_OF_DAY, 0);
    gregCal.set(Calendar.MINUTE, 0);
    gregCal.set(Calendar.SECOND, 0);

    double percent = MoonPhaseFinder.getMoonVisiblePercent(gregCal);
    double angle = MoonPhaseFinder.getMoonAngle(gregCal);

    SharedPreferences prefs = getSharedPreferences("froggysnooze_preference", MODE_PRIVATE);
    boolean isSouthernHemisphere = prefs.getBoolean("PREF_HEMISPHERE", false);

    // the shadow moves to the opposite side on the southern hemisphere
    if (isSouthernHemisphere) {
      if (angle > 180) {
        int x = (int) (46 * (percent));
        iv.scrollTo(x, 0);
      }
      else {
        int x = (int) (46 * (percent));
        iv.scrollTo(-x, 0);
      }
    }
    else {
      if (angle > 180) {
        int x = (int) (46 * (percent));
        iv.scrollTo(-x, 0);
      }
      else {
        int x = (int) (46 * (percent));
        iv.scrollTo(x, 0);
      }
    }

    // The full-moon text appears only when the fraction rounds to 1.00 and the angle is at least
    // 180. INVISIBLE keeps its space in the layout.
    if (NumberTools.round(percent, 2) == 1.0 && angle >= 180) {
      tv.setVisibility(View.VISIBLE);
    }
    else {
      tv.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Installs the drag listener on the page container. After each move, page becomes the
   * container's zero-based indicator plus one, the dots are redrawn and both views are
   * invalidated.
   */
  private void displayContent() {

    // first initialize the helper class to handle the dragging of the screen
    ds = (DragableSpace) findViewById(R.id.details);
    ds.setDragableListener(new DragableListener() {
      @Override
      public boolean afterMove() {
        int currentPage = ds.getPageIndicator();
        Log.d("INTRO", "after() currentPage=" + currentPage + " page=" + page);
        page = currentPage + 1;
        displayPageIndicator();
        findViewById(R.id.statistics_nights_detail).invalidate();
        findViewById(R.id.details).invalidate();
        return false;
      }
    });
  }

  /**
   * Handles only dot1 and dot2, found by name. The dot whose number equals page is shown full, the
   * other empty.
   */
  private void displayPageIndicator() {
    Resources res = getResources();
    for (int i = 1; i < 3; i++) {
      int id = res.getIdentifier("dot" + i, "id", getPackageName());
      Log.d("INTRO", "looking for dot=" + i);
      ImageView button = (ImageView) findViewById(id);
      if (i == page) {
        button.setImageDrawable(getResources().getDrawable(R.drawable.dot_full));
      }
      else {
        button.setImageDrawable(getResources().getDrawable(R.drawable.dot_empty));
      }
    }
  }

  /**
   * The entry must be loaded first, because its start and end times give the range of movement
   * data to delete; the entry itself is deleted afterwards. The sound and toast come before the
   * database work. NightsOverview is then started with CLEAR_TOP.
   */
  private void delete() {

    SoundManager.getInstance().playSound("paper");
    Toast.makeText(getBaseContext(), getResources().getString(R.string.removed),
        Toast.LENGTH_SHORT).show();
    DBAdaptor dba = new DBAdaptor(getBaseContext());
    dba.open();
    AlarmEntry e = SqlTools.fetchAlarmEntry(dba, entryId);
    SqlTools.deleteMovementData(dba, e.getStartTimestamp(), e.getEndTimestamp());
    SqlTools.deleteAlarmEntry(dba, entryId);
    dba.close();

    Intent intent = new Intent();
    intent.setClass(getBaseContext(), NightsOverview.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  /**
   * Only the positive button calls delete(); the negative button just closes the dialog.
   */
  private void showConfirmDialog() {
    new AlertDialog.Builder(this)
        .setIcon(android.R.drawable.ic_dialog_alert)
        .setTitle(R.string.delete_entry)
        .setMessage(R.string.delete_entry_yn)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            delete();
          } // onClick
        }) // setPositiveButton
        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }) // setNegativeButton
        .show(); // show
  }

  /**
   * Recolours the chart for export, writes an 800 by 600 PNG named sleep_chart.png into a folder
   * named after the package, replacing the file each time, and offers it through a share chooser
   * with read permission granted. An IOException is only logged. initChart runs afterwards in
   * every case and restores the on-screen style.
   */
  private void shareChart() {

    // check if we have a writable sdcard
    String state = Environment.getExternalStorageState();

    if (state.equals(Environment.MEDIA_MOUNTED)) {
      // We can read and write the media
      chart.getPanel().getBorderPen().setColor(com.steema.teechart.drawing.Color.WHITE);
      chart.setBackground(com.steema.teechart.drawing.Color.WHITE);
      chart.getAxes().getLeft().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.BLACK);
      chart.getAxes().getBottom().getLabels().getFont().setColor(com.steema.teechart.drawing.Color.BLACK);

      File dir = new File(Environment.getExternalStorageDirectory(), getPackageName());
      if (!dir.exists()) {
        dir.mkdirs();
      }
      File image = new File(dir, "sleep_chart.png");

      String filePath = image.getAbsolutePath();

      Log.d("CHART", "saving image to " + filePath);
      OutputStream out;

      try {
        out = new FileOutputStream(filePath);
        // initChart clears this title again after the export.
        chart.getAxes().getBottom().getTitle().setText("\ncreated by Sample Software");
        chart.getExport().getImage().image(800, 600).save(out);
        out.close();
        Uri uri = Uri.fromFile(image);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        emailIntent.putExtra(
            android.content.Intent.EXTRA_SUBJECT,
            getResources().getString(R.string.email_title));
        emailIntent.putExtra(
            android.content.Intent.EXTRA_TEXT,
            getResources().getString(R.string.email_content));
        emailIntent.setType("image/png");

        emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.share)));
      } catch (IOException e) {
        Log.e("CHART", e.getMessage(), e);
      }
    }
    initChart();
  }
}
