/*
 * Base map screen that turns a missing maps-library class at start into a runtime exception and
 * gives its window a 32-bit, dithered pixel format.
 */
package id.co.ai.awo.dev1.contact;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.android.maps.MapActivity;

public class AstraMapActivity extends MapActivity {

	public static boolean DEBUG = false;
	public static boolean isauto2k = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		} catch (NoClassDefFoundError e) {
			// rethrow wrapping the failed class load
			throw new RuntimeException(e);
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
	}

	/**
	 * Reports that no route is shown, as MapActivity requires of its subclasses.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
