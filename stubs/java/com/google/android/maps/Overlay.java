/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: a
 * layer drawn over a MapView that may react to taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Overlays here get only taps, whereas real Overlays also receive touch and key events.
 */
public abstract class Overlay {
	/**
	 * Draws the layer; the map calls it once with shadow true and once with shadow false.
	 */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/**
	 * Called with the tapped point; returns whether the tap was handled.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
