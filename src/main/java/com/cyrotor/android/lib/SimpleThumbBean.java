/*
 * Pairs a thumbnail's name with the URL of its image.
 */
package com.cyrotor.android.lib;

public class SimpleThumbBean {
	public String thumbName;
	public String imageUrl;
}
