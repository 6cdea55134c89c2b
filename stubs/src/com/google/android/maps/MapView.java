package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1 MapView (not the real library): a blank view, usable from a layout,
 * that keeps its overlays in a list and its controller's centre and zoom. Tap a marker with
 * overlay.onTap(point, mapView).
 */
public class MapView extends View {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Display setting; no controls are drawn by this stand-in. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return controller.center;
	}

	public int getZoomLevel() {
		return controller.zoom;
	}
}
