/*
 * List adapter that turns each Contact into a contact_row view showing its name, its address when
 * not blank, and an optional logo shared by all rows.
 */
package id.co.ai.awo.dev1.contact;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;

import java.util.List;

public class ContactAdapter extends ArrayAdapter<Contact>{
	
	/**
	 * Both fields apply to every row, so set them before the list draws.
	 */
	public boolean showIcon = false;
	public Drawable icon_logo;
	
	public ContactAdapter(Context context, int textViewResourceId, List<Contact> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext()
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on each call, so convertView is not reused.
		View v = inflater.inflate(R.layout.contact_row, parent, false);
		Contact _data = getItem (position);
		TextView LabelTitle01 = (TextView) v.findViewById(R.id.LabelTitle01);
		LabelTitle01.setText(_data.getName());
		TextView LabelDesc01 = (TextView) v.findViewById(R.id.LabelDesc01);
		LabelDesc01.setText(_data.getAddress());		
		// The address is hidden when it trims to nothing, e.g. "  " gives length 0 and GONE; the
		// title padding is set only when the address stays visible.
		LabelDesc01.setVisibility(_data.getAddress().trim().length()>0?View.VISIBLE:View.GONE);
		if(LabelDesc01.getVisibility() == View.VISIBLE)
			LabelTitle01.setPadding(0, 1, 0, 1);
		ImageView smallLogo = (ImageView) v.findViewById(R.id.Logo);
		smallLogo.setVisibility(showIcon?View.VISIBLE:View.GONE);
		smallLogo.setBackgroundDrawable(icon_logo);
		
		return v;
	}

}
