package com.cyrotor.android.lib;

import android.graphics.Point;
import android.view.View;

/**
 * Shadow of the dragged view, held at the given touch point.
 */
public class ViewDragShadowBuilder extends View.DragShadowBuilder {

	private final Point touch;

	public ViewDragShadowBuilder(View view, Point touch) {
		super(view);
		this.touch = touch;
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		super.onProvideShadowMetrics(shadowSize, shadowTouchPoint);
		shadowTouchPoint.set(touch.x, touch.y);
	}
}
