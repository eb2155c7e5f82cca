/*
 * Checks AbstractDB.backupDatabaseByTime. It returns null while external storage is unmounted.
 * Otherwise it copies the database file into the backup folder as notes_ plus a 13-digit
 * millisecond timestamp, and keeps at most the given number of copies. The database file is
 * written directly with known bytes, so the content of a copy can be compared.
 */
package com.telmero.database;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AbstractDBTest {

	@Test
	public void backupsAreTimestampedCopiesAndOnlyTheNewestAreKept() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File db = context.getDatabasePath("notes.db");
		db.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(db);
		out.write("rows".getBytes());
		out.close();
		AbstractDB abstractDB = new AbstractDB(context, "notes.db");
		assertNull(abstractDB.backupDatabaseByTime("backups", 2));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File[] backups = new File[3];
		for (int i = 0; i < 3; i++) {
			backups[i] = new File(abstractDB.backupDatabaseByTime("backups", 2));
			assertTrue(backups[i].getName().matches("notes_\\d{13}\\.db"));
			// At the third call, copies 0 and 1 carry modification times of 1 and 2 million ms,
			// and the new copy has the current time. Copy 0 is therefore the oldest and the one
			// pruned to keep two.
			backups[i].setLastModified((i + 1) * 1000000L);
			// Waiting 5 ms gives each copy a distinct millisecond in its name, so the copies do
			// not overwrite one another.
			Thread.sleep(5);
		}
		assertEquals(2, backups[0].getParentFile().list().length);
		assertFalse(backups[0].exists());
		assertEquals("rows", new String(Files.readAllBytes(backups[2].toPath())));
	}
}
