package com.cyrotor.android.lib;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class Screen {

	/**
	 * width and height in pixels; category is the screen size class (1 small, 2 normal, 3 large,
	 * 4 xlarge); code is category * 10 plus the longer side in steps of 160 px (at most 9), e.g.
	 * a normal 800x480 screen is 25 and a normal 1280x720 one 28.
	 */
	public static class ScreenInfo {
		public int category;
		public int code;
		public int width;
		public int height;
	}

	public static ScreenInfo getScreenInfo(Context ctx) {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		ScreenInfo si = new ScreenInfo();
		si.width = dm.widthPixels;
		si.height = dm.heightPixels;
		si.category = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		si.code = si.category * 10 + Math.min(9, Math.max(si.width, si.height) / 160);
		return si;
	}
}
