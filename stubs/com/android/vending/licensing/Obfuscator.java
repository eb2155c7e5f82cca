/*
 * Stand-in for the Google Play licensing library's Obfuscator, which no registry serves.
 */
package com.android.vending.licensing;

public interface Obfuscator {
}
