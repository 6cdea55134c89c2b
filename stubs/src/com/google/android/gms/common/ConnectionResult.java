package com.google.android.gms.common;

/**
 * Stand-in for Play services ConnectionResult (not the real library): why a client failed to
 * connect. The LocationClient stand-in always connects, so none is ever made.
 */
public class ConnectionResult {
}
