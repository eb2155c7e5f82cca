/*
 * Checks the flip animation's matrix and the view swap used by the splash screen. Native graphics
 * mode makes Matrix mapping compute real values. The swap test reads the current month to know
 * which view should be faded in.
 */
package com.telmero.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlipFrogAnimationTest {

	@Test
	public void halfTurnShowsTheViewEdgeOn() {
		// The view turns to 90 degrees about its center x of 50.
		FlipFrogAnimation flip = new FlipFrogAnimation(0, 90, 50, 50);
		flip.setDuration(300);
		flip.initialize(100, 100, 100, 100);
		Transformation t = new Transformation();
		// The call at time 0 starts the animation clock, so the call at 300, the full duration,
		// yields the end matrix.
		flip.getTransformation(0, t);
		flip.getTransformation(300, t);

		// These are the left and right midpoints as x, y pairs; seen edge-on, both project onto
		// x=50.
		float[] edges = {0, 50, 100, 50};
		t.getMatrix().mapPoints(edges);
		assertEquals(50, edges[0], 0.01);
		assertEquals(50, edges[2], 0.01);
	}

	@Test
	public void swapLeavesTheFrontPictureInTheViewFadedNext() {
		ImageView image1 = new ImageView(RuntimeEnvironment.getApplication());
		ImageView image2 = new ImageView(RuntimeEnvironment.getApplication());
		Drawable front = new ColorDrawable(0xFF00FF00);
		image1.setImageDrawable(new ColorDrawable(0xFF0000FF));
		image2.setImageDrawable(front);
		image2.setVisibility(View.GONE);

		// Run directly on the test thread, so its effects are visible at once.
		new SwapViews(true, image1, image2).run();

		// SplashScreen fades image2 in December, image1 otherwise
		boolean december = Calendar.getInstance().get(Calendar.MONTH) == Calendar.DECEMBER;
		// Whichever view is faded in ends up visible, holding the front picture, with a
		// FlipFrogAnimation set.
		ImageView faded = december ? image2 : image1;
		assertEquals(View.VISIBLE, faded.getVisibility());
		assertSame(front, faded.getDrawable());
		assertEquals(FlipFrogAnimation.class, faded.getAnimation().getClass());
	}
}
