package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps v1 ItemizedOverlay (not the real library): populate() reads the
 * subclass's items into a list; a tap on an item's point calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	/** The marker drawable is not drawn by this stand-in. */
	public ItemizedOverlay(Drawable defaultMarker) {
	}

	/** Sets the bounds so the marker's bottom centre sits on the point; null stays null. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth(), h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int i) {
		return items.get(i);
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getPoint().equals(point)) {
				return onTap(i);
			}
		}
		return false;
	}
}
