package id.co.cyrotor.ai.dev1;

public class MessageNotification {
	
	public static String alert;
	public static String sa;
	
	public static void setAlert(String alert) {
		MessageNotification.alert = alert;
	}
	public static void setSa(String sa) {
		MessageNotification.sa = sa;
	}
	
	public static String getAlert() {
		return MessageNotification.alert;		
	}
	public static String getSa() {
		return MessageNotification.sa;
	}

}
