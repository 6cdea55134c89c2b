package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

/**
 * Stand-in for Play services LocationClient (not the real library). connect() reports
 * onConnected at once; getLastLocation() gives what setLastLocation stored (null until set), so a
 * run or a test chooses the device's location.
 */
public class LocationClient implements GooglePlayServicesClient {
	private static Location lastLocation;

	private final ConnectionCallbacks connectionCallbacks;
	private boolean connected;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
		this.connectionCallbacks = connectionCallbacks;
	}

	public static void setLastLocation(Location location) {
		lastLocation = location;
	}

	@Override
	public void connect() {
		connected = true;
		connectionCallbacks.onConnected(null);
	}

	@Override
	public void disconnect() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public Location getLastLocation() {
		return lastLocation;
	}
}
