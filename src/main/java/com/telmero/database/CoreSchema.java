/*
 * Supplies the create script for the core_marketing key/value table, whose dates are stored as
 * TEXT, and returns no upgrade scripts.
 */
package com.telmero.database;

public class CoreSchema extends AbstractSchema {
    
    // Table for marketing key/value entries.
    private static final String TABLES_MARKETING = "create table IF NOT EXISTS core_marketing " +
    "(ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
    "M_KEY TEXT NOT NULL," +
    "M_VALUE TEXT," +
    "M_DESCRIPTION TEXT," +
    "M_CREATED_DATE TEXT," +
    "M_UPDATED_DATE TEXT" +
    ");";

    @Override
    public String[] getCreateScripts() {
        
        return new String[] { 
                TABLES_MARKETING
        };
    }

    @Override
    public String[] getUpgradeScripts(int oldversion, int newversion) {
        
        // Empty, so upgrades leave core_marketing unchanged.
        return new String[0];
    }
}
