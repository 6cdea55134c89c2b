/*
 * Shows a message, taken from the intent's "message" extra, in a non-cancellable dialog over the
 * lock screen, and keeps the screen awake while it is up. onCreate sets the window flags, takes a
 * full wake lock, disables the keyguard, and then builds and shows the dialog. onDestroy gives
 * back both locks. The view button clears every notification, opens Astra_Service and finishes the
 * activity through closeDialog.
 */
package id.co.ai.awo.dev1.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.Astra_Service;

public class FakeDialogActivity extends Activity implements View.OnClickListener{
	private static String TAG = "FakeDialogActivity";
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;
	private Dialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		
		// These flags let the window show above the lock screen, switch the display on and keep it
		// on, and hide the status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, instead of only keeping
        // an already-lit screen on. The lock stays held until onDestroy, so the device cannot
        // sleep until this activity is destroyed.
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                , TAG);
        wakeLock.acquire();
        
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = km.newKeyguardLock(TAG);
        // The keyguard stays disabled until onDestroy calls reenableKeyguard on this same lock
        // object.
        keyguardLock.disableKeyguard();
		km.exitKeyguardSecurely(null);

		// If the extra is missing this is null, and the text view then shows nothing.
		String message = getIntent().getStringExtra("message");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.notification_dialog, null, false);
		layout.setKeepScreenOn(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout);
		dialog = builder.create();
		// Back presses and taps outside the dialog do not dismiss it, so it closes through
		// closeDialog.
		dialog.setCancelable(false);

		TextView txtMessage = (TextView) layout.findViewById(R.id.txtMessage);
		txtMessage.setText(message);

		Button btnView = (Button) layout.findViewById(R.id.btnView);
		btnView.setOnClickListener(this);

		dialog.show();
        
	}

	private void closeDialog(){
		if(dialog != null)
			dialog.dismiss();
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both locks are given back here instead of in closeDialog, so they are released however
		// the activity ends.
		if(wakeLock != null)
			wakeLock.release();
		
		if(keyguardLock != null)
			keyguardLock.reenableKeyguard();
	}
	
	/**
     * Clears all notifications and opens the service screen.
     * */
    private void viewMessage(){
    	Log.i("FakeDialogActivity", "FakeDialogActivity. viewMessage.");
		  final NotificationManager notificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		  notificationManager.cancelAll();
		  Intent myIntent = new Intent(this, Astra_Service.class);
		  startActivity(myIntent);
		  closeDialog();
      }

	@Override
	public void onClick(View v) {
		// The action is chosen by the clicked view's id. Any other id does nothing.
		switch (v.getId()) {
			case R.id.btnView:
				viewMessage();
				break;
			case R.id.btnClose:
				closeDialog();
				break;
			default:
				break;
		}
		
	}
}
