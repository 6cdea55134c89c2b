/*
 * Activity that only calls through to the base onCreate and sets no layout of its own.
 */
package id.co.cyrotor.ai.dev1;

import android.app.Activity;
import android.os.Bundle;

public class GoogleTokenConfig extends Activity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	}

}
