/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves:
 * moves and zooms a MapView, as MapUtils does.
 */
package com.google.android.maps;

public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point; the stand-in moves at once, without an animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/**
	 * Sets the zoom level, kept within 1..21.
	 */
	public void setZoom(int zoomLevel) {
		// Returns nothing, whereas the real setZoom returns the zoom level it set.
		mapView.setZoomLevel(zoomLevel);
	}

	void zoomIn() {
		setZoom(mapView.getZoomLevel() + 1);
	}

	void zoomOut() {
		setZoom(mapView.getZoomLevel() - 1);
	}
}
