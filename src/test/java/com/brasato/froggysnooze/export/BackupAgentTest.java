/*
 * Builds the backup agent and makes the preference file and the database exist. It then reads the
 * agent's registered helpers by reflection: the preferences helper must hold exactly one group
 * whose file exists, and the file helper must point at the database file.
 */
package com.brasato.froggysnooze.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import com.brasato.froggysnooze.database.DBAdaptor;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackupAgentTest {

	@Test
	public void helpersCoverThePreferenceFileAndTheDatabaseTheAppKeeps() throws Exception {
		BackupAgent agent = Robolectric.buildBackupAgent(BackupAgent.class).create().get();
		// Writing a preference and opening the database create both files, so the exists and path
		// checks compare real files.
		agent.getSharedPreferences("froggysnooze_preference", 0).edit().putBoolean("pref_show_form", false).commit();
		new DBAdaptor(agent).open().close();

		// The platform helpers copy through native code that the host lacks, so the files they
		// were given are checked instead.
		Map<String, BackupHelper> helpers = ReflectionHelpers.getField(agent.getDispatcher(), "mHelpers");
		// The helpers are registered under the keys "bckprefs" and "sleep.db".
		SharedPreferencesBackupHelper prefs = (SharedPreferencesBackupHelper) helpers.get("bckprefs");
		String[] groups = ReflectionHelpers.getField(prefs, "mPrefGroups");
		assertEquals(1, groups.length);
		assertTrue(agent.getSharedPrefsFile(groups[0]).exists());

		FileBackupHelper db = (FileBackupHelper) helpers.get("sleep.db");
		String[] files = ReflectionHelpers.getField(db, "mFiles");
		File dir = ReflectionHelpers.getField(db, "mFilesDir");
		// The helper keeps a directory and a relative name, so canonical paths are compared.
		assertEquals(agent.getDatabasePath("sleep.db").getCanonicalPath(), new File(dir, files[0]).getCanonicalPath());
	}
}
