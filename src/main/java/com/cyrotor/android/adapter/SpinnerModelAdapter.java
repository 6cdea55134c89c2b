/*
 * A spinner adapter that lists Cal_Model entries by modelName, one cal_spinner_item row per entry
 * of the held list.
 */
package com.cyrotor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_Model;

import java.util.List;

public class SpinnerModelAdapter extends BaseAdapter{
	private Context c;
	private List<Cal_Model> list_model;
	
	public SpinnerModelAdapter(Context c, List<Cal_Model> list){
		this.c = c;
		this.list_model = list;
	}
	
	/**
	 * Swaps the list only; the spinner redraws after notifyDataSetChanged.
	 */
	public void setList(List<Cal_Model> list){
		this.list_model = list;
	}

	@Override
	public int getCount() {
		return list_model.size();
	}

	@Override
	public Cal_Model getItem(int position) {
		return list_model.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view with no parent on each call, reused for the dropdown through BaseAdapter's
		// default getDropDownView.
		View spinView = LayoutInflater.from(c).inflate(R.layout.cal_spinner_item, null);
		Cal_Model model = getItem(position);
		
		TextView tv_item = (TextView) spinView.findViewById(R.id.tv_item);
		tv_item.setText(model.modelName);
		
		return spinView;
	}

}
