/*
 * String helpers that treat null and "" the same way.
 */
package com.telmero.tools;

public class StringTools {

	/**
	 * Null counts as empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/**
	 * The first letter in upper case, the rest as given.
	 */
	public static String capitalizedFirst(String value) {
		if (isEmpty(value)) {
			return value;
		}
		// "monday" gives "Monday"; toUpperCase uses the default locale.
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}
}
