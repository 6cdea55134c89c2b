/*
 * Sets the enter and exit animations for an activity's next transition.
 */
package com.cyrotor.android.lib;

import android.app.Activity;

public class Transition {

	public static void set(Activity activity, int enterAnim, int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
