/*
 * Holds mutable process-wide static state: notification flags and counters, the calculator
 * disclaimer flag, and the app name that AstraBasicActivity.getAppName compares with "Auto2000".
 * The getters and setters only wrap the public fields, so both routes change the same value.
 * messageReminderCount and messageStatusCount have no accessors here.
 */
package com.cyrotor.android.lib;

public class Constan {

	public static boolean Notification = false;
	public static int totalServiceNotif = 0;
	public static boolean disclaimerCalc = false;
	/**
	 * With this default, and with any value other than "Auto2000" in any case, getAppName returns
	 * "AstraWorld".
	 */
	public static String App = "Astraworld";
	public static boolean formNotif = false;
	public static int messageReminderCount = 0;
	public static int messageStatusCount = 0;
	public static int statusCount = 0;

	public static int getStatusCount() {
		return statusCount;
	}

	public static void setStatusCount(int statusCount) {
		Constan.statusCount = statusCount;
	}

	public static boolean isNotification() {
		return Notification;
	}

	public static void setNotification(boolean notification) {
		Notification = notification;
	}

	public static int getTotalServiceNotif() {
		return totalServiceNotif;
	}

	public static void setTotalServiceNotif(int totalServiceNotif) {
		Constan.totalServiceNotif = totalServiceNotif;
	}

	public static boolean isDisclaimerCalc() {
		return disclaimerCalc;
	}

	public static void setDisclaimerCalc(boolean disclaimerCalc) {
		Constan.disclaimerCalc = disclaimerCalc;
	}

	public static String getApp() {
		return App;
	}

	public static void setApp(String app) {
		App = app;
	}

	public static boolean isFormNotif() {
		return formNotif;
	}

	public static void setFormNotif(boolean formNotif) {
		Constan.formNotif = formNotif;
	}
}
