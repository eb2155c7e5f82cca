/*
 * Checks DBAdaptor's storage helpers. backupToSD returns null while external storage is not
 * mounted, and the backup file's absolute path once it is. restoreFromSD brings the backed-up
 * state back, or returns false and leaves the data as it is when the folder holds no backup.
 * insert returns a positive row id, or -1 when a NOT NULL column is missing. A preference stored
 * through FrogPreferenceManager serves as the marker: its value at backup time must reappear after
 * a restore.
 */
package com.telmero.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.Environment;

import com.brasato.froggysnooze.database.DBAdaptor;
import com.telmero.tools.FrogPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AbstractDBAdaptorTest {

	@Test
	public void backupAndRestoreOnExternalStorage() {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		// 3 is the value the backup must capture; 6 is only the default used when it is read
		// later.
		FrogPreferenceManager.putInt(1, "pref_alarm_volume", 3);
		// nothing to write on while the storage is removed
		assertNull(db.backupToSD("sleepDiary"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = db.backupToSD("sleepDiary");
		// The backup lands as sleep.db inside the named folder of the external storage directory.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "sleepDiary/sleep.db").getAbsolutePath(), path);

		// Changed after the backup, so a successful restore shows as the value going back to 3.
		FrogPreferenceManager.putInt(1, "pref_alarm_volume", 9);
		assertTrue(db.restoreFromSD("sleepDiary"));
		assertEquals(3, FrogPreferenceManager.getInt(1, "pref_alarm_volume", 6));
	}

	@Test
	public void restoreWithoutBackupFileKeepsDatabase() {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		FrogPreferenceManager.putInt(1, "pref_alarm_volume", 3);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The folder exists but holds no file, so only the missing backup can make the restore
		// fail.
		new File(Environment.getExternalStorageDirectory(), "sleepDiary").mkdirs();

		assertFalse(db.restoreFromSD("sleepDiary"));
		assertEquals(3, FrogPreferenceManager.getInt(1, "pref_alarm_volume", 6));
	}

	@Test
	public void failedInsertReturnsMinusOne() {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		ContentValues values = new ContentValues();
		values.put("VERSION_NUMBER", 2);
		// A successful insert returns the new row id, which is above zero.
		assertTrue(db.insert("db_version", values) > 0);
		// VERSION_NUMBER is NOT NULL
		assertEquals(-1, db.insert("db_version", new ContentValues()));
		db.close();
	}
}
