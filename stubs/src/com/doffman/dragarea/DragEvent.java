package com.doffman.dragarea;

import android.os.Bundle;

/**
 * Stand-in for com.doffman.dragarea.DragEvent (not the real library): ACTION_DROP (3) goes to
 * the views under the finger when it lifts, then ACTION_DRAG_ENDED (4) to every registered view;
 * both carry the Bundle given to DragArea.startDrag.
 */
public class DragEvent {
	public static final int ACTION_DROP = 3;
	public static final int ACTION_DRAG_ENDED = 4;

	private final int action;
	private final Bundle bundle;

	DragEvent(int action, Bundle bundle) {
		this.action = action;
		this.bundle = bundle;
	}

	public int getAction() {
		return action;
	}

	public Bundle getBundle() {
		return bundle;
	}
}
