package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 MapController (not the real library): records the centre and
 * zoom it is given; MapView reads them back.
 */
public class MapController {
	GeoPoint center;
	int zoom = 1;

	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}
}
