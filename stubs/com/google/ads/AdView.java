/*
 * Stand-in for the AdMob SDK's AdView, which no registry serves. It stands in for the ad
 * service: an empty view that requests nothing over the network and shows no paid ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
