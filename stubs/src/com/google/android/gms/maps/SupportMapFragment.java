package com.google.android.gms.maps;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for Play services SupportMapFragment (not the real library): a support fragment with
 * a blank view whose getMap() gives the same GoogleMap stand-in, or null, as the library's does,
 * on a device without the Google Play services package (com.google.android.gms).
 */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	public GoogleMap getMap() {
		try {
			getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
