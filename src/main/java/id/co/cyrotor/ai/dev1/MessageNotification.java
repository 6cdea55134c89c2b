/*
 * Static holder for the alert and sender of the latest push, filled by GCMIntentService.onMessage;
 * both stay null until a message arrives in this process.
 */
package id.co.cyrotor.ai.dev1;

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
		return MessageNotification.alert;		
	}
	public static String getSender() {
		return MessageNotification.sender;
	}

}
