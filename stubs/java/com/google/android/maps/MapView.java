/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves: the
 * map view of the app's map screen (getOverlays, setBuiltInZoomControls, getController). It loads
 * no map tiles; it keeps a centre and a zoom level, draws its overlays at their projected
 * positions and passes taps to them.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint mapCenter = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private ZoomControls zoomControls;

	private final Projection projection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			Point point = out != null ? out : new Point();
			// y changes linearly with latitude here, whereas the real map places points through
			// the Mercator projection.
			double scale = pixelsPerDegree();
			point.x = (int) Math.round(getWidth() / 2.0
					+ (in.getLongitudeE6() - mapCenter.getLongitudeE6()) / 1E6 * scale);
			point.y = (int) Math.round(getHeight() / 2.0
					- (in.getLatitudeE6() - mapCenter.getLatitudeE6()) / 1E6 * scale);
			return point;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double scale = pixelsPerDegree();
			return new GeoPoint(
					mapCenter.getLatitudeE6() + (int) Math.round((getHeight() / 2.0 - y) / scale * 1E6),
					mapCenter.getLongitudeE6() + (int) Math.round((x - getWidth() / 2.0) / scale * 1E6));
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		// The attributes are passed on but need no API key, and the view works outside a
		// MapActivity; the real MapView demands both.
		super(context, attrs);
		setWillNotDraw(false);
		setClickable(true);
	}

	public final List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public GeoPoint getMapCenter() {
		return mapCenter;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	/**
	 * Shows or hides zoom buttons at the bottom of the map.
	 */
	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.zoomIn();
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					controller.zoomOut();
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		} else if (!on && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	void setMapCenter(GeoPoint point) {
		mapCenter = point;
		invalidate();
	}

	void setZoomLevel(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
	}

	private double pixelsPerDegree() {
		return 256.0 * (1 << zoomLevel) / 360.0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, true);
		}
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finished tap is handled: dragging does not pan the map as it does in the real
		// MapView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
			// The topmost (last added) overlay gets the tap first.
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i).onTap(point, this)) {
					return true;
				}
			}
		}
		return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
	}
}
