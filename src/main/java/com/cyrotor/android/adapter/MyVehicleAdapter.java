/*
 * Renders one row per MyVehicle: variant, formatted plate, year, a cached thumbnail, an optional
 * for-sale marker and a notification badge. The row at the highlight position gets a blue
 * background and every other row gets gray. getView reads the vehicles field, while ArrayAdapter
 * counts the list that was passed to super. setTotalNotif replaces only the fields, so the two
 * lists stay the same only if it is given that same list.
 */
package com.cyrotor.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyVehicle;

import java.util.List;

public class MyVehicleAdapter extends ArrayAdapter<MyVehicle> {

	private Activity activity;
	private List<MyVehicle> vehicles;
	/**
	 * Optional, with one count per position; it stays null when the three-argument constructor is
	 * used.
	 */
	private List<Integer> totalNotif = null;
	
	/**
	 * Defaults to 0, which highlights the first row.
	 */
	private int highlight = 0;
	
	public MyVehicleAdapter(Activity activity, int textViewResourceId,
			List<MyVehicle> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.vehicles = objects;
	}
	
	public MyVehicleAdapter(Activity activity, int textViewResourceId, List<MyVehicle> objects,List<Integer> total) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		this.totalNotif = total;
		this.vehicles = objects;
	}
	
	public void setHightlightPos(int highlight){
		this.highlight = highlight;
	}
	
	/**
	 * Reassigns fields without calling super or notifyDataSetChanged; the rows change only on the
	 * next redraw.
	 */
	public void setTotalNotif(Activity activity, int textViewResourceId,
			List<MyVehicle> objects,List<Integer> total){
		this.activity = activity;
		this.totalNotif = total;
		this.vehicles = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflates a new row every time and ignores convertView.
		View v = inflater.inflate(R.layout.myvehicle_row, parent, false);
		
		MyVehicle data = vehicles.get(position);
		int totalCount = 0; 
		// When totalNotif is set it needs an entry for every position, or get throws.
		if(totalNotif != null) totalCount = totalNotif.get(position);
		
		RelativeLayout rl_board = (RelativeLayout) v.findViewById(R.id.rl_board);
		
		TextView tv_descVariant = (TextView) v.findViewById(R.id.tv_descVariant); tv_descVariant.setText(data.getVariant());
		TextView tv_descStnkNo = (TextView) v.findViewById(R.id.tv_descStnkNo); tv_descStnkNo.setText(Utility.getPlateString(data.getStnkNo()));
		TextView tv_descYear = (TextView) v.findViewById(R.id.tv_descYear); tv_descYear.setText(data.getYear());

		if(position == highlight) {
			rl_board.setBackgroundColor(activity.getResources().getColor(R.color.service_select_blue));
		} else {
			rl_board.setBackgroundColor(activity.getResources().getColor(R.color.service_unselect_gray));
		}
		
		LoaderImageViewCache liv_gallery_vehicle = (LoaderImageViewCache) v.findViewById(R.id.liv_gallery_vehicle);
		liv_gallery_vehicle.setShadow(true);
		liv_gallery_vehicle.setShadowRadius(4);
		liv_gallery_vehicle.setImageDrawableIfNotFound("nophoto.png");
		liv_gallery_vehicle.setImageDrawable(data.getImageUrl());
		
		// The for-sale marker is shown only when there is a sell id; otherwise the layout's own
		// visibility stays.
		if(data.getVehicleSellId() != null){
			ImageView iv_sold = (ImageView) v.findViewById(R.id.iv_forsale);
			iv_sold.setVisibility(View.VISIBLE);
		}
		
		ImageView vehicleNotif = (ImageView) v.findViewById(R.id.vehicle_count);
		
		int total = data.getTotalNotification();
		// Counts 1 to 6 each map to their own drawable, and 7 or more use not_5_upper, so 9 shows
		// not_5_upper; zero or a negative count hides the badge.
		if(total > 0) {
			vehicleNotif.setVisibility(View.VISIBLE);
			switch (total){
				case 1: vehicleNotif.setImageResource(R.drawable.not_1); break;
				case 2: vehicleNotif.setImageResource(R.drawable.not_2); break;
				case 3: vehicleNotif.setImageResource(R.drawable.not_3); break;
				case 4: vehicleNotif.setImageResource(R.drawable.not_4); break;
				case 5: vehicleNotif.setImageResource(R.drawable.not_5); break;
				case 6: vehicleNotif.setImageResource(R.drawable.not_6); break;
				default: vehicleNotif.setImageResource(R.drawable.not_5_upper); break;
			}
		} else {
			vehicleNotif.setVisibility(View.GONE);
		}
		
		return v;
	}


}
