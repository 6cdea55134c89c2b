/*
 * A spinner adapter that shows each Cal_Brand's brandName in a cal_spinner_item row, reading
 * positions straight from the held list.
 */
package com.cyrotor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_Brand;

import java.util.List;

public class SpinnerBrandAdapter extends BaseAdapter{
	private Context c;
	private List<Cal_Brand> list_brand;
	
	public SpinnerBrandAdapter(Context c, List<Cal_Brand> list){
		this.c = c;
		this.list_brand = list;
	}
	
	/**
	 * Does not notify the spinner; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(List<Cal_Brand> list){
		this.list_brand = list;
	}

	@Override
	public int getCount() {
		return list_brand.size();
	}

	@Override
	public Cal_Brand getItem(int position) {
		return list_brand.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates with a null parent on every call; BaseAdapter's getDropDownView also calls
		// this, so the dropdown uses the same row.
		View spinView = LayoutInflater.from(c).inflate(R.layout.cal_spinner_item, null);
		Cal_Brand brand = getItem(position);
		
		TextView tv_item = (TextView) spinView.findViewById(R.id.tv_item);
		tv_item.setText(brand.brandName);
		
		return spinView;
	}

}
