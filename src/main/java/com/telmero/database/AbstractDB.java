/*
 * Copies the app's SQLite database file into a directory on external storage under a time-stamped
 * name, then trims that directory to a maximum number of backups. backupDatabaseByTime finds the
 * file through the Context, creates the export directory when needed, copies the file with
 * FileUtilities and, only when the copy succeeds, calls checkStorageLimit. Both methods resolve
 * the same relative location against the external storage root, so pruning only sees earlier
 * backups if callers pass the same intoLocation each time.
 */
package com.telmero.database;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.android.vending.licensing.LicensingManager;
import com.telmero.tools.FileUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

public class AbstractDB {
    
    private Context context;
    private String databaseName;
    
    public AbstractDB(Context context, String databaseName) {
        this.context = context;
        this.databaseName = databaseName;
    }
 
    /**
     * backup the database so we can retrieve it from the sd-card.
     * file is saved with an added suffix, which is the timestamp in millis.
     * @param intoLocation
     * @param entriesToKeep
     * @return the absolute path to the file on the sd-card
     */
    public String backupDatabaseByTime(String intoLocation, int entriesToKeep) {
        String absolutePath = null;
        if(this.isExternalStorageAvail()) {
            // Concatenating with an empty string turns the database path into a String for the
            // File constructor.
            File dbFilename = new File(context.getDatabasePath(databaseName) + "");
            Log.d("Database", dbFilename.getAbsolutePath() + " " + dbFilename.getName() + " exists = " + dbFilename.exists());
            File exportDir = new File(Environment.getExternalStorageDirectory(), intoLocation);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            Calendar cal = Calendar.getInstance();
            // Every ".db" in the name is stripped before the suffix is added, so "notes.db" at
            // 1700000000000 millis becomes "notes_1700000000000.db".
            String sdFilename = dbFilename.getName().replace(".db", "") + "_" + cal.getTimeInMillis() + ".db";
            Log.d("Database", "exportDir=" + exportDir + " db:" + sdFilename);
            File file = new File(exportDir, sdFilename);
            try {
                file.createNewFile();
                FileUtilities.copyFile(dbFilename, file);
                // Pruning runs after the copy, so the new backup counts toward entriesToKeep.
                this.checkStorageLimit(intoLocation, entriesToKeep);
                absolutePath = file.getAbsolutePath();
            } catch (IOException e) {
                Log.e("Database", "copy DB file: " + exportDir + " ERROR:" + e.getMessage(), e);
            }
        }
        // Null when storage is not mounted or the copy threw an IOException.
        return absolutePath;
    }
    
    private void checkStorageLimit(String storageDirectory, int maxNumberBackups) {
        
        File exportDir = new File(Environment.getExternalStorageDirectory(), storageDirectory);
        
        FilenameFilter filter = new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".db");
            }
        };
        
        // The filter matches any ".db" file in the directory, so unrelated database files there
        // also count toward the limit and can be deleted.
        File[] dirList = exportDir.listFiles(filter);
        
        // newest first, so everything past maxNumberBackups gets removed
        Arrays.sort(dirList, new Comparator<File>() {

            @Override
            public int compare(File f1, File f2)
            {
                // Sorts by descending LicensingManager.lastModified value, comparing f2 to f1.
                return Long.valueOf(LicensingManager.lastModified(f2)).compareTo(Long.valueOf(LicensingManager.lastModified(f1)));
            } 
        });
        
        if(dirList.length > maxNumberBackups) {
            // With maxNumberBackups 3 and five files, indices 3 and 4 are deleted and the first
            // three in sort order remain; delete results are ignored.
            for(int i = maxNumberBackups; i < dirList.length; i++) {
                File toRemove = dirList[i];
                toRemove.delete();
            }
        }
    }
    
    private boolean isExternalStorageAvail() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
