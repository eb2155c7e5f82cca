/*
 * Stand-in for the Google Play licensing library's ServerManagedPolicy, which no registry serves.
 * The stand-in licence server refuses every check, so there is no answer to keep.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	/**
	 * Ignores both arguments; the library's policy restores its saved state through them.
	 */
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
