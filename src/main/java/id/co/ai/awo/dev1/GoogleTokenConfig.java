/*
 * An activity that only calls the superclass onCreate and sets no layout.
 */
package id.co.ai.awo.dev1;

import android.app.Activity;
import android.os.Bundle;

public class GoogleTokenConfig extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
}
}
