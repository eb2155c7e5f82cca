/*
 * Stand-in for AndroidPit's licensing library (AndroidPitLicenseChecker), which no registry
 * serves. It stands in for AndroidPit's licence server, which cannot be reached here: every
 * check is refused, with dontAllow() called on the main thread.
 */
package de.androidpit.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.licensing.Policy;

public class AndroidPitLicenseChecker {

	/**
	 * Every argument is ignored here, while the library's checker uses them for its check.
	 */
	public AndroidPitLicenseChecker(Context context, String packageName, String androidPitPublicKey,
			Policy policy, String base64PublicKey) {
	}

	public void checkAccess(final IAndroidPitLicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow();
			}
		});
	}
}
