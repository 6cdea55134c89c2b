/*
 * Registers the device for Google Cloud Messaging and turns each incoming push into a status-bar
 * notification. onMessage reads the alert, sender, vin and badge extras, stores alert and sender
 * in MessageNotification, and passes all four to generateNotification. That method updates the
 * reminder, status and badge counters kept in Constan, broadcasts "service.notif" so MainTabs can
 * switch to the service tab, and posts the notification under a fixed id.
 */
package id.co.ai.awo.dev1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.Utility;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/*
 * 
 * Service to handle incoming message from gcm
 */
public class GCMIntentService extends GCMBaseIntentService {
	
	private static final String TAG = GCMIntentService.class.getName();
	/**
	 * Set only in generateNotification, so removeNotification has nothing to cancel until a push
	 * has arrived in this process.
	 */
	static NotificationManager notificationManager;
	/**
	 * Running total of the badge values of every push received in this process, passed on to
	 * Constan.setTotalServiceNotif.
	 */
	public static int countPush=0;
	@Override
	protected String[] getSenderIds(Context context) {
		
		// A single sender id from the gcm_sender_id string resource, the same one that
		// registerForGCM registers with.
		String[] mSenderIds = new String[] {context.getResources().getString(R.string.gcm_sender_id)};
		return mSenderIds;
	}
	
	/**
	 * registering device for gcm
	 */
	public static void registerForGCM(Context context) {
		
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(context);
		
		String regId = GCMRegistrar.getRegistrationId(context);
		// getRegistrationId gives an empty string when the device has no stored registration, so
		// only then is a new registration requested.
		if (regId.equals("")) {
			// Registers the application with GCM.
			GCMRegistrar.register(context, context.getResources().getString(R.string.gcm_sender_id));
		} else {
			// Device is already registered on GCM.
			Log.v(TAG, "Already registered");
		}
	}
	
	public static String getPushToken(Context context) {
		return GCMRegistrar.getRegistrationId(context);
	}

	@Override
	protected void onError(Context arg0, String arg1) {
		
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {

		Log.i(TAG, "Received message");
		String message1 = intent.getStringExtra("alert");
		String message2 = intent.getStringExtra("sender");
		String message3 = intent.getStringExtra("vin");
		String message4 = intent.getStringExtra("badge");	//count badge

		MessageNotification.setAlert(message1);
		MessageNotification.setSender(message2);

			generateNotification(ctx, message1, message2,message3,message4);			
		
	}

	public static void generateNotification(Context context, String message1,String message2 ,String message3 , String message4) {
		int icon = R.drawable.icon_astraworld;
		String title = context.getString(R.string.app_name);
		if( Constan.getApp().equalsIgnoreCase("Auto2000") ){
			icon = R.drawable.icon_notif_auto2000;
			title = context.getString(R.string.app_name_auto2k);
		}
		// An alert containing "kilometers" counts as a service reminder; every other alert counts
		// as a service status.
		if(message1.contains("kilometers")){
			Constan.messageReminderCount+=1;
		}else{
			Constan.messageStatusCount+=1;
		}
        long when = System.currentTimeMillis();
        // A missing or non-numeric badge extra makes Integer.valueOf throw NumberFormatException
        // before any notification is posted.
        countPush += Integer.valueOf(message4);
        Utility.setIsNotif(context, "true");
        notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        Notification notification = new Notification(icon, message1, when);
        
        Intent inten = new Intent(context,MainTabs.class).setAction("service.notif");
        // MainTabs's Receiver reads this "action" extra and selects the service tab for this
        // value.
        context.sendBroadcast(new Intent("service.notif").putExtra("action", "service.notif"));
        Constan.setTotalServiceNotif(countPush);
        
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent that has the same request code 0
        // before this one is created.
        PendingIntent intent = PendingIntent.getActivity(context, 0, inten, PendingIntent.FLAG_CANCEL_CURRENT);
        
        Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(Constan.messageReminderCount+" service reminders"+" and "+ Constan.messageStatusCount +" service status").setContentIntent(intent).build();
        
        notification.defaults |= Notification.DEFAULT_ALL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS|Notification.FLAG_ONGOING_EVENT|Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = title+"\n"+message1;
        // The fixed id 1 makes each push replace the previous notification, and it is the id that
        // removeNotification cancels.
        notificationManager.notify(1, notification);
        Constan.setFormNotif(true);
        
	}
	
	@Override
	protected void onRegistered(Context arg0, String arg1) {
		
	}

	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		
	}
	
	public static void removeNotification(){
		if(notificationManager!=null){
			notificationManager.cancel(1);
		}
	}

}
