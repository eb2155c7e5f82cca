/*
 * Stands in for the TeeChart charting library's language switch, which no registry serves.
 * The stand-in has no built-in texts; it keeps the language it was given.
 */
package com.steema.teechart.languages;

public final class Language {

	private static String active;

	private Language() {
	}

	public static void activate(String language) {
		active = language;
	}

	/** The language last activated, or null. */
	public static String getActive() {
		return active;
	}
}
