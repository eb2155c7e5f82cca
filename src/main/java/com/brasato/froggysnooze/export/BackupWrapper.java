/*
 * Wraps the platform BackupManager behind one shared instance. Callers use
 * getInstance().onDataChanged(context) after changing data, and the platform then schedules the
 * backup on its own.
 */
package com.brasato.froggysnooze.export;

import android.app.backup.BackupManager;
import android.content.Context;

/**
 * Tells the platform's backup service that the diary has changed, so that BackupAgent is asked
 * for a backup at the platform's next chance.
 */
public class BackupWrapper {
	private static BackupWrapper instance;

	/**
	 * Synchronized so that two threads calling it at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized BackupWrapper getInstance() {
		if (instance == null) {
			instance = new BackupWrapper();
		}
		return instance;
	}

	public void onDataChanged(Context context) {
		// Builds a new BackupManager on every call; only the dataChanged request matters, so
		// nothing is kept.
		new BackupManager(context).dataChanged();
	}
}
