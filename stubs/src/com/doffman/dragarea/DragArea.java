package com.doffman.dragarea;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for com.doffman.dragarea.DragArea (not the real library): a FrameLayout that runs a
 * drag among its descendants. After startDrag the rest of the gesture is taken from the children;
 * the shadow follows the finger, and when it lifts the listeners of the views under it get
 * ACTION_DROP, then every listener gets ACTION_DRAG_ENDED.
 */
public class DragArea extends FrameLayout {
	private final List<View> targets = new ArrayList<View>();
	private final List<com.doffman.dragarea.OnDragListener> listeners = new ArrayList<com.doffman.dragarea.OnDragListener>();
	private Bundle dragData;
	private View.DragShadowBuilder shadow;
	private final Point shadowSize = new Point(), shadowTouch = new Point();
	private boolean childrenCancelled, moved;
	private float x, y;

	public DragArea(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addDragListener(View target, com.doffman.dragarea.OnDragListener listener) {
		targets.add(target);
		listeners.add(listener);
	}

	public void removeDragListener(com.doffman.dragarea.OnDragListener listener) {
		int i;
		while ((i = listeners.indexOf(listener)) >= 0) {
			listeners.remove(i);
			targets.remove(i);
		}
	}

	public void startDrag(Bundle data, View.DragShadowBuilder shadowBuilder) {
		dragData = data;
		shadow = shadowBuilder;
		shadow.onProvideShadowMetrics(shadowSize, shadowTouch);
		childrenCancelled = false;
		moved = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dragData == null) {
			return super.dispatchTouchEvent(ev);
		}
		if (!childrenCancelled) {
			childrenCancelled = true;
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		x = ev.getX();
		y = ev.getY();
		moved = true;
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP) {
			endDrag(true);
		} else if (action == MotionEvent.ACTION_CANCEL) {
			endDrag(false);
		}
		invalidate();
		return true;
	}

	private void endDrag(boolean drop) {
		Bundle data = dragData;
		dragData = null;
		List<View> views = new ArrayList<View>(targets);
		List<com.doffman.dragarea.OnDragListener> ls = new ArrayList<com.doffman.dragarea.OnDragListener>(listeners);
		if (drop) {
			int[] me = new int[2], it = new int[2];
			getLocationInWindow(me);
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				v.getLocationInWindow(it);
				float vx = x + me[0] - it[0], vy = y + me[1] - it[1];
				if (v.isShown() && vx >= 0 && vy >= 0 && vx < v.getWidth() && vy < v.getHeight()) {
					ls.get(i).onDrag(v, new DragEvent(DragEvent.ACTION_DROP, data));
				}
			}
		}
		for (int i = 0; i < views.size(); i++) {
			ls.get(i).onDrag(views.get(i), new DragEvent(DragEvent.ACTION_DRAG_ENDED, data));
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragData != null && moved) {
			canvas.save();
			canvas.translate(x - shadowTouch.x, y - shadowTouch.y);
			shadow.onDrawShadow(canvas);
			canvas.restore();
		}
	}
}
