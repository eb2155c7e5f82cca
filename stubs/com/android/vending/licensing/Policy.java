/*
 * Stand-in for the Google Play licensing library's Policy, which no registry serves.
 */
package com.android.vending.licensing;

/**
 * Declares no methods; the library's interface has allowAccess and processServerResponse.
 */
public interface Policy {
}
