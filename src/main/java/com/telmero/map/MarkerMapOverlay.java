/*
 * Map overlay that draws one marker bitmap at each point of a list on every redraw.
 */
package com.telmero.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.telmero.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class MarkerMapOverlay extends Overlay {

	/**
	 * Raw list; each element must be a GeoPoint, or the cast in draw throws ClassCastException.
	 */
	private List geoPoints;
	private Context context;

	public MarkerMapOverlay(Context context, List geoPoints) {
		this.context = context;
		this.geoPoints = geoPoints;
	}

	@Override
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		// The shadow flag is not checked, so markers are drawn on both the shadow and normal
		// passes.
		super.draw(canvas, mapView, shadow);
		for (int i = 0; i < geoPoints.size(); i++) {
			Point screenPts = new Point();
			// The projection converts the point to screen pixels for the current zoom and pan.
			mapView.getProjection()
					.toPixels((GeoPoint) geoPoints.get(i), screenPts);
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.map_blue_dot_gps_pos);
			// The bitmap's top-left corner goes 11 pixels left of and above the projected point.
			canvas.drawBitmap(bmp, screenPts.x - 11,
					screenPts.y - 11, null);
		}
		// Returning true asks the map to draw again right away.
		return true;
	}
}
