/*
 * Stand-in for the Google Maps add-on's Overlay, which no registry serves: something drawn
 * over the map. Draws nothing by itself.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns whether the overlay wants to be drawn again at once; this one does not. */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		draw(canvas, mapView, shadow);
		return false;
	}
}
