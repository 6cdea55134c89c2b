/*
 * Base activity that sets an RGBA_8888 dithered window, fetches the vibrator service, and offers
 * shared helpers for screen size, toasts, dialogs, view lookups and an exit flow. The exit flow
 * runs from confirmExit's Yes button either straight to finish or through TaskLogout. TaskLogout
 * posts the user's email and push token to the logoff endpoint on a background thread and finishes
 * the activity once it returns. onStop and onResume keep isStop in step with visibility. DEBUG and
 * isauto2k are static, so a subclass that changes them changes them for every instance.
 */
package com.cyrotor.android.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import id.co.ai.awo.dev1.R;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import org.json.JSONObject;

public class AstraBasicActivity extends Activity{
	
    /**
     * Shared by all instances; AWOBasicActivity overwrites it with the application's setting in
     * its onCreate.
     */
    public static boolean DEBUG = false;
	
    /**
     * Static and true by default; once AWOBasicActivity sets it to false, that value holds for
     * every reader.
     */
    public static boolean isauto2k = true;
	/**
	 * Null until onCreate fetches the service, so vibrateIt relies on onCreate having run.
	 */
	public Vibrator vibrator = null;
	private boolean isStop = false;
	private boolean isFromCalEdit = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //*** INIT
    	getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        //*** ENDINIT
	}
	
	public void vibrateIt(){
		// Pulses the motor for 35 milliseconds.
		vibrator.vibrate(35);
	}
	
	public static String getAppName(){
        // The comparison ignores case, so an App value of "auto2000" also yields "Auto2000"; the
        // default "Astraworld" yields "AstraWorld".
        if(Constan.getApp().equalsIgnoreCase("Auto2000"))
        	return "Auto2000";
        return "AstraWorld";
     }

 	public void confirmExit(String isAuto2000)
 	{
 		// confirmation dialog 
 		AlertDialog a = new AlertDialog.Builder(getParent()==null?this:getParent())
 		.setIcon(android.R.drawable.ic_dialog_alert)
 		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
 		.setMessage(isAuto2000.equalsIgnoreCase("Auto2000")?R.string.confirm_exit_auto2000:R.string.confirm_exit_awo)
 		.setPositiveButton("Yes", 
 		new DialogInterface.OnClickListener(){
 			@Override
 			public void onClick(DialogInterface dialog, int whichButton){
 				String loggedFlag = AstraApplication.getLoggedFlag(AstraBasicActivity.this);
 				String email = Utility.getUserEmail(AstraBasicActivity.this);
 				String tokenDevice = Utility.getPushDevice(AstraBasicActivity.this);
 				
 				// A flag of "N" in any case sends the logoff request first, and TaskLogout
 				// finishes the activity when it completes; any other flag closes the activity at
 				// once.
 				if (loggedFlag.equalsIgnoreCase("N")){
 					(new TaskLogout(email, tokenDevice)).execute();
 				} 
 				else{
 					AstraBasicActivity.this.finish();
 				}
         }
 			}
 		)
 		.setNegativeButton("No", null)
 		.create();
 		a.show();
 	}
 	
 	/**
 	 * Runs in order: onPreExecute shows a spinner, doInBackground posts the logoff, and
 	 * onPostExecute dismisses the spinner and finishes the activity whatever status came back.
 	 */
 	public class TaskLogout extends AsyncTask<Void, Void, String>{
		private String email;
		private String tokenPushDevice = "";
		ProgressDialog dialog;
		
		JSONObject jObj = null;
		
		public TaskLogout(String email, String tokenPushDevice) {
			this.email = email;
			this.tokenPushDevice = tokenPushDevice;
		}
		
		@Override
		protected void onCancelled() {
			dialog.dismiss();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			AstraBasicActivity.this.finish();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(AstraBasicActivity.this);
			dialog.setMessage("please wait...");
			dialog.setIndeterminate(true);
			// Not cancellable, so the back key cannot dismiss the spinner while the request is in
			// flight.
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String status = null;
			
			JSONObject request = new JSONObject();
			try {
				request.put("emailUser", email);
				request.put("tokenPushDevice", tokenPushDevice);

				CallJSON ws = new CallJSON();
				// The reply's message field becomes the status; any network or JSON failure is
				// logged and leaves the status null.
				jObj = ws.getResponseAsObjAfter_dWcf(ws.getURL()+"/LogOffAuthToken", request);
				status = jObj.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return status;
		}
	}
 	
     /**
      * Classifies the resolution in either orientation: 0 for 240x320 or 320x480; 1 for 400x800,
      * 480x800 or 480x854; 2 for anything else. For example, 800x480 gives 1 and 720x1280 gives 2.
      */
     public int getScreenType()
     {
    	 int hxw = 0;
    	 DisplayMetrics dm = new DisplayMetrics();
 	 	 getWindowManager().getDefaultDisplay().getMetrics(dm);
    	
    	 if((dm.widthPixels==320 && dm.heightPixels==240 || dm.heightPixels==320 && dm.widthPixels== 240)
    			 || (dm.widthPixels==320 && dm.heightPixels==480 || dm.heightPixels==320 && dm.widthPixels==480)) //HVGA/QVGA (320x240|240x320)||(320x480|480x320)
    	 {
    		 hxw = 0;
    	 }
    	 else
    	 {
	    	 if((dm.widthPixels==400 && dm.heightPixels==800 || dm.heightPixels==400 && dm.widthPixels==800)
	    			 || (dm.widthPixels==480 && dm.heightPixels==800 || dm.heightPixels==800 && dm.widthPixels==480) 
					 || (dm.widthPixels==480 && dm.heightPixels==854 || dm.heightPixels==854 && dm.widthPixels==480)) //WVGA (400x800|800x400)||(480x800|800x480)||(480x854|854x480)
	    	 {
	    		 hxw = 1;
	    	 }
	    	 else //any other resolution
	    	 {
	    		 hxw = 2;
	    	 }
    	 }
    	 return hxw;
     }
     
     public int getScreenWidth()
     {
    	 DisplayMetrics dm = new DisplayMetrics();
 	 	 getWindowManager().getDefaultDisplay().getMetrics(dm);
 	 	 return dm.widthPixels;
     }
     
     public int getScreenHeight()
     {
    	 DisplayMetrics dm = new DisplayMetrics();
 	 	 getWindowManager().getDefaultDisplay().getMetrics(dm);
 	 	 return dm.heightPixels;
     }

     public void hideKeyboard() 
     {
    	 // Asks the window to keep the soft keyboard hidden whenever it gains input focus.
    	 getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
     }

     public void showMsg(String msg)
     {
    	 Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
     }
     
     public void showMsg(String msg, int lengthToast)
     {
    	 Toast.makeText(this, msg, lengthToast).show();
     }
     
     /**
      * Reset to -1 at the start of each showConfirmYesNo call and set to 0 by the Yes button's
      * handler.
      */
     private int uglyRet = -1;
     public int showConfirmYesNo(String msg)
     {
    	 uglyRet = -1;
    	 AlertDialog a = new AlertDialog.Builder(this)
    	 .setIcon(android.R.drawable.ic_dialog_alert)
    	 .setTitle(getResources().getString(android.R.string.dialog_alert_title))
    	 .setMessage(msg)
    	 .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener(){
    		 @Override
    		 public void onClick(DialogInterface dialog, int whichButton){
    			 uglyRet = 0;
			}
		})
		.setNegativeButton(getString(android.R.string.no), null)
		.create();
    	 a.show();
    	 return uglyRet;
     }

    // A worker thread (such as the sign-in's) gets its dialog on the UI thread.
    public void showDialogError(final String msg){
    	runOnUiThread(new Runnable() { public void run() {
    	Utility.showDialogError(AstraBasicActivity.this, msg);
    	}});
    }
    
    public void showDialogMsg(String msg){
    	Utility.showDialogMsg(this, msg);
    }

    public void showDialogMsg(String msg, int iconResourceId, String title){
    	// The Ok listener does nothing, because the dialog closes itself on the button press.
    	new AlertDialog.Builder(this)
    	.setIcon(iconResourceId)
    	.setTitle(title)
    	.setMessage(msg)
    	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
    		@Override
    		public void onClick(DialogInterface dialog, int whichButton) {
    		}
    	})
    	.create().show();
    }
   
    // debug logging is disabled
    public static void d(String msg)
    {
    }
    
    public void callSettings(){
    	// Broadcasts the action "action.global" with an extra action=settings; whichever receiver
    	// is registered for it decides what happens.
    	Intent i = new Intent();
		i.setAction("action.global");
		i.putExtra("action", "settings");
		this.sendBroadcast(i);
    }
    

	/*-------------SHORTHAND-----------*/
    public LinearLayout getLL(int id)
    {
    	// Each shorthand casts the result of findViewById, so an id of another view type throws
    	// ClassCastException and an unknown id gives null.
    	return (LinearLayout)this.findViewById(id);
    }
    
    public EditText getET(int id)
    {
    	return (EditText)this.findViewById(id);
    }
    
    public TextView getTV(int id)
    {
    	return (TextView)this.findViewById(id);
    }
    
    public Button getBtn(int id)
    {
    	return (Button)this.findViewById(id);
    }
	/*-------------END SHORTHAND-----------*/
    
    @Override
    protected void onStop() {
    	// Set here and cleared in onResume, so isStop reads true from onStop until the next
    	// resume.
    	isStop = true;
    	super.onStop();
    }

    public boolean isStop()
    {
    	return isStop;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	isStop = false;
    }
}
