/*
 * Receives push messages and turns each one into a status bar notification, and also offers static
 * helpers to register with GCM and read the token. onMessage copies the alert and sender into
 * MessageNotification, then generateNotification updates the reminder and status counters in
 * Constan and the badge total, and posts the notification under id 1. Because the id is fixed,
 * each push replaces the previous notification, and removeNotification cancels the same id. It
 * also sets Constan's form-notification flag, which MainTabs.onResume reads to switch to the
 * service tab.
 */
package id.co.cyrotor.ai.dev1;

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

import id.co.ai.awo.dev1.R;

public class GCMIntentService extends GCMBaseIntentService {
		
		/**
		 * Kept static so removeNotification can cancel later; it stays null until the first
		 * notification is posted.
		 */
		static NotificationManager notificationManager;
		/**
		 * Running badge total across pushes, held only in process memory; it is passed on to
		 * Constan.setTotalServiceNotif.
		 */
		public static int countPush = 0;

		private static final String TAG = GCMIntentService.class.getName();
		
		@Override
		protected String[] getSenderIds(Context context) {
			String[] mSenderIds = { context.getResources().getString(
					R.string.gcm_sender_id) };
			return mSenderIds;
		}
		
		public static void registerForGCM(Context context) {
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);

			final String regId = GCMRegistrar.getRegistrationId(context);

			// An empty registration id means this device was never registered, so registration
			// starts with the configured sender id.
			if (regId.equals("")) {
				GCMRegistrar.register(context, context.getResources().getString(
						R.string.gcm_sender_id));
			} else {
				Log.v(TAG, "Already registered");
			}
		}
		
		public static String getPushToken(Context context) {
			return GCMRegistrar.getRegistrationId(context);
		}


		@Override
		protected void onError(Context context, String errorId) {

		}

		@Override
		protected void onMessage(Context ctx, Intent intent) {
			Log.i(TAG, "Received message");

			String alert = intent.getStringExtra("alert");
			String sender = intent.getStringExtra("sender");
			String vin = intent.getStringExtra("vin");
			String badge = intent.getStringExtra("badge");
			
			MessageNotification.setAlert(alert);
			MessageNotification.setSender(sender);
			
			generateNotification(ctx, alert, sender, vin, badge);
		}

		@Override
		protected void onRegistered(Context arg0, String arg1) {

		}

		@Override
		protected void onUnregistered(Context arg0, String arg1) {

		}
		
		
		public static void generateNotification(Context context, String alert, String sender, String vin, String badge){
			//create the notification
			int icon = R.drawable.icon_astraworld;
			String title = context.getString(R.string.app_name);
			if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
				icon = R.drawable.icon_notif_auto2000;
				title = context.getString(R.string.app_name_auto2k);
			}
			
			// An alert containing "kilometers" counts as a service reminder; any other text counts
			// as a status message.
			if(alert.contains("kilometers")){
				Constan.messageReminderCount++;
			}else{
				Constan.messageStatusCount++;
			}
			
			long when = System.currentTimeMillis();
			
			// The badge extra must be a decimal integer: for example, a total of 2 and a badge of
			// "3" give 5. A missing or non-numeric badge throws before anything is posted.
			countPush = countPush + Integer.valueOf(badge);
			Utility.setIsNotif(context, "true");

			//Now we need a NotificationManager to handle the notification..
			notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);


			Notification notification = new Notification(icon, alert, when);
			Intent inten = new Intent(context, MainTabs.class);
			
			context.sendBroadcast(inten);
			
			Constan.setTotalServiceNotif(countPush);

			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for MainTabs, so tapping
			// opens MainTabs with the latest intent.
			PendingIntent intent = PendingIntent.getActivity(context, 0, inten, PendingIntent.FLAG_CANCEL_CURRENT);
			Notification.Builder.recoverBuilder(context, notification).setContentTitle(title).setContentText(Constan.messageReminderCount + " service reminders and " + Constan.messageStatusCount + " service status").setContentIntent(intent).build();
			
			notification.defaults |= Notification.DEFAULT_ALL;
			// FLAG_AUTO_CANCEL removes the notification when it is tapped.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONGOING_EVENT
					| Notification.FLAG_AUTO_CANCEL;
			
			notification.tickerText = title + "\n" + alert;
			// Fixed id 1, shared with removeNotification.
			notificationManager.notify(1, notification);
			Constan.setFormNotif(true);
			return;
		
		}
		
		public static void removeNotification(){
			if (notificationManager != null) {
				notificationManager.cancel(1);
			}
		}
}
