/*
 * A view Animation that draws a turn in depth. Each frame it interpolates the angle and writes a
 * perspective matrix straight into the Transformation. It then shifts the matrix so the turn
 * happens about the given centre.
 */
package com.telmero.ui.splashscreen;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical axis through centerX/centerY, from fromDegrees to toDegrees,
 * seen in perspective from DEPTH pixels in front. At 90 degrees the view is seen edge on.
 */
public class FlipFrogAnimation extends Animation {
	/**
	 * The sine term is divided by this, so a larger value weakens the perspective.
	 */
	private static final float DEPTH = 576;

	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;

	public FlipFrogAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Going from 90 to 0, interpolatedTime 0.5 gives 45 degrees.
		double radians = Math.toRadians(fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime));
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);

		// x shrinks by cos; the side turning away (x * sin > 0) is drawn smaller
		final Matrix matrix = t.getMatrix();
		// Row-major 3x3: x is scaled by cos, and sin / DEPTH in the last row makes the divisor w
		// grow with x. At 90 degrees cos is 0, so every x collapses onto the centre line.
		matrix.setValues(new float[] { cos, 0, 0, 0, 1, 0, sin / DEPTH, 0, 1 });
		// turn about the centre instead of the top left corner
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
