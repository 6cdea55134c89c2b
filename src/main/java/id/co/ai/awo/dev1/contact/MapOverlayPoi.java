/*
 * Map layer of point-of-interest markers where a tap opens a small dialog built from the marker's
 * snippet. Markers are added one at a time and served back to ItemizedOverlay by index. A tap
 * splits the snippet into area, name and address and shows the name and address. Any click in the
 * dialog opens PoiInfo for that point.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import id.co.ai.awo.dev1.R;

import java.util.ArrayList;

public class MapOverlayPoi extends ItemizedOverlay {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public MapOverlayPoi(Drawable defaultMarker){
		// Anchors the marker's bottom centre on its map point.
		super(boundCenterBottom(defaultMarker));
	}

	public MapOverlayPoi(Drawable defaultMarker, Context context){
		this(defaultMarker);
		// onTap builds its dialog and starts activities from this context, so taps need this
		// constructor.
		mContext = context;
	}

	public void addOverlay(OverlayItem overlay){
		mOverlays.add(overlay);
		// populate makes the overlay re-read size and createItem after each add.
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
				
		final Dialog dialog = new Dialog(mContext);	 
		String s_param = item.getSnippet();
		String s_poiArea = "";
		String s_poiName = "";
		String s_poiAddress = "";
		// snippet format: poiArea|poiName|poiAddress
		String[] parts = s_param.split("\\|", -1);
		// Fields are read by position, so empty fields between bars are kept; missing trailing
		// fields are left empty.
		for (int i = 0; i < parts.length; i += 3) {
			// E.g. "North|Depot|Main St" gives area North, name Depot and address Main St;
			// "North|Depot" leaves the address empty; with more fields, the last group of three
			// wins.
			s_poiArea = parts[i];
			s_poiName = i + 1 < parts.length ? parts[i + 1] : "";
			s_poiAddress = i + 2 < parts.length ? parts[i + 2] : "";
		}
		 
		final String poiArea = s_poiArea;
		final String poiName = s_poiName;
		final String poiAddress = s_poiAddress;
		
		// The title feature has to be removed before setContentView is called.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.overlay_custom_dialog);
        
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        // All three views share this action: close the dialog and open PoiInfo with the name and
        // area; the address is not passed.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, PoiInfo.class);
				intent.putExtra("poiName", poiName);
				intent.putExtra("poiArea", poiArea);
				// When started from a ContactsGroup, the result comes back under POI_INFO, which
				// only logs it.
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.POI_INFO);
				else
					mContext.startActivity(intent);
            }
		});
		
		TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
		text_title.setText(poiName);
		text_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, PoiInfo.class);
				intent.putExtra("poiName", poiName);
				intent.putExtra("poiArea", poiArea);
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.POI_INFO);
				else
					mContext.startActivity(intent);
            }
		});
		
		TextView text_address = (TextView) dialog.findViewById(R.id.text_address);
		text_address.setText(poiAddress);
		text_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, PoiInfo.class);
				intent.putExtra("poiName", poiName);
				intent.putExtra("poiArea", poiArea);
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.POI_INFO);
				else
					mContext.startActivity(intent);
            }
		});
        
        // A touch outside closes the dialog without opening anything.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

		// Returning true marks the tap as handled.
		return true;
	}
}
