/*
 * Supplies create scripts for three category tables: roots, children that hold an
 * APP_CATEGORY_ROOT_ID, and links tying a child to a row in any table named by LINK_TABLE_NAME and
 * LINK_TABLE_ID. Every statement uses IF NOT EXISTS, so running the scripts again leaves existing
 * tables and data untouched.
 */
package com.telmero.database;

public class CategorySchema extends AbstractSchema {
    
    /**
     * Rows inserted without SORT get 99999, ENABLED 1 and DELETED 0, so deletion is a flag rather
     * than row removal.
     */
    private static final String TABLE_ROOT = "create table IF NOT EXISTS app_category_root (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "IDENTIFIER TEXT NOT NULL," +
    "GROUP_IDENTIFIER TEXT NOT NULL," +
    "NAME TEXT NOT NULL," +
    "PARAMETER_1 INTEGER," +
    "PARAMETER_2 INTEGER," +
    "PARAMETER_3 TEXT," +
    "PARAMETER_4 TEXT," +
    "SORT INTEGER DEFAULT 99999 NOT NULL," +
    "LANGUAGE TEXT," +
    "ENABLED INTEGER DEFAULT 1 NOT NULL," +
    "DELETED INTEGER DEFAULT 0 NOT NULL," +
    "TIMESTAMP_MILLI INTEGER NOT NULL);";

    /**
     * USE_SCALE defaults to 0, while SCALE_MIN, SCALE_MAX and SCALE_STEP may stay null.
     */
    private static final String TABLE_CHILD = "create table IF NOT EXISTS app_category_child (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "NAME TEXT NOT NULL," +
    "APP_CATEGORY_ROOT_ID INTEGER," +
    "USE_SCALE INTEGER DEFAULT 0 NOT NULL," +
    "SCALE_MIN INTEGER," +
    "SCALE_MAX INTEGER," +
    "SCALE_STEP INTEGER," +
    "PARAMETER_1 INTEGER," +
    "PARAMETER_2 INTEGER," +
    "PARAMETER_3 TEXT," +
    "PARAMETER_4 TEXT," +
    "SORT INTEGER DEFAULT 99999 NOT NULL," +
    "LANGUAGE TEXT," +
    "ENABLED INTEGER DEFAULT 1 NOT NULL," +
    "DELETED INTEGER DEFAULT 0 NOT NULL," +
    "TIMESTAMP_MILLI INTEGER NOT NULL);";
    
    /**
     * CHECKED and SCALE default to 0, so a link row needs only its ids, table name and timestamp.
     */
    private static final String TABLE_LINK = "create table IF NOT EXISTS app_category_link (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "LINK_TABLE_ID INTEGER NOT NULL," +
    "LINK_TABLE_NAME TEXT NOT NULL," +
    "APP_CATEGORY_CHILD_ID INTEGER NOT NULL," +
    "CHECKED INTEGER DEFAULT 0 NOT NULL," +
    "SCALE INTEGER DEFAULT 0 NOT NULL," +
    "PARAMETER_1 INTEGER," +
    "PARAMETER_2 INTEGER," +
    "PARAMETER_3 TEXT," +
    "PARAMETER_4 TEXT," +
    "TIMESTAMP_MILLI INTEGER NOT NULL);";

    @Override
    public String[] getUpgradeScripts(int oldversion, int newversion) {
        
        // An empty array means a version bump runs nothing for these tables.
        return new String[0];
    }

    @Override
    public String[] getCreateScripts() {
        
        // None of the columns declare REFERENCES, so the order of these scripts is not enforced by
        // SQL.
        return new String[] {
                TABLE_ROOT,
                TABLE_CHILD,
                TABLE_LINK
        };
    }
}
