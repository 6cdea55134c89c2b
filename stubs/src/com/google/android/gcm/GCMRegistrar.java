package com.google.android.gcm;

import android.content.Context;

/**
 * Stand-in for the GCM client library's GCMRegistrar (not the real library), with no network:
 * the device checks pass, register() keeps a local registration id ("local:" and the package
 * name) and getRegistrationId() returns the kept id, "" before any.
 */
public final class GCMRegistrar {
	private static final String PREFS = "gcm_stand_in";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		setRegistrationId(context, "local:" + context.getPackageName());
	}

	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
	}
}
