/*
 * Builds horizontal slide animations for flipping views in and out. Each of the four public
 * factories pairs a start and end offset in parent widths and hands them to slide().
 */
package com.cyrotor.android.lib;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slides for ViewFlippers, in parent widths.
 */
public class GUI {

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	private static Animation slide(float fromX, float toX) {
		// With RELATIVE_TO_PARENT, 1.0 is one parent width, so inFromRight runs from +1.0 to 0.
		// The Y offsets stay at 0, and each slide lasts 350 ms and speeds up as it goes.
		Animation a = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		a.setDuration(350);
		a.setInterpolator(new AccelerateInterpolator());
		return a;
	}
}
