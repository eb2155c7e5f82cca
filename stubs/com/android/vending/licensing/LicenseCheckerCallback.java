/*
 * Stand-in for the Google Play licensing library's LicenseCheckerCallback, which no registry
 * serves: the answer of a licence check.
 */
package com.android.vending.licensing;

public interface LicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(ApplicationErrorCode errorCode);

	/** The callers name no constant; the stand-in checker never reports an error. */
	public enum ApplicationErrorCode {
	}
}
