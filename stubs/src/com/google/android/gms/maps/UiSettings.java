package com.google.android.gms.maps;

/**
 * Stand-in for Play services UiSettings (not the real library): display settings, accepted and
 * not drawn.
 */
public class UiSettings {

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
