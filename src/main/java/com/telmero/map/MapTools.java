/*
 * Picks a location provider name: GPS if it has a last known fix, otherwise network.
 */
package com.telmero.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class MapTools {

	public static String getLocationProvider(Context context) {
		LocationManager mgr = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location gpsLoc = mgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// The network provider is returned without checking it.
		return gpsLoc != null ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
	}
}
