/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * converts between map points and screen pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Lacks the real interface's metersToEquatorPixels.
 */
public interface Projection {
	/**
	 * Writes the pixel position of the point into out (a new Point when out is null) and returns
	 * it.
	 */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
