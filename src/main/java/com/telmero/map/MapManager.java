/*
 * Resolves a free-text address to a map point through the platform geocoder, through one instance
 * shared by all callers.
 */
package com.telmero.map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapManager {

	private MapManager() {

	}

	private static MapManager mapManager = null;

	public static MapManager getInstance() {
		if (mapManager == null) {
			mapManager = new MapManager();
		}
		return mapManager;
	}

	public GeoPoint getGeoPointForAddress(Context context, String address)
			throws IOException {
		Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
		GeoPoint geoPoint = null;
		try {
			List<Address> addresses = geoCoder.getFromLocationName(address, 1);
			if (addresses.size() > 0) {
				// GeoPoint holds integer microdegrees: latitude 48.8566 times 1E6 gives 48856600,
				// and the int cast drops any further fraction.
				geoPoint = new GeoPoint((int) (addresses.get(0).getLatitude() * 1E6),
						(int) (addresses.get(0).getLongitude() * 1E6));
			}
		} catch (IOException e) {
			throw e;
		}
		// Null when the geocoder returns no match.
		return geoPoint;
	}

}
