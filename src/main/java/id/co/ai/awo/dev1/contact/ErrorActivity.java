/*
 * Screen that shows the text of the "msg" extra in error_layout, such as the map error message
 * sent by ContactsGroup.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;

public class ErrorActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.error_layout);
		String msg =null;
		
		// If reading the extra fails, msg stays null.
		try{
			msg = getIntent().getStringExtra("msg");
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		TextView tv = (TextView)findViewById(id.co.ai.awo.dev1.R.id.text);
		tv.setText(msg);
	}
}
