/*
 * Builds new alpha animations that fade a view fully out or fully in over a shared duration and
 * keep the final alpha after they end.
 */
package com.telmero.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Helper class for common animation manipulations.
 */
public class FrogAnimations {
	/**
	 * Duration in milliseconds for both fades. It is static and not final, so a change affects
	 * only animations built afterwards.
	 */
	private static int FADE_DURATION = 1500;

	public Animation fadeOut() {
		Animation fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnim.setDuration(FADE_DURATION);
		fadeOutAnim.setFillAfter(true);
		return fadeOutAnim;
	}

	public Animation fadeIn() {
		Animation fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnim.setDuration(FADE_DURATION);
		fadeInAnim.setFillAfter(true);
		return fadeInAnim;
	}
}
