/*
 * Stand-in for the AdMob SDK's AdSize, which no registry serves.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
