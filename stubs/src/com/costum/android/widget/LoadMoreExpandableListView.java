package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Stand-in for com.costum.android.widget.LoadMoreExpandableListView (not the real library): the
 * app only inflates it from a layout and uses it as an ExpandableListView (its load-more paging is
 * driven by Astra_Service's own scroll view), so no load-more callback is kept here.
 */
public class LoadMoreExpandableListView extends ExpandableListView {

	public LoadMoreExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
