/*
 * Holds the latest push alert and sender in static fields, which GCMIntentService.onMessage sets
 * before building each notification.
 */
package id.co.ai.awo.dev1;

public class MessageNotification {

	public static String alert;
	public static String sender;

	public static void setAlert(String alert) {
		MessageNotification.alert = alert;
	}

	public static void setSender(String sender) {
		MessageNotification.sender = sender;
	}
	public static String getAlert() {
		return alert;
	}

	public static String getSender() {
		return sender;
	}

}
