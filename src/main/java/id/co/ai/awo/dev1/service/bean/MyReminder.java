package id.co.ai.awo.dev1.service.bean;

/**
 * Read state is a string, not a boolean. Every field is null until set.
 */
public class MyReminder {
	/**
	 * Message alert
	 */
	public String messageAlert;
	/**
	 * Status read/unread
	 */
	public String read;
	/**
	 * reminderId 
	 */
	public String reminderId;
}
