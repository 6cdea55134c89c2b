/*
 * Draws a drag shadow from a drawable rather than from the view itself. The shadow has the
 * drawable's size and keeps the caller's touch point. onProvideShadowMetrics sizes and bounds the
 * drawable, and onDrawShadow then paints it within those bounds.
 */
package com.cyrotor.android.lib;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Shadow drawn from a drawable (e.g. the view's drawing cache), held at the given touch point.
 */
public class DrawableDragShadowBuilder extends View.DragShadowBuilder {

	private final Drawable drawable;
	private final Point touch;

	public DrawableDragShadowBuilder(View view, Drawable drawable, Point touch) {
		super(view);
		this.drawable = drawable;
		this.touch = touch;
	}

	@Override
	public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
		// A drawable with no intrinsic size reports -1, so the shadow takes the view's width and
		// height instead. Setting the bounds here is what makes onDrawShadow paint at that size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getView().getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getView().getHeight();
		drawable.setBounds(0, 0, w, h);
		shadowSize.set(w, h);
		shadowTouchPoint.set(touch.x, touch.y);
	}

	@Override
	public void onDrawShadow(Canvas canvas) {
		drawable.draw(canvas);
	}
}
