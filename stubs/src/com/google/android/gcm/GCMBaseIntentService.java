package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's GCMBaseIntentService (not the real library). It hands
 * an incoming intent to the subclass: ACTION_RECEIVE (a push message, its data in the extras) to
 * onMessage; ACTION_REGISTRATION with "registration_id" stores the id and calls onRegistered, with
 * "unregistered" clears it and calls onUnregistered, otherwise its "error" goes to onError.
 */
public abstract class GCMBaseIntentService extends IntentService {
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	protected GCMBaseIntentService() {
		super("GCMIntentService");
	}

	protected abstract String[] getSenderIds(Context context);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String regId = intent.getStringExtra("registration_id");
			String unregistered = intent.getStringExtra("unregistered");
			if (regId != null) {
				GCMRegistrar.setRegistrationId(this, regId);
				onRegistered(this, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, unregistered);
			} else {
				onError(this, intent.getStringExtra("error"));
			}
		}
	}
}
