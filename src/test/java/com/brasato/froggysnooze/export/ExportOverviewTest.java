/*
 * Exercises the export screen end to end against the real database and external storage: backup,
 * import and CSV mail. Each test seeds nights through night(), presses a button through click(),
 * then checks toasts, dialogs, the started chooser or the rows read back through entries(). setUp
 * marks storage as mounted and runs BootStrap first so the default category groups exist before
 * any screen or CategoryManager is used. The CSV test switches the default time zone to UTC, and
 * restoreTimeZone puts the saved one back after every test.
 */
package com.brasato.froggysnooze.export;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.brasato.froggysnooze.BootStrap;
import com.brasato.froggysnooze.R;
import com.brasato.froggysnooze.database.AlarmEntry;
import com.brasato.froggysnooze.database.DBAdaptor;
import com.brasato.froggysnooze.database.SqlTools;
import com.telmero.tools.CategoryManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportOverviewTest {
	private CategoryManager categories;
	private ExportOverview screen;
	/**
	 * Captured when the test instance is built, before any test body runs, so restoreTimeZone can
	 * undo the UTC switch made by the CSV test.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() {
		// Storage is reported as mounted before any screen starts, since both the backup and the
		// CSV file are written below the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creating BootStrap seeds the default category groups that the assertions below count on.
		Robolectric.buildActivity(BootStrap.class).create();
		categories = new CategoryManager(RuntimeEnvironment.getApplication(), "sleep.db", 2);
		screen = Robolectric.buildActivity(ExportOverview.class).setup().get();
	}

	/**
	 * Stores one night with fixed rating 4, feeling 3 and ideal sleep 7.5, opening and closing its
	 * own adaptor, and returns the row id; a stop of 0 stores a night with no end.
	 */
	private static long night(long start, long stop, int skipped, String notes) {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		AlarmEntry e = new AlarmEntry();
		e.setStartTimestamp(start);
		e.setEndTimestamp(stop);
		e.setRating(4);
		e.setFeeling(3);
		e.setSkipped(skipped);
		e.setNotes(notes);
		e.setIdealSleepTime(7.5);
		long id = SqlTools.insertAlarmEntry(db, e);
		db.close();
		return id;
	}

	private static List<AlarmEntry> entries() {
		DBAdaptor db = new DBAdaptor(RuntimeEnvironment.getApplication());
		db.open();
		List<AlarmEntry> list = SqlTools.fetchAlarmEntries(db);
		db.close();
		return list;
	}

	/**
	 * The looper is idled after the click so toasts, dialogs and posted work have run before
	 * anything is asserted.
	 */
	private void click(int id) {
		screen.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backupThenImportAfterAskingAndReseedsEmptyGroups() {
		// An eight-hour night: 1000028800000 − 1000000000000 = 28,800,000 ms.
		long kept = night(1000000000000L, 1000028800000L, 0, "kept");
		// The activities group is removed before the backup, so the backup file holds no such
		// group.
		categories.deleteRootCategory(categories.getRootCategory("CATEGORY_ACTIVITIES").getId());
		click(R.id.export_db);
		File backup = new File(Environment.getExternalStorageDirectory(), "sleepDiary/sleep.db");
		assertTrue(backup.exists());
		assertEquals(screen.getString(R.string.backup_done) + " " + backup.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		// Added after the backup, so a real restore has to drop this night.
		night(1000100000000L, 1000128800000L, 0, "later");
		click(R.id.export_import);
		// Entries exist, so the import first asks; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(screen.getString(R.string.import_done), ShadowToast.getTextOfLatestToast());
		List<AlarmEntry> list = entries();
		// Only the night present at backup time survives, under its original id.
		assertEquals(1, list.size());
		assertEquals(kept, list.get(0).getId());
		// the group that was empty in the backup is seeded again
		long root = categories.getRootCategory("CATEGORY_ACTIVITIES").getId();
		// The three seeded activities return, while medicaments still has exactly one root group,
		// so groups already in the backup are not added a second time.
		assertEquals(3, categories.fetchChildCategories(root, false).size());
		assertEquals(1, categories.getRootCategories("CATEGORY_MEDICAMENTS", true).size());
	}

	@Test
	public void importWithoutEntriesRunsAtOnceAndReportsAMissingBackup() {
		click(R.id.export_import);
		// With no entries there is nothing to overwrite, so no confirmation dialog appears; the
		// import runs at once and its failure toast names the relative backup path.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.import_failed) + " sleepDiary/sleep.db", ShadowToast.getTextOfLatestToast());
	}

	@After
	public void restoreTimeZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void csvOfTwoNightsIsWrittenAndHandedToAChooser() throws Exception {
		// UTC pins the wall-clock text: 1000000000000 ms is 9/9/01 1:46 AM UTC, and eight hours
		// later is 9:46 AM.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		long first = night(1000000000000L, 1000028800000L, 0, "fine");
		night(1000100000000L, 1000127000000L, -1, "");
		// A night without an end; the file has only a header and two rows, so this one is not
		// exported.
		night(1000200000000L, 0, -1, "");
		long root = categories.getRootCategory("CATEGORY_ACTIVITIES").getId();
		for (com.telmero.database.CategoryEntity c : categories.fetchChildCategories(root, false)) {
			// Links every seeded activity except Alcohol to the first night, which is why its row
			// lists Coffee; Sport.
			if (!c.getName().equals("Alcohol")) categories.add(first, "alarm_entry", c.getId(), true, 1);
		}
		click(R.id.export_email_csv);

		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/csv", send.getType());
		// The stream Uri carries a file path under the app's external files directory; canonical
		// paths are compared so different spellings of the same location still match.
		File csv = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.brasato.froggysnooze.pro/files/sleep_diary.csv").getCanonicalPath(), csv.getCanonicalPath());

		byte[] bytes = Files.readAllBytes(csv.toPath());
		// The file opens with a fixed three-byte prefix, which is skipped before the rest is
		// decoded as UTF-8; lines may end in CRLF or LF.
		assertArrayEquals(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf }, Arrays.copyOf(bytes, 3));
		String[] lines = new String(bytes, 3, bytes.length - 3, StandardCharsets.UTF_8).split("\r?\n");
		assertEquals(3, lines.length);
		assertEquals("id,Start,End,Duration,Real sleep,Ideal sleep,Activities,Medicaments,Interruptions,Rating,Feeling,Notes", lines[0]);
		assertEquals(first + ",9/9/01 1:46 AM,9/9/01 9:46 AM,8:00,8:00,7.5,Coffee; Sport,,,4,3,fine", lines[1]);
		// Second night: 27,000,000 ms is 7:30. It was stored with skipped −1, and its rating,
		// feeling and notes columns read N/A even though the helper stored rating 4 and feeling 3.
		assertTrue(lines[2], lines[2].endsWith(",7:30,7:30,7.5,,,,N/A,N/A,N/A"));
	}
}
