package com.doffman.dragarea;

import android.view.View;

/**
 * Stand-in for com.doffman.dragarea.OnDragListener (not the real library): told of drag events
 * for the view it was registered with through DragArea.addDragListener.
 */
public interface OnDragListener {
	void onDrag(View view, DragEvent event);
}
