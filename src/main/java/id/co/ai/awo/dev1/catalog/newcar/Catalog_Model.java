/*
 * Activity subclass that passes creation straight to its base and holds two page constants plus a
 * lastPage field starting at the splash page.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.os.Bundle;

import com.cyrotor.android.lib.AWOBasicActivity;

public class Catalog_Model extends AWOBasicActivity {
	public static final int PAGE_SPLASH 		= 0;
	public static final int PAGE_SELECTVEHICLES = 1;
	public int lastPage = PAGE_SPLASH;
	
	/** Called when the activity is first created. */
  	@Override
  	public void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);
  	}
}
