package com.brasato.froggysnooze.export;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.brasato.froggysnooze.database.DBAdaptor;

import java.io.IOException;

/**
 * Backs up the app's shared preferences and the sleep database file through the platform backup
 * helpers, each under its own key.
 */
public class BackupAgent extends BackupAgentHelper {
  @Override
  public void onCreate() {
    Log.d("BackupAgent", "onCreate called");
    SharedPreferencesBackupHelper prefs = new SharedPreferencesBackupHelper(this, "froggysnooze_preference");
    addHelper("bckprefs", prefs);

    // FileBackupHelper resolves names under getFilesDir(), so "../databases" reaches the sibling
    // databases directory that holds sleep.db.
    FileBackupHelper database = new FileBackupHelper(this, "../databases/sleep.db");
    addHelper("sleep.db", database);
  }

  @Override
  public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
      ParcelFileDescriptor newState) throws IOException {
    Log.d("BackupAgent", "onBackup called");

    // Hold the lock while the FileBackupHelper performs backup
    synchronized (DBAdaptor.dbLock) {
      Log.d("BackupAgent", "onBackup in-lock called");
      super.onBackup(oldState, data, newState);
    }
  }

  @Override
  public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
    Log.d("BackupAgent", "onRestore called");
    // Hold the lock while the FileBackupHelper restores the file
    synchronized (DBAdaptor.dbLock) {
      Log.d("BackupAgent", "onRestore in-lock");
      // Any code synchronizing on DBAdaptor.dbLock waits until the file has been replaced.
      super.onRestore(data, appVersionCode, newState);
    }
  }
}
