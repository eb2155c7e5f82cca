/*
 * Stand-in for the Google Play licensing library's AESObfuscator, which no registry serves.
 * Nothing is stored through it, so it obfuscates nothing.
 */
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

	/**
	 * Ignores its arguments; the library derives an AES key from them.
	 */
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
