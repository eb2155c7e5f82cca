package com.telmero.database;

/**
 * Contract for the classes listed in AbstractDBAdaptor. Each needs a public no-arg constructor.
 */
public abstract class AbstractSchema {
    
    /**
     * Scripts to run when upgrading the database from oldversion to newversion.
     * 
     * For any tables requiring upgrading just write a script to alter the tables and columns.
     * 
     * @param oldversion
     * @param newversion
     * @return
     */
    public abstract String [] getUpgradeScripts(int oldversion, int newversion);
    
    public abstract String [] getCreateScripts();
}
