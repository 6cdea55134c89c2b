/*
 * Lets one registered ScrollViewListener watch touches after the ScrollView has applied them. The
 * listener may be null.
 */
package com.cyrotor.android.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that passes each touch event, after scrolling by it, to its listener.
 */
public class ServiceScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public ServiceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// super runs first, so the listener sees the scroll position after this event.
		// ScrollView's return value is passed back unchanged.
		boolean handled = super.onTouchEvent(ev);
		if (scrollViewListener != null)
			scrollViewListener.onTouchEvent(this, ev);
		return handled;
	}
}
