package com.google.android.maps;

/**
 * Stand-in for Google Maps v1 Overlay (not the real library): a layer kept in MapView's list.
 */
public abstract class Overlay {

	/** Called for a tap on the map at point; true when this overlay handled it. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
