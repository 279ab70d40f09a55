/*
 * Turns stored "latitude,longitude" text into map points and recentres a MapView on them.
 * parseGeoPoint splits, parses and scales the text to integer microdegrees. animateMapTo builds on
 * it and changes the map only when parsing succeeded, so missing or malformed text leaves the view
 * untouched.
 */
package com.galrilin.orchid.utilities;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

/**
 * Map helpers for locations kept as "latitude,longitude" text, as the location helper stores
 * them.
 */
public final class MapUtils {
	private static final String logTag = "MapUtils";

	/**
	 * Zoom level used when the map is moved to a location; street level.
	 */
	private static final int LOCATION_ZOOM = 16;

	private MapUtils() {
	}

	/**
	 * Parses "lat,lng" in degrees into a point in microdegrees. Returns null when the text is null
	 * or not of that form.
	 */
	public static GeoPoint parseGeoPoint(String latLng) {
		if (latLng == null) {
			return null;
		}
		// Any input without exactly one comma fails the length check below, e.g. "1,2,3" or
		// "12.5".
		String[] parts = latLng.split(",");
		if (parts.length != 2) {
			AppLog.warning(logTag, "Not a latitude,longitude pair: " + latLng);
			return null;
		}
		try {
			double latitude = Double.parseDouble(parts[0].trim());
			double longitude = Double.parseDouble(parts[1].trim());
			// Degrees are scaled by one million and rounded to the nearest integer, so 48.85837
			// becomes 48858370.
			return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
		} catch (NumberFormatException e) {
			AppLog.warningWithError(logTag, "Not a latitude,longitude pair: " + latLng, e);
			return null;
		}
	}

	/**
	 * Moves the map to the "lat,lng" location and zooms in on it; the map is left as it is when
	 * the text does not parse.
	 */
	public static void animateMapTo(MapView map, String latLng) {
		GeoPoint point = parseGeoPoint(latLng);
		if (point != null) {
			MapController controller = map.getController();
			controller.animateTo(point);
			// The zoom is set after the animation is requested, so every successful call ends at
			// street level whatever zoom the map had.
			controller.setZoom(LOCATION_ZOOM);
		}
	}
}
