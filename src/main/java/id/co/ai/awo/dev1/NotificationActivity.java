/*
 * Shows the alert text and sender that MessageNotification holds, each behind a label, in two text
 * views. They are read once in onCreate, after the layout is set so both views exist.
 */
package id.co.ai.awo.dev1;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class NotificationActivity extends Activity {

	TextView txt1, txt2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.notification);

	   
	    txt1 = (TextView) this.findViewById(R.id.display);
	    txt2 = (TextView) this.findViewById(R.id.display2);
	    
	    getShownotification();
	}
	
	private void getShownotification(){
		
		String strEkstraAlert = MessageNotification.getAlert();
		String strEkstraSender = MessageNotification.getSender();

		
		String msg = "Message : "+strEkstraAlert;
		String sender = "Sender : "+strEkstraSender;
		
		if(msg!=null){
		
				txt1.setText(msg);
				txt2.setText(sender);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Nothing is added to the menu; returning true just reports it as handled.
	    return true;
	}
	

}
