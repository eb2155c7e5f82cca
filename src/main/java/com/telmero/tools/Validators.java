/*
 * Checks that a string has at least one character that is not whitespace.
 */
package com.telmero.tools;

public class Validators {

	/**
	 * Valid when not null and not blank.
	 */
	public static boolean validateString(String value) {
		// trim strips whitespace, so "   " fails and " a " passes.
		return value != null && value.trim().length() > 0;
	}
}
