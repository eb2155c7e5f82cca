/*
 * A Runnable started when the first half turn ends. It decides which of the two ImageViews is
 * shown, changing visibility or swapping their pictures, then runs the second half of the turn on
 * that view: FlipFrogAnimation from 90 to 0 degrees over 300 ms. The turn centre comes from the
 * view that turned first, read when run is called.
 */
package com.telmero.ui.splashscreen;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import java.util.Calendar;

/**
 * Runs after the first half turn (0 to 90 degrees) of one image and turns the other picture in
 * over the second half (90 to 0). It must leave visible the image that SplashScreen fades next:
 * in December SplashScreen has put the xmas pictures into both views and fades image2, so image2
 * takes over; in other months it fades image1, so image1 takes image2's picture and stays.
 */
public class SwapViews implements Runnable {
	private final boolean isFirstImage;
	private final ImageView image1;
	private final ImageView image2;

	/**
	 * @param isFirstImage true when image1 made the first half turn, false when image2 did
	 */
	public SwapViews(boolean isFirstImage, ImageView image1, ImageView image2) {
		this.isFirstImage = isFirstImage;
		this.image1 = image1;
		this.image2 = image2;
	}

	public void run() {
		final ImageView turned = isFirstImage ? image1 : image2;
		final ImageView other = isFirstImage ? image2 : image1;
		final float centerX = turned.getWidth() / 2.0f;
		final float centerY = turned.getHeight() / 2.0f;

		ImageView shown;
		// Calendar months count from zero, and the check uses the default time zone at the moment
		// run is called.
		if (Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER) {
			turned.setVisibility(View.GONE);
			other.setVisibility(View.VISIBLE);
			shown = other;
		} else {
			Drawable picture = turned.getDrawable();
			// The pictures are exchanged instead of the visibility, so the view that just turned
			// stays on screen and shows the other picture.
			turned.setImageDrawable(other.getDrawable());
			other.setImageDrawable(picture);
			shown = turned;
		}

		FlipFrogAnimation rotation = new FlipFrogAnimation(90, 0, centerX, centerY);
		rotation.setDuration(300);
		// fillAfter keeps the final, face-on transform after the animation ends.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new DecelerateInterpolator());
		shown.startAnimation(rotation);
	}
}
