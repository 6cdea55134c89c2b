package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Play services GooglePlayServicesClient (not the real library): a client that
 * connects and reports to these callbacks.
 */
public interface GooglePlayServicesClient {

	void connect();

	void disconnect();

	interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
