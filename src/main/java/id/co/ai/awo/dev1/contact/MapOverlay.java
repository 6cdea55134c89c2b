/*
 * Map layer of branch markers where a tap opens a small dialog built from the marker's snippet.
 * Markers are added one at a time and served back to ItemizedOverlay by index. A tap splits the
 * snippet into brand, branch name and address and shows the last two. Any click in the dialog
 * opens BranchInfo for that branch.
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

public class MapOverlay extends ItemizedOverlay{
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Context mContext;

	public MapOverlay(Drawable defaultMarker){
		// Anchors the marker's bottom centre on its map point.
		super(boundCenterBottom(defaultMarker));
	}

	public MapOverlay(Drawable defaultMarker, Context context){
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
		String s_brand = "";
		String s_branchName = "";
		String s_address = "";
		// snippet format: brand|branchName|address
		String[] parts = s_param.split("\\|", -1);
		// Fields are read by position, so empty fields between bars are kept; missing trailing
		// fields are left empty. With several triples, only the last is kept.
		for (int i = 0; i < parts.length; i += 3) {
			// E.g. "A|B|C" gives brand A, branch B and address C; "A|B" leaves the address empty;
			// "A|B|C|D|E|F" keeps D, E and F.
			s_brand = parts[i];
			s_branchName = i + 1 < parts.length ? parts[i + 1] : "";
			s_address = i + 2 < parts.length ? parts[i + 2] : "";
		}
		 
		final String brand = s_brand;
		final String branchName = s_branchName;
		final String address = s_address;
		
		// The title feature has to be removed before setContentView is called.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.overlay_custom_dialog);
        
        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        // All three views share this action: close the dialog and open BranchInfo with the branch
        // and brand; the address is not passed.
        image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, BranchInfo.class);
				intent.putExtra("branch", branchName);
				intent.putExtra("brand", brand);
				// When started from a ContactsGroup, the result comes back under BRANCH_INFO,
				// where a login is broadcast.
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.BRANCH_INFO);
				else
					mContext.startActivity(intent);
            }
		});
		
		TextView text_title = (TextView) dialog.findViewById(R.id.text_title);
		text_title.setText(branchName);
		text_title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, BranchInfo.class);
				intent.putExtra("branch", branchName);
				intent.putExtra("brand", brand);
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.BRANCH_INFO);
				else
					mContext.startActivity(intent);
            }
		});
		
		TextView text_address = (TextView) dialog.findViewById(R.id.text_address);
		text_address.setText(address);
		text_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	Intent intent = new Intent(mContext, BranchInfo.class);
				intent.putExtra("branch", branchName);
				intent.putExtra("brand", brand);
				if (mContext instanceof ContactsGroup)
					((ContactsGroup)mContext).startActivityForResult(intent, ContactsGroup.BRANCH_INFO);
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
