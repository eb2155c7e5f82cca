/*
 * Checks MapManager, MapTools and MarkerMapOverlay against Robolectric shadows. A geocoder shadow
 * resolves only one name, and a location manager's GPS provider gains a last known fix. Native
 * graphics mode lets overlay pixels be read back from a bitmap. The tests expect coordinates as a
 * GeoPoint in microdegrees and null for an unknown name. They expect the network provider until
 * GPS has a fix, and a marker painted around each point's screen position.
 */
package com.telmero.map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/** Plays the device's geocoder: it knows Paris only. */
	@Implements(Geocoder.class)
	public static class PlayedGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			if (name.equals("Paris")) {
				Address a = new Address(Locale.FRANCE);
				a.setLatitude(48.8566);
				a.setLongitude(2.3522);
				found.add(a);
			}
			return found;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	@Config(shadows = PlayedGeocoder.class)
	public void geoPointForAddressInMicrodegreesOrNull() throws Exception {
		GeoPoint p = MapManager.getInstance().getGeoPointForAddress(context, "Paris");
		// 48.8566 degrees times 1,000,000 gives 48856600 microdegrees.
		assertEquals(48856600, p.getLatitudeE6());
		assertEquals(2352200, p.getLongitudeE6());
		// An empty geocoder result comes back as null.
		assertNull(MapManager.getInstance().getGeoPointForAddress(context, "Nowhere"));
	}

	@Test
	public void gpsOnlyOnceItHasAFix() {
		assertEquals(LocationManager.NETWORK_PROVIDER, MapTools.getLocationProvider(context));
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		assertEquals(LocationManager.GPS_PROVIDER, MapTools.getLocationProvider(context));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void markersDrawnCentredOnTheirPoints() {
		MapView map = new MapView(context);
		// At 360 by 180 pixels around the centre (180, 90), one pixel matches one degree with
		// north up. So 90 E adds 90 to x, and 45 N takes 45 from y.
		map.layout(0, 0, 360, 180);
		Bitmap bmp = Bitmap.createBitmap(360, 180, Bitmap.Config.ARGB_8888);
		// (0, 0) is the map's centre; 45 N 90 E lies at (270, 45)
		MarkerMapOverlay overlay = new MarkerMapOverlay(context,
				Arrays.asList(new GeoPoint(0, 0), new GeoPoint(45000000, 90000000)));
		// The overlay draws straight onto the bitmap's canvas with shadow false, so the pixels
		// read next come only from the marker drawing.
		assertTrue(overlay.draw(new Canvas(bmp), map, false, 0));
		assertNotEquals(0, bmp.getPixel(180, 90));
		assertNotEquals(0, bmp.getPixel(270, 45));
		// (20, 20) lies far from both points and must stay fully transparent.
		assertEquals(0, bmp.getPixel(20, 20));
	}
}
