package com.google.android.maps;

import android.app.Activity;

/**
 * Stand-in for Google Maps v1 MapActivity (not the real library): a plain Activity that map
 * screens extend.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
