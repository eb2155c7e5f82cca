package com.telmero.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import com.android.vending.licensing.LicensingManager;
import com.telmero.tools.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

/**
 * Base for app database adaptors. It wraps one SQLiteDatabase opened through DBHelper and builds
 * its tables from schema classes named by fully qualified class name.
 */
public abstract class AbstractDBAdaptor {
    
    /**
     * Zero-length array that can be shared as a monitor; this class never synchronizes on it
     * itself.
     */
    public final static Object[] dbLock = new Object[0];
    
    private Context context;
    private String [] schemaAdaptors;
    private String databaseName;
    
    private DBHelper helper;
    protected SQLiteDatabase db;
    
    /**
     * Each entry in schemas is a class name resolved by reflection. The class needs a public
     * no-arg constructor, getCreateScripts() and getUpgradeScripts(int, int). The version value
     * decides whether SQLiteOpenHelper runs onCreate or onUpgrade.
     */
    public AbstractDBAdaptor(Context context, String database, int version, String [] schemas) {
        
        this.context = context;
        this.schemaAdaptors = schemas;
        this.databaseName = database;
        helper = new DBHelper(context, database, null, version);
    }
    
    // open database ready to work on
    public AbstractDBAdaptor open() {
        // The first call creates or upgrades the file through DBHelper.onCreate or onUpgrade.
        db = helper.getWritableDatabase();
        return this;
    }
    
    // close database
    public void close() {
        // Call only after open(); db stays null until then.
        db.close();
    }
    
    //return the name of the database in-use
    public String getDatabaseName() {
        return this.databaseName;
    }
    
    // check is the database is open
    public boolean isOpen() {
        if(db!=null&&db.isOpen()) { return true; }
        else { return false; }
    }
    
    /**
     * Get a SimpleDateFormat set for the format "yyyy-MM-dd". 
     * @return SimpleDateFormat set for the format "yyyy-MM-dd".
     */
    public SimpleDateFormat getDateFormatter() {
        // Each call returns a new instance, so callers never share formatter state.
        return new SimpleDateFormat("yyyy-MM-dd");
    }
    
