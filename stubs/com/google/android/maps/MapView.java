/*
 * Stand-in for the Google Maps add-on's MapView, which no registry serves. It stands in for the
 * map host: no tiles are loaded; the whole earth spans the view, longitude -180..180 from left
 * to right and latitude 90..-90 from top to bottom, so (0, 0) is the view's centre.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

	public MapView(Context context) {
		super(context);
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				// Linear, unlike the add-on's zoomed Mercator map: longitude 90E6 on a 400 px view
				// gives x 300.
				out.x = (int) Math.round(getWidth() * (0.5 + in.getLongitudeE6() / 360E6));
				out.y = (int) Math.round(getHeight() * (0.5 - in.getLatitudeE6() / 180E6));
				return out;
			}
		};
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
