/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: the
 * activity base that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

/**
 * Adds nothing to Activity, unlike the real MapActivity, which manages its MapView's life cycle.
 */
public abstract class MapActivity extends Activity {
	/**
	 * Whether the screen shows route information (required by the map service's terms).
	 */
	protected abstract boolean isRouteDisplayed();
}
