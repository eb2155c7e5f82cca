/*
 * Stand-in for the Google Analytics SDK's GoogleAnalyticsTracker, which no registry serves.
 * It stands in for the analytics service: nothing is recorded or sent.
 */
package com.google.android.apps.analytics;

import android.content.Context;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void dispatch() {
	}

	public void stopSession() {
	}
}
