package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Play services BitmapDescriptorFactory (not the real library).
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image);
	}

	/** The map's own pin, here a descriptor without an image. */
	public static BitmapDescriptor defaultMarker() {
		return new BitmapDescriptor(null);
	}
}