    /**
     * Get a SimpleDateFormat set for the format "yyyy-MM-dd HH:mm". 
     * @return SimpleDateFormat set for the format "yyyy-MM-dd HH:mm".
     */
    public SimpleDateFormat getDateTimeFormatter() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }
    
    /**
     * Drop(Delete) the database.
     */
    public void drop() {
        Log.d("LogDBAdaptor", "drop()");
        // Removes the database file named at construction.
        context.deleteDatabase(this.databaseName);
    }
    
    /**
     * Insert entry into database and get inserted ID back.
     * @param table
     * @param values
     * @return return inserted id, or -1 if the row could not be inserted
     */
    public long insert(String table, ContentValues values) {
		
        if(db.insert(table, null, values) == -1) {
            return -1;
        }
        
        // Get DB id
        Cursor cur = db.rawQuery("select last_insert_rowid()", null);
        cur.moveToFirst();
        int insertedId = cur.getInt(0);
        cur.close();
        return insertedId;
    }
    
    /**
     * Get the number of stored entries in the table.
     * @param table
     * @return total count of rows within a table.
     */
    public int getCount(String table) {
    	// The table name is concatenated into the SQL, so it must be a plain table identifier.
    	Cursor cur = this.rawQuery("select count(*) from " + table);
	    cur.moveToFirst();
	    int totalEntries =  cur.getInt(0);
	    cur.close();
	    return totalEntries;
    }
    
    /**
     * Get all entries from table.
     * @param table
     * @return Cursor.
     */
    public Cursor query(String table) {
        // Null columns select every column.
        return db.query(table, null, null, null, null, null, null);
    }
    
    /**
     * Get a list of entries from table.
     * @param table
     * @param whereClause
     * @param orderBy
     * @param limit
     * @return Cursor
     */
    public Cursor query(String table, String whereClause, String orderBy, String limit) {
        // No bind arguments are passed, so any values must be written into whereClause. The limit
        // is a string such as "10".
        return db.query(table, null, whereClause, null, null, null, orderBy, limit);
    }
    
    /**
     * Get the result Cursor of execute query.
     * @param raw query
     * @return Cursor
     */
    public Cursor rawQuery(String query) {
        return db.rawQuery(query, null);
    }
    
    /**
     * Update entries on database.
     * @param raw query
     */
    public void rawUpdate(String query) {
        db.execSQL(query);
    }
    
    /**
     * Insert entries into database.
     * @param raw query
     */
    public void rawInsert(String query) {
        db.execSQL(query);
    }
    
    /**
     * Delete entries from database.
     * @param raw query
     */
    public void rawDelete(String query) {
        db.execSQL(query);
    }
    
    /**
     * Delete entries from database.
     * @param table
     * @param whereClause
     * @return the total amount of entries deleted from the database.
     */
    public int delete(String table, String whereClause) {
        return db.delete(table, whereClause, null);
    }
    
    /**
     * Update entries on database.
     * @param table
     * @param content values
     * @param where clause
     */
    public void update(String table, ContentValues values, String whereClause) {
        db.update(table, values, whereClause, null);
    }
    
    /**
     * Update or insert a row on database.
     * Returns the inserted db id, or -1 if it was only updated or the insert failed.
     * @param table
     * @param content values
     * @param where clause
     * @return id
     */
    public long updateOrInsert(String table, ContentValues values, String whereClause) {
        
        // -1 means the row was updated (or could not be inserted); the updated row's id is not
        // returned.
        long id = -1;
        
        // A null whereClause matches any row, so with a nonempty table every row is updated.
        if(exists(table, whereClause)) {
            update(table, values, whereClause);
        } else {
            id = insert(table, values);
        }
        
        return id;
    }
    
    /**
	 * Check if a table exists in the database.
	 * @param name of database table
	 * @return boolean for if it exists or not
	 */
    public boolean isTableExists(String tablename) {
    	
    	boolean returnValue = false;
    	
    	// Both sides are upper-cased, so "Core_Marketing" matches core_marketing.
    	Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where upper(tbl_name) = ?", new String[] { tablename.toUpperCase() });
    	if(cursor!=null) {
    		cursor.moveToFirst();
    		if(cursor.getCount()>0) { returnValue = true; }
    		cursor.close();
    	}
    	return returnValue;
    }
    
    /**
     * Check a row exists in the database
     * @param table
     * @param whereClause
     * @return boolean if the row exits or not
     */
    public boolean exists(String table, String whereClause) {
        
        boolean doesExists = true;
        // Fetches the matching rows only to count them; a null whereClause is true for any
        // nonempty table.
        Cursor cur = db.query(table, null, whereClause, null, null, null, null);
        if(cur.getCount() == 0) {
            doesExists = false;
        }
        cur.close();
        return doesExists;
    }
    
    /**
     * Get the last Id from a table.
     * @param table
     * @return last id from a table or -1 if no rows exist
     */
    public long getMaxID(String table) {
    	
    	long id = -1;
    	// The table needs an ID column. getLong(0) reads the first column, which is ID in every
    	// shown schema.
    	Cursor cur = db.query(table, null, null, null, null, null, "ID DESC", "1");
    	cur.moveToFirst();
    	if(!cur.isAfterLast()) {
    		id = cur.getLong(0);
    	}
    	cur.close();
    	return id;
    }
    
    /**
     * Create tables if they do not exist in the database.
     * Each schema adaptor class must provide a public getCreateScripts() method.
     */
    public void createTables() {
        
    	if(this.schemaAdaptors != null) {
    		
            for (int j = 0 ; j < this.schemaAdaptors.length; j++) {
            	
            	String [] createScripts = null;
                
                try {
                    Class<?> clazz = Class.forName(this.schemaAdaptors[j]);
                    // An abstract class or one without a public no-arg constructor throws here;
                    // the exception is caught below.
                    Object t = clazz.newInstance();
                    // Invoke hook in method
                    Method method = clazz.getMethod("getCreateScripts"); 
                    // The result is cast to String[]; any other type throws ClassCastException,
                    // which is caught below.
                    createScripts = (String[]) LicensingManager.invokeHook(method, t, new Object[0]);
                
                } catch(Exception e) {
                    Log.e("DATABASE", "CREATE TABLES: " + e.getMessage(), e);
                }
                
                if(createScripts != null) {
                    for (int i = 0; i < createScripts.length; i++) {
                        try {
                            db.execSQL(createScripts[i]); 
                        } catch(Exception e) { Log.e("DATABASE", "execute:" + e.getMessage(), e); } 
                    }
                }
            }
    	}
    }

    /**
     * backup the database so we can retrieve it from the sd-card.
     * @param intoLocation
     * @return the absolute path to the file on the sd-card
     */
    public String backupToSD(String intoLocation) {
        String absolutePath = null;
        if(this.isExternalStorageAvail()) {
            File dbFilename = new File(context.getDatabasePath(databaseName) + "");
            Log.d("Database", dbFilename.getAbsolutePath() + " " + dbFilename.getName() + " exists = " + dbFilename.exists());
            File exportDir = new File(Environment.getExternalStorageDirectory(), intoLocation);
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            Log.d("Database", "exportDir=" + exportDir + " db:" + dbFilename.getName());
            // Uses the same file name every time, so each call overwrites the previous backup,
            // unlike AbstractDB's timestamped copies.
            File file = new File(exportDir, dbFilename.getName());
            try {
                file.createNewFile();
                FileUtilities.copyFile(dbFilename, file);
                absolutePath = file.getAbsolutePath();
            } catch (IOException e) {
                Log.e("Database", "copy DB file: " + exportDir + " ERROR:" + e.getMessage(), e);
            }
        }
        return absolutePath;
    }
    
    /**
     * Restore a DB from the sd-card location, this will delete the current
     * DB.
     * @param restoreLocation
     * @return true if the DB was restored
     */
    public boolean restoreFromSD(String restoreLocation) {
        
        // Stays false when storage is not mounted, the directory or file is missing, or the copy
        // throws.
        boolean restored = false;
        
        if(isExternalStorageAvail()) {
            File dbFilename = new File(context.getDatabasePath(databaseName) + "");
            Log.d("Database", "Restore storageDirectory=" + restoreLocation + " db:" + dbFilename.getName());
            File restoreDir = new File(Environment.getExternalStorageDirectory(), restoreLocation);
            Log.d("Database", "exportDir=" + restoreDir);
            
            if(!restoreDir.exists()) {
                Log.d("Database", "File Does not exist!");
                
            } else {
                
                // Expects the file name that backupToSD writes, which is the database's own name.
                File file = new File(restoreDir, dbFilename.getName());
                if(!file.exists()) {
                    Log.d("Database", "file does not exist, quiting...");
                } else {
                    // The current database is deleted only once there is a backup to replace it.
                    if(dbFilename.exists()) {
                        dbFilename.delete();
                    }
                    try {
                        
                        dbFilename.createNewFile();
                        FileUtilities.copyFile(file, dbFilename);
                        restored = true;
                        
                    } catch (IOException e) {
                        Log.e("copy DB file", e.getMessage(), e);
                    }
                }
                
            }
        }
        return restored;
    }
    
    private boolean isExternalStorageAvail() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Subclasses decide what counts as empty.
     */
    public abstract boolean isEmpty();
    
    /**
     * Database helper that runs the schema adaptors' create and upgrade scripts.
     *
     */
    public class DBHelper extends SQLiteOpenHelper {
        
        /**
         * An inner class, so its callbacks read the enclosing adaptor's schemaAdaptors.
         */
        public DBHelper(Context context, String dbname, SQLiteDatabase.CursorFactory factory, int version) {
            
            // A null factory selects SQLite's default cursor factory.
            super(context, dbname, factory, version);
            Log.d("LogDBAdaptor", "database=" + dbname + " version=" + version);
        }
        
        /**
         * Runs once, when the database file is first created. Unlike createTables, a failing
         * script here is not caught; it throws out of the callback and the open fails.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            
            Log.d("LogDBAdaptor", "onCreate from abstract called");
            
                Log.d("LogDBAdaptor", "abstract onCreate() " + db.getPath());
                if(schemaAdaptors != null) {
                    
                    for (int j = 0 ; j < schemaAdaptors.length; j++) {
                        String [] createScripts = null;
                        
                        try {
                            Class<?> clazz = Class.forName(schemaAdaptors[j]);
                            Object t = clazz.newInstance();
                            // Invoke hook in method
                            Method method = clazz.getMethod("getCreateScripts"); 
                            createScripts = (String[]) LicensingManager.invokeHook(method, t, new Object[0]);
                        } catch (ClassNotFoundException e) {
                            Log.e("Database", e.getMessage(), e);
                        } catch (InvocationTargetException e) {
                            Log.e("Database", e.getMessage(), e);
                        } catch (NoSuchMethodException e) {
                            Log.e("Database", e.getMessage(), e);
                        } catch (InstantiationException e) {
                            Log.e("Database", e.getMessage(), e);
                        } catch (IllegalAccessException e) {
                            Log.e("Database", e.getMessage(), e);
                        }
                        
                        if(createScripts != null) {
                            
                            for(int i = 0; i < createScripts.length; i++) {
                                Log.d("LogDBAdaptor", "abstract execute() " + createScripts[i]);
                                db.execSQL(createScripts[i]);
                            }
                        }
                    }
                }
        }

        /**
         * Runs when the stored version is lower than the constructor's version. Every schema
         * receives both versions and must pick its own scripts for that span. Failing scripts are
         * logged and skipped, so the version still advances.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            
                Log.d("LogDBAdaptor", "abstract onUpgrade invoking newversion=" + newversion + " oldversion=" + oldversion);
                if(schemaAdaptors != null) {
    
                    for(int j = 0 ; j < schemaAdaptors.length; j++) {
                        
                        String [] upgradeScripts = null;
                        
                        try {
                            Log.d("LogDBAdaptor", "invoking " + schemaAdaptors[j]);
                            Class<?> clazz = Class.forName(schemaAdaptors[j]);
                            Object t = clazz.newInstance();
                            // Invoke hook in method
                            Class<?>[] params = new Class<?>[] { int.class, int.class };
                            Method method = clazz.getMethod("getUpgradeScripts", params); 
                            // Reflection unboxes the Integer arguments for the int parameters.
                            upgradeScripts = (String[]) LicensingManager.invokeHook(method, t, new Object[] { oldversion, newversion });
                        } catch (ClassNotFoundException e) {
                            Log.e("LogDBAdaptor", e.getMessage(), e);
                        } catch (InvocationTargetException e) {
                            Log.e("LogDBAdaptor", e.getMessage(), e);
                        } catch (NoSuchMethodException e) {
                            Log.e("LogDBAdaptor", e.getMessage(), e);
                        } catch (InstantiationException e) {
                            Log.e("LogDBAdaptor", e.getMessage(), e);
                        } catch (IllegalAccessException e) {
                            Log.e("LogDBAdaptor", e.getMessage(), e);
                        }
    
                        if(upgradeScripts != null) {
    
                            for(int i = 0; i < upgradeScripts.length; i++) {
                                Log.d("LogDBAdaptor", "running upgrade script " + upgradeScripts[i]);
                                try {
                                    db.execSQL(upgradeScripts[i]);
                                } catch(Exception e) {
                                    Log.e("LogDBAdaptor", e.getMessage(), e);   
                                }
                            }
                        }
                    }
                }
            Log.d("LogDBAdaptor", "oldversion=" + oldversion + " newversion=" + newversion);
        }
    }
}
