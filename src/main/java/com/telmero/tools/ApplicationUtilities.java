/*
 * Reads the app's version name from the package manager for use in support emails and similar
 * places.
 */
package com.telmero.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class ApplicationUtilities {

	/**
	 * @return the versionName of the app's package, or "" if it can't be read
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// The package looks itself up by its own name, so this branch logs the error and falls
			// back to an empty string.
			Log.e("ApplicationUtilities", e.getMessage(), e);
			return "";
		}
	}
}
