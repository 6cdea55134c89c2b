/*
 * Callback that receives each touch event a ServiceScrollView has handled.
 */
package com.cyrotor.android.lib;

import android.view.MotionEvent;

public interface ScrollViewListener {
	void onTouchEvent(ServiceScrollView scrollView, MotionEvent event);
}
