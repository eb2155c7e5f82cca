/*
 * Stand-in for the AdMob SDK's AdView, which no registry serves. It stands in for the ad
 * service: an empty view that requests nothing over the network and shows no paid ad.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Ignores adSize and adUnitId; the view always measures as the banner.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Takes the size of the banner it was made for (320 x 50 dp), as the service's view does,
	 * rather than all the room a parent offers.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (320 * density), widthMeasureSpec),
				resolveSize((int) (50 * density), heightMeasureSpec));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
