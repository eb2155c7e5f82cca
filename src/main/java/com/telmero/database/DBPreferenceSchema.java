/*
 * Supplies the create script for the app_preferences table, in which every row needs an
 * identifier, name, value and timestamp; upgrades return nothing.
 */
package com.telmero.database;

public class DBPreferenceSchema extends AbstractSchema {
    
    private static final String TABLE = "create table IF NOT EXISTS app_preferences (ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "IDENTIFIER INTEGER NOT NULL," +
    "NAME TEXT NOT NULL," +
    "VALUE TEXT NOT NULL," +
    "TIMESTAMP_MILLI INTEGER NOT NULL);";
    
    @Override
    public String[] getUpgradeScripts(int oldversion, int newversion) {
        
        return new String[0];
    }

    @Override
    public String[] getCreateScripts() {
        return new String[] {TABLE};
    }
}
