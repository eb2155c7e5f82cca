/*
 * Offers export actions for the sleep diary: copying the database to a "sleepDiary" backup and
 * restoring it, writing completed alarm entries to a CSV file that is handed to a send chooser,
 * and switching the stored auto-backup preference. Import asks for confirmation when alarm entries
 * already exist, and only a confirmed import then seeds the default category groups. exportCSV
 * must return true before either send method runs, and both read the file it wrote: the
 * external-storage folder when storage is mounted, otherwise the app's private files directory.
 * EXTERNAL_FILES_DIR is set in onCreate before init wires the buttons, since the export and send
 * paths depend on it.
 */
package com.brasato.froggysnooze.export;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.android.vending.licensing.LicensingManager;
import com.csvreader.CsvWriter;
import com.telmero.database.CategoryChildItem;
import com.telmero.database.CategoryRootEntity;
import com.telmero.tools.CategoryManager;
import com.telmero.ui.FrogButton;
import com.brasato.froggysnooze.BaseActivity;
import com.brasato.froggysnooze.Features;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.List;

public class ExportOverview extends BaseActivity {
  private static final String OUTPUT_FILE = "sleep_diary.csv";
  /**
   * Path under the external storage root, starting and ending with a slash; exportCSV appends it
   * directly to the root path when creating the folder, so the leading slash is needed there.
   */
  private String EXTERNAL_FILES_DIR;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.export_overview);

    EXTERNAL_FILES_DIR = "/Android/data/" + getPackageName() + "/files/";
    init();
  }

  private void init() {
    initActionBar();

    // Same preferences file name that the backup agent registers, so the auto-backup flag stored
    // here travels with platform backups.
    final SharedPreferences preferences = getSharedPreferences("froggysnooze_preference", Context.MODE_PRIVATE);
    
    FrogButton button = (FrogButton)findViewById(R.id.export_db);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
        String destFile = dbAdaptor.backupToSD("sleepDiary");
        if(destFile != null) {
          Toast.makeText(getBaseContext(), getResources().getString(R.string.backup_done) + " " + destFile,
              Toast.LENGTH_LONG).show();
        }
      }
    });

    button = (FrogButton)findViewById(R.id.export_import);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Only lite builds without the test flag are blocked; every other build may import.
        if(Features.isLite() && !Features.isTest()) {
          Toast.makeText(getBaseContext(), getString(R.string.trial_limited2), Toast.LENGTH_LONG).show();
        } else {
          DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
          dbAdaptor.open();
          // The adaptor is opened just for this check and closed again before restoreFromSD runs.
          boolean hasAlarmEntries = SqlTools.hasAlarmEntries(dbAdaptor);
          dbAdaptor.close();
          // With existing entries the import waits on the dialog; with none it restores at once,
          // and this direct path does not seed default categories.
          if(hasAlarmEntries) {
            showConfirmDialog();
          } else {
            boolean success = dbAdaptor.restoreFromSD("sleepDiary");
            if(!success) {
              Toast.makeText(getBaseContext(),
                  getResources().getString(R.string.import_failed) + " sleepDiary/sleep.db", Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getBaseContext(), getResources().getString(R.string.import_done), Toast.LENGTH_SHORT).show();
            }
          }
        }
      }
    });

    button = (FrogButton)findViewById(R.id.export_email_csv);
    button.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Only a fully mounted (writable) external storage takes the first branch; the send method
        // must match the location exportCSV(false/true) wrote to.
        if(isExternalStorageAvail()) {
          Log.d("EXPORTFILE", "Sending from external storage");
          if(exportCSV(false)) {
            sendEmailUsingSD();
          }
        } else {
          Log.d("EXPORTFILE", "Sending from internal storage");
          if(exportCSV(true)) {
            sendEmail();
          }
        }
      }
    });

    CheckBox autoBackup = (CheckBox)findViewById(R.id.auto_backup);
    // Defaults to unchecked when the preference has never been stored.
    autoBackup.setChecked(preferences.getBoolean("pref_enable_auto_backup", false));
    autoBackup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Lite builds force the box back to unchecked and never write the preference.
        if(Features.isLite()) {
          buttonView.setChecked(false);
          Toast.makeText(getBaseContext(), getString(R.string.pro_version_feature), Toast.LENGTH_SHORT).show();
        } else {
          // Setting the same state again does not trigger another change callback, so this does
          // not recurse.
          buttonView.setChecked(isChecked);
          SharedPreferences.Editor editor = preferences.edit();
          editor.putBoolean("pref_enable_auto_backup", isChecked);
          editor.commit();
        }
      }
    });
  }

  /**
   * Confirms overwriting existing data; "no" just dismisses, leaving the database untouched.
   */
  private void showConfirmDialog() {
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.warning).setMessage(R.string.existing_data)
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            DBAdaptor dbAdaptor = new DBAdaptor(getBaseContext());
            boolean success = dbAdaptor.restoreFromSD("sleepDiary");
            if(!success) {
              Toast.makeText(getBaseContext(),
                  getResources().getString(R.string.import_failed) + " sleepDiary/sleep.db", Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(getBaseContext(), getResources().getString(R.string.import_done), Toast.LENGTH_SHORT).show();
              // Runs only after a successful confirmed restore, refilling any category root group
              // that the restored database leaves empty.
              firstsetupCategories();
            }
          }
        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
          }
        }).show();
  }

  /**
   * A read-only mount or any other state returns false, sending the export to internal storage.
   */
  private boolean isExternalStorageAvail() {
    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
      return true;
    }
    return false;
  }

  /**
   * Returns false when writing failed, so that no partial file is sent.
   */
  private boolean exportCSV(boolean internal) {
    // Always the internal file path; it is deleted in both modes before anything is written.
    final File currentFile = new File(getFilesDir(), OUTPUT_FILE);

    Log.d("EXPORTFILE", "currentFile Path=" + currentFile.getAbsolutePath());

    FileOutputStream fos = null;
    File exportFile;
    DBAdaptor dbAdaptor = null;
    Cursor c = null;

    try {
      if(currentFile.exists()) {
        currentFile.delete();
      }
      // Internal mode truncates the private file; external mode opens with append false, so either
      // way the previous export is replaced.
      if(internal) {
        fos = this.openFileOutput(OUTPUT_FILE, Context.MODE_PRIVATE);
      } else {
        File exportDir = Environment.getExternalStorageDirectory();
        File folder = new File(exportDir + EXTERNAL_FILES_DIR);
        if(!folder.exists()) {
          folder.mkdirs();
        }

        exportFile = new File(exportDir, EXTERNAL_FILES_DIR + File.separator + OUTPUT_FILE);
        fos = new FileOutputStream(exportFile, false);
      }
      // UTF-8 byte order mark
      fos.write(0xef);
      fos.write(0xbb);
      fos.write(0xbf);

      // The BOM bytes go straight to the stream before CsvWriter wraps it, so they stay the first
      // bytes of the file; the writer then encodes all text as UTF-8.
      CsvWriter csvOutput = new CsvWriter(fos, ',', Charset.forName("UTF-8"));
      csvOutput.setTextQualifier('\"');

      // Header order must match the per-row writes below, where the numbered comments pair each
      // value with its header column.
      csvOutput.write("id");// 0
      csvOutput.write(getResources().getString(R.string.hd_start));// 1
      csvOutput.write(getResources().getString(R.string.hd_end));// 2
      csvOutput.write(getResources().getString(R.string.hd_duration));// 3
      csvOutput.write(getResources().getString(R.string.hd_real_sleep));// 4
      csvOutput.write(getResources().getString(R.string.hd_ideal_sleep));// 5

      csvOutput.write(getResources().getString(R.string.activities));// 6
      csvOutput.write(getResources().getString(R.string.medicaments));// 7
      csvOutput.write(getResources().getString(R.string.interruption));// 8

      csvOutput.write(getResources().getString(R.string.hd_rating));// 9
      csvOutput.write(getResources().getString(R.string.hd_feeling));// 10
      csvOutput.write(getResources().getString(R.string.hd_notes));// 11

      // Flushing here pushes the header out before the database work starts.
      csvOutput.endRecord();
      csvOutput.flush();
      
      // Date and time follow the device's user settings; each timestamp cell is the date and time
      // joined by a space.
      final java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(this);
      final java.text.DateFormat tf = android.text.format.DateFormat.getTimeFormat(this);
      Calendar calendar = Calendar.getInstance();
      // Category lookups open the same database file and schema version as DBAdaptor.
      CategoryManager catMgr = new CategoryManager(getBaseContext(), "sleep.db", DBAdaptor.DATABASE_VERSION);

      dbAdaptor = new DBAdaptor(this);
      dbAdaptor.open();
      // Only finished entries (with a stop time) are exported, oldest start first.
      c = dbAdaptor.query("alarm_entry", "STOP_TIMESTAMP IS NOT NULL", "START_TIMESTAMP", null);
      // An empty result leaves isAfterLast true, so the file holds only the header and the method
      // still returns true.
      c.moveToFirst();
      while(!c.isAfterLast()) {
        int entryId = c.getInt(c.getColumnIndex("ID"));
        csvOutput.write(entryId + "");// 0
        long start = c.getLong(c.getColumnIndex("START_TIMESTAMP"));
        long stop = c.getLong(c.getColumnIndex("STOP_TIMESTAMP"));
        calendar.setTimeInMillis(start);
        csvOutput.write(df.format(calendar.getTime()) + " " + tf.format(calendar.getTime()));// 1
        calendar.setTimeInMillis(stop);
        csvOutput.write(df.format(calendar.getTime()) + " " + tf.format(calendar.getTime()));// 2
        // Worked example: stop minus start of 25,500,000 ms gives 25500 seconds, 7 hours, (25500 -
        // 25200) / 60 = 5 minutes, written as "7:05"; leftover seconds are dropped.
        long duration = stop - start;
        int seconds = (int)duration / 1000;
        int hours = seconds / 3600;
        int minutes = (seconds - (hours * 3600)) / 60;
        if(minutes < 10) {
          csvOutput.write(hours + ":0" + minutes);// 3
        } else {
          csvOutput.write(hours + ":" + minutes);// 3
        }

        // The real sleep time reported by SqlTools for the same interval is formatted exactly like
        // the duration above.
        duration = SqlTools.getRealTimeSleep(dbAdaptor, start, stop);
        seconds = (int)duration / 1000;
        hours = seconds / 3600;
        minutes = (seconds - (hours * 3600)) / 60;
        if(minutes < 10) {
          csvOutput.write(hours + ":0" + minutes);// 4
        } else {
          csvOutput.write(hours + ":" + minutes);// 4
        }

        csvOutput.write(c.getString(c.getColumnIndex("IDEAL_SLEEP_TIME")));// 5
        
        // Child category names are joined with "; ", so children A and B give "A; B" and an entry
        // without children gives an empty cell.
        List<CategoryChildItem> catChilds = catMgr.get(entryId, "alarm_entry", "CATEGORY_ACTIVITIES");
        Log.d("CATEGORY_GROUP_LAYOUT", "entryId=" + entryId + " len=" + catChilds.size());
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < catChilds.size(); i++) {
          sb.append(catChilds.get(i).getName());
          if(i < catChilds.size() - 1) sb.append("; ");
        }
        csvOutput.write(sb.toString());// 6

        catChilds = catMgr.get(entryId, "alarm_entry", "CATEGORY_MEDICAMENTS");
        sb = new StringBuilder();
        for(int i = 0; i < catChilds.size(); i++) {
          sb.append(catChilds.get(i).getName());
          if(i < catChilds.size() - 1) sb.append("; ");
        }
        csvOutput.write(sb.toString());// 7

        catChilds = catMgr.get(entryId, "alarm_entry", "CATEGORY_INTERRUPTION");
        sb = new StringBuilder();
        for(int i = 0; i < catChilds.size(); i++) {
          sb.append(catChilds.get(i).getName());
          if(i < catChilds.size() - 1) sb.append("; ");
        }
        csvOutput.write(sb.toString());// 8
        
        // A negative SKIPPED value writes "N/A" into the last three columns; zero or positive
        // writes the stored rating, feeling and notes.
        int skipped = c.getInt(c.getColumnIndex("SKIPPED"));
        
        if(skipped < 0) {
          csvOutput.write("N/A");// 9
          csvOutput.write("N/A");// 10
          csvOutput.write("N/A");// 11
        } else {
          csvOutput.write(c.getString(c.getColumnIndex("RATING")));// 9
          csvOutput.write(c.getString(c.getColumnIndex("FEELING")));// 10
          csvOutput.write(c.getString(c.getColumnIndex("NOTES")));// 11
        }

        csvOutput.endRecord();
        c.moveToNext();
      }
      c.close();
      dbAdaptor.close();

      csvOutput.close();
      fos.flush();
      fos.close();
      // True is reached only after every row is written and all streams are closed.
      return true;
    } catch(IOException e) {
      // Only IOException is caught here; the same message is shown whichever storage was being
      // written.
      Toast.makeText(getBaseContext(), "Failed to save CSV to internal storage. Please contact developer. " + e.getMessage(),
          Toast.LENGTH_LONG).show();
      Log.e("trying to write CSV file.", e.getMessage(), e);
      // The cursor and the database are open only while the rows are written.
      if(c != null && !c.isClosed()) {
        c.close();
        dbAdaptor.close();
      }
      try {
        // Close failures are ignored so the method still reports false to the caller, which then
        // sends nothing.
        if(fos != null) fos.close();
      } catch(IOException ignored) {
      }
      return false;
    }
  }

  private void sendEmailUsingSD() {
    File exportDir = Environment.getExternalStorageDirectory();
    // Rebuilds the same external path exportCSV(false) wrote to.
    File myFile = new File(exportDir, EXTERNAL_FILES_DIR + File.separator + OUTPUT_FILE);

    Log.d("EXPORTFILE", "space=" + LicensingManager.length(myFile));
    
    // Sends only when the file exists and LicensingManager.length reports more than zero;
    // otherwise a toast is shown.
    if(myFile.exists() && LicensingManager.length(myFile) > 0) {
      Uri uri = Uri.fromFile(myFile);
      Intent emailIntent = new Intent(Intent.ACTION_SEND);
      emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
      emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
      emailIntent.setType("text/csv");
      emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
      // Lets the receiving app read the attached URI.
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_send)));
    } else {
      Toast.makeText(getBaseContext(), "YIKS! CSV File not found!  Please contact developer", Toast.LENGTH_SHORT).show();
    }
  }

  private void sendEmail() {
    Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.email_title));
    emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.email_content));
    emailIntent.setType("text/csv");
    File myFile = new File(this.getFilesDir(), OUTPUT_FILE);
    if(myFile.exists() && LicensingManager.length(myFile) > 0) {
      // The private file is offered as a content URI whose authority is the package name and whose
      // path is OUTPUT_FILE, not as a file URI.
      emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + this.getPackageName() + "/" + OUTPUT_FILE));
      emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_send)));
    } else {
      Toast.makeText(getBaseContext(), "CSV File not found!  Please contract developer", Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Checks the interruption, medicament and activity groups in that order; each group reported
   * empty gets a root category labelled from resources, keyed by the group name, plus three
   * default children attached by the root's id.
   */
  private void firstsetupCategories() {
    CategoryManager catMgr = new CategoryManager(this, "sleep.db", DBAdaptor.DATABASE_VERSION);

    // Set up items and mapping for categories view
    if(catMgr.isRootGroupEmpty("CATEGORY_INTERRUPTION")) {
      CategoryRootEntity root = catMgr.addRootCategory(getResources().getString(R.string.interruption), "CATEGORY_INTERRUPTION",
          "CATEGORY_INTERRUPTION");
      long rootId = root.getId();
      catMgr.addChildCategory(rootId, getString(R.string.interruption_1));
      catMgr.addChildCategory(rootId, getString(R.string.interruption_2));
      catMgr.addChildCategory(rootId, getString(R.string.interruption_3));
    }

    if(catMgr.isRootGroupEmpty("CATEGORY_MEDICAMENTS")) {
      CategoryRootEntity root = catMgr.addRootCategory(getResources().getString(R.string.medicaments), "CATEGORY_MEDICAMENTS",
          "CATEGORY_MEDICAMENTS");
      long rootId = root.getId();
      catMgr.addChildCategory(rootId, getString(R.string.medicament_1));
      catMgr.addChildCategory(rootId, getString(R.string.medicament_2));
      catMgr.addChildCategory(rootId, getString(R.string.medicament_3));
    }

    if(catMgr.isRootGroupEmpty("CATEGORY_ACTIVITIES")) {
      CategoryRootEntity root = catMgr.addRootCategory(getResources().getString(R.string.activities), "CATEGORY_ACTIVITIES",
          "CATEGORY_ACTIVITIES");
      long rootId = root.getId();
      catMgr.addChildCategory(rootId, getString(R.string.activities_1));
      catMgr.addChildCategory(rootId, getString(R.string.activities_2));
      catMgr.addChildCategory(rootId, getString(R.string.activities_3));
    }
  }
}
