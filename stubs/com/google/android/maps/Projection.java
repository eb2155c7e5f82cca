/*
 * Stand-in for the Google Maps add-on's Projection, which no registry serves: turns a point
 * on the earth into pixels of the map view.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {

	public Point toPixels(GeoPoint in, Point out);
}
