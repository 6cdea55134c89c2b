package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the QuickAction library's ActionItem (not the real library): one entry of a
 * QuickAction popup, with an optional click listener of its own.
 */
public class ActionItem {
	int actionId = -1;
	String title;
	Drawable icon;
	View.OnClickListener onClickListener;

	public ActionItem() {
	}

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		onClickListener = listener;
	}
}
