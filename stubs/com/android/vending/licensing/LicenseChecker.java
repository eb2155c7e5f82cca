/*
 * Stand-in for the Google Play licensing library's LicenseChecker, which no registry serves.
 * It stands in for the licence server, which cannot be reached here: every check is refused,
 * with dontAllow() called on the main thread.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	/**
	 * Always refuses, unlike the library, which asks the licensing service.
	 */
	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
