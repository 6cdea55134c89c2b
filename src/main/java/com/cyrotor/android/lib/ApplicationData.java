/*
 * Keeps one process-wide instance that records whether the device screen counts as a tablet.
 * Callers get it through getInstance, and the first context passed in is the one kept. They must
 * call initDeviceProperties with an activity first, or isTablet returns false.
 */
package com.cyrotor.android.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ApplicationData {

	private Context context;
	private boolean isTablet;
	
	private static ApplicationData instance;
	
	private ApplicationData(Context context){
		this.context = context;		
	}
	
	public static synchronized ApplicationData getInstance(Context context){
		if(instance == null){
			instance = new ApplicationData(context);
		}
		return instance;
	}
	
	public void initDeviceProperties(Activity activity){
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int screenLayout = activity.getResources().getConfiguration().screenLayout;
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		
		// After masking, a size class of LARGE or XLARGE counts as a tablet; NORMAL and SMALL do
		// not.
		isTablet = screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public boolean isTablet(){
		return isTablet;
	}
	
}
