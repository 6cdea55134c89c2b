/*
 * Map layer of markers where a tap opens a dialog titled with the marker's title and showing its
 * snippet as the address.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import id.co.ai.awo.dev1.R;

import java.util.ArrayList;

public class MapOverlayYah extends ItemizedOverlay {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;
	/**
	 * Kept only by the two-argument constructor.
	 */
	private Drawable defaultMarker;

	public MapOverlayYah(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public MapOverlayYah(Drawable defaultMarker, Context context) {
		this(defaultMarker);
		this.defaultMarker = defaultMarker;
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay) {
		mOverlays.add(overlay);
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mOverlays.get(i);
	}

	@Override
	public int size() {
		return mOverlays.size();
	}

	@Override
	protected boolean onTap(int index) {
		OverlayItem item = mOverlays.get(index);
		// Needs the two-argument constructor, since the dialog is built on mContext.
		Dialog dialog = new Dialog(mContext);

		String s_branch = item.getTitle();

		// Unlike the other overlays, this dialog keeps its title bar, and no view gets a click
		// action.
		dialog.setContentView(R.layout.overlay_custom_dialog);
		dialog.setTitle(s_branch);

		TextView text = (TextView) dialog.findViewById(R.id.text_address);
		text.setText(item.getSnippet());

		// the user's own position has no details to open
		if (item.getTitle().equalsIgnoreCase("You Are Here")) {
			// The title is matched ignoring case; only the image is hidden, while the title and
			// snippet still show.
			ImageView image =(ImageView) dialog.findViewById(R.id.image);
			image.setVisibility(View.GONE);
		}
        
        dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return true;
	}
}
