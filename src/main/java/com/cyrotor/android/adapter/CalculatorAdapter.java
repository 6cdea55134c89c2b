/*
 * Turns a list of credit profiles into rows that show a name, a thumbnail, a gear-shaped close
 * icon and a highlight background. list_selected holds one flag per profile, at the same index as
 * the profile. The flag picks the gear image, and it also decides whether that row can be dragged.
 * Tapping the icon runs TaskCalculatorCompare with ID_DELETE_CROSS, the row's profile id and its
 * position. The activity's selected-vehicle index picks the one row whose thumbnail gets this
 * adapter as touch listener, and a touch-down there starts a drag on the shared DragArea. Callers
 * change state with setSelected or setHightlightPos and then call refreshTouch to redraw.
 */
package com.cyrotor.android.adapter;

import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotor.android.json.calculator.TaskCalculatorCompare;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.ViewDragShadowBuilder;
import com.doffman.dragarea.DragArea;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.creditsim.Cal_CreditProfile;
import id.co.ai.awo.dev1.creditsim.activity.Calculator;

import java.util.ArrayList;

public class CalculatorAdapter extends BaseAdapter implements View.OnTouchListener{

	private Calculator activity;
	private ArrayList<Cal_CreditProfile> list_creditprofile = new ArrayList<Cal_CreditProfile>();
	private DragArea dragArea;
	/**
	 * Indexed in parallel with list_creditprofile: if it is shorter, get(position) throws inside
	 * getView's try, and the row comes back only partly bound.
	 */
	private ArrayList<Boolean> list_selected = new ArrayList<Boolean>();
	private static final int ID_DELETE = 4;
	private static final int ID_DELETE_CROSS= 5;
	/**
	 * Starts at 0, so the first row is highlighted until setHightlightPos is called.
	 */
	private int highlight = 0;
	
	public CalculatorAdapter(Calculator activity, int textViewResourceId,
			ArrayList<Cal_CreditProfile> list,ArrayList<Boolean> list_selected, DragArea dragArea) {
		// Both lists are kept as the same objects the caller passed, so edits the caller makes
		// show up on the next redraw.
		this.activity = activity;
		this.list_creditprofile = list;
		this.list_selected = list_selected;
		this.dragArea = dragArea;
	}
	
	/**
	 * Swaps the flag list; rows only change after refreshTouch or notifyDataSetChanged.
	 */
	public void setSelected(ArrayList<Boolean> list_selected) {
		this.list_selected = list_selected;
	}

	@Override
	public int getCount() {
		return list_creditprofile.size();
	}

	@Override
	public Cal_CreditProfile getItem(int position) {
		return list_creditprofile.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Applied only on the next getView, so follow it with refreshTouch.
	 */
	public void setHightlightPos(int position) {
		this.highlight = position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so nothing from an
		// earlier row carries over.
		View v = activity.getLayoutInflater().inflate(R.layout.calculator_car_row,parent, false);
		
		// Any exception is printed and the partly filled row is still returned, so the list never
		// fails because of one row.
		try {
			final Cal_CreditProfile credit = getItem(position);
		
			final String profileId = credit.id;
		
			RelativeLayout rl_board = (RelativeLayout) v.findViewById(R.id.rl_board);
		
			TextView tv_name = (TextView) v.findViewById(R.id.tv_name); tv_name.setText(credit.profileName);
			LoaderImageViewCache liv_gallery_vehicle = (LoaderImageViewCache) v.findViewById(R.id.liv_gallery_vehicle); 
			liv_gallery_vehicle.setShadow(true);
			liv_gallery_vehicle.setShadowRadius(4);
			liv_gallery_vehicle.setImageDrawableIfNotFound("nophoto.png");
			liv_gallery_vehicle.setImageDrawable(credit.maThumbnailImg);
		
			ImageView img_close = (ImageView) v.findViewById(R.id.img_close);
			// profileId and position are captured when the row is bound, so a click sends the
			// values from the last redraw.
			img_close.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					new TaskCalculatorCompare(activity, ID_DELETE_CROSS, profileId, position).execute();
				}
			
			});
		
			if(list_selected.get(position)) {
				img_close.setImageResource(R.drawable.cc_gear_on);
			} else {
				img_close.setImageResource(R.drawable.cc_gear_off2);
			}
		
			if(position == highlight) {
				rl_board.setBackgroundColor(activity.getResources().getColor(R.color.service_select_blue));
			} else {
				rl_board.setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
			
			// only the selected, not yet compared vehicle can be dragged
			int index = activity.getSelectedVehicle();
			if(index==position && !list_selected.get(index)) {
				liv_gallery_vehicle.setOnTouchListener(this);
			} else {
				liv_gallery_vehicle.setOnTouchListener(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		
		// Only ACTION_DOWN starts the drag and consumes the event; every other action returns
		// false.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			Bundle data = new Bundle();
			data.putCharSequence("", "");
		    // The shadow's touch point is the view's centre, so for a 120x80 thumbnail it is (60,
		    // 40).
		    dragArea.startDrag(data, new ViewDragShadowBuilder(v, new Point(v.getWidth() / 2, v.getHeight() / 2)));
		    result = true;
		}	
		
		return result;
	}
	
	/**
	 * Redraws all rows so the touch listeners follow the activity's current selected index.
	 */
	public void refreshTouch() {
		notifyDataSetChanged();
	}

}
