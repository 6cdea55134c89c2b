/*
 * Measures elapsed wall-clock milliseconds since the last reset.
 */
package com.cyrotor.android.lib;

public class StopWatch {

	private long start;

	/**
	 * Starts timing at creation, so stopAndGetAsString can be called without a reset.
	 */
	public static StopWatch AutoStart() {
		StopWatch sw = new StopWatch();
		sw.reset();
		return sw;
	}

	public void reset() {
		start = System.currentTimeMillis();
	}

	public String stopAndGetAsString() {
		return (System.currentTimeMillis() - start) + " ms";
	}
}
