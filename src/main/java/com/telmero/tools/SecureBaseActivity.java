/*
 * Gives the app's activities checks that need a context: a hash of the package's signing
 * certificate, which can be compared with an expected value or logged, and the network state. The
 * hash is recomputed from the package manager on every call.
 */
package com.telmero.tools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Base of the app's screens that can tell whether the installed package is the one its maker
 * signed. Sets no content, so subclasses may still request window features.
 */
public class SecureBaseActivity extends Activity {
	private static final String TAG = "SECURITY";

	/**
	 * True only when the MD5 digest of the package's signing certificate, in Base64 without
	 * padding (22 characters), equals the given hash.
	 */
	protected boolean isSecurePackage(String hash) {
		String signature = getSignatureHash();
		// A null hash never matches, so a failed lookup always gives false.
		return signature != null && signature.equals(hash);
	}

	/**
	 * Logs the hash of the installed package's certificate, the value isSecurePackage compares.
	 */
	protected void displaySigniture() {
		// Logs the same string that isSecurePackage compares, so the expected value can be read
		// from the log.
		Log.d(TAG, "signature hash=" + getSignatureHash());
	}

	protected boolean haveNetworkConnection() {
		return NetworkTools.isNetworkConnected(getBaseContext());
	}

	/**
	 * @return the Base64 MD5 digest of the first signing certificate, or null if there is none
	 */
	private String getSignatureHash() {
		try {
			// GET_SIGNATURES is needed, otherwise info.signatures is not filled in.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures == null || signatures.length == 0) {
				return null;
			}
			MessageDigest md = MessageDigest.getInstance("MD5");
			// Only the first certificate is hashed; any further ones are ignored.
			byte[] digest = md.digest(signatures[0].toByteArray());
			// MD5 gives 16 bytes, which Base64 without padding or line breaks writes as exactly 22
			// characters.
			return Base64.encodeToString(digest, Base64.NO_WRAP | Base64.NO_PADDING);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Both caught exceptions fall through to this line, so every failure gives null.
		return null;
	}
}
