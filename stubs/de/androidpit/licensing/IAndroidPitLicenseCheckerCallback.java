/*
 * Stand-in for AndroidPit's licensing library (IAndroidPitLicenseCheckerCallback), which no
 * registry serves: the answer of a licence check.
 */
package de.androidpit.licensing;

public interface IAndroidPitLicenseCheckerCallback {

	public void allow();

	public void dontAllow();

	public void applicationError(AndroidPitLicenseCheckCode errorCode);
}
