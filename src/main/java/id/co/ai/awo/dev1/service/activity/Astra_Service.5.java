package id.co.ai.awo.dev1.service.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.ApplicationData;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.ScrollViewListener;
import com.cyrotor.android.lib.Utility;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.bean.MyHistory;
import id.co.ai.awo.dev1.service.bean.MyVehicle;
import id.co.ai.awo.dev1.service.bean.User;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class Astra_Service extends AWOBasicActivity implements ScrollViewListener {

	public ApplicationData appData; 
	
	public static int LAST_GALLERY_POSITION = 0;
	
	TextView
		TextViewNoStatus,
		TextViewNoReminder,
		TextViewNoHistory;
	
	private int currentIndex=0;
	
	private int lastPage, current_tab;
	
	int stnkNoSelected;
	protected List<MyHistory> historyList;
	private LinearLayout linear_service_history;
	private List<HashMap<String, Boolean>> list_expand;
	private String totalHistory;
	private String lastUserEmail;
	
	private Gallery galleryVehicle;
	private TaskGetVehicle _taskGetVehicle=null;
	private TaskLogout _taskLogout=null;
	
    private User user;
	
	@SuppressWarnings("deprecation")
	public void addHistoryView(){ 
		linear_service_history.removeAllViews();
		if(historyList!=null){
			// Holds one expand flag per history row, indexed by row position, and every row starts
			// collapsed. The list is rebuilt on each call, so flags from an earlier build never
			// carry over.
			list_expand = new ArrayList<HashMap<String, Boolean>>();  
			for (int i=0; i<historyList.size();i++){
				HashMap<String, Boolean> map_expand = new HashMap<String, Boolean>();
				map_expand.put("EXPAND", false);
				list_expand.add(map_expand);
			}

			for (int i=0; i<historyList.size();i++){
				LayoutInflater inflater = 
						(LayoutInflater) getApplicationContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				View itemView =  inflater.inflate(R.layout.myhistory_addview_row, null);
				final RelativeLayout rl_intro;
				final LinearLayout ll_intro;
				final LinearLayout ll_detail;
				ImageView img_arrow;

				img_arrow = (ImageView)itemView.findViewById(R.id.img_arrow);
				// The row index is copied into a final local so each click listener toggles its
				// own row's flag.
				final int position = i;

				if (appData.isTablet()) {
					ll_intro = (LinearLayout) itemView.findViewById(R.id.ll_intro);
					ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
					ll_intro.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The size check stops a click from reading past the end of
							// list_expand if the list no longer has an entry for this position.
							if (list_expand.size()> position){
								boolean isExpand = list_expand.get(position).get("EXPAND");
								Log.i(getClass().getName(),"addHistoryView. position:"+position+
										" isExpand:"+isExpand);
								if (!isExpand){
									list_expand.get(position).put("EXPAND", true);
									ll_detail.setVisibility(View.VISIBLE);
									img_arrow.setImageResource(R.drawable.arrow_expand_up);
								}else{
									list_expand.get(position).put("EXPAND", false);
									ll_detail.setVisibility(View.GONE);
									img_arrow.setImageResource(R.drawable.arrow_expand_right);
								}
							}
						}
					});  
				}else{
					rl_intro = (RelativeLayout) itemView.findViewById(R.id.rl_intro);
					ll_detail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
					rl_intro.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							if (list_expand.size()> position){
								boolean isExpand = list_expand.get(position).get("EXPAND");
								Log.i(getClass().getName(),"addHistoryView. position:"+position+
										" isExpand:"+isExpand);
								if (!isExpand){
									list_expand.get(position).put("EXPAND", true);
									ll_detail.setVisibility(View.VISIBLE);
									img_arrow.setImageResource(R.drawable.arrow_expand_up);
								}else{
									list_expand.get(position).put("EXPAND", false);
									ll_detail.setVisibility(View.GONE);
									img_arrow.setImageResource(R.drawable.arrow_expand_right);
								}
							}
						}
					});	 
				}

				MyHistory data = historyList.get(i);
				TextView textdate = (TextView)itemView.findViewById(R.id.tv_date);
				TextView textkm = (TextView)itemView.findViewById(R.id.tv_km);
				String serviceDate = data.serviceDate;
				// Converts "yyyy-MM-dd HH:mm:ss" to "dd.MM.yyyy". If parsing fails, the raw
				// serviceDate text is shown unchanged.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf_new = new SimpleDateFormat("dd.MM.yyyy");
					Date date = sdf.parse(data.serviceDate);
					serviceDate = sdf_new.format(date);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				
				textdate.setText(serviceDate);
				
				// The kilometer text is parsed as a double and truncated toward zero, e.g.
				// "12345.9" becomes 12345 and is shown as "12.345". Only the date parse below is
				// guarded, so a non-numeric kilometer throws out of this method.
				int intKm = (int) Double.valueOf(data.kilometer).doubleValue();
				String strKm = String.valueOf(intKm); 
				textkm.setText(addCommasToNumericString(strKm));
				
				if (appData.isTablet()){
					Log.i(getClass().getName(),"DeviceType:Tablet. Layout:myhistory_group_row");

					TextView tv_serviceno = (TextView) itemView.findViewById(R.id.tv_serviceno);
					TextView tv_branch = (TextView) itemView.findViewById(R.id.tv_branch);
					TextView tv_advisor = (TextView) itemView.findViewById(R.id.tv_advisor);
					tv_serviceno.setText(data.serviceNo);
					tv_branch.setText(data.branchName);
					//Handle Empty advisor name
					if (data.serviceAdvisorName!=null && !data.serviceAdvisorName.equalsIgnoreCase("")){
					tv_advisor.setText(data.serviceAdvisorName);
					}else{
					tv_advisor.setText("No Data");
					}
				}else{
					Log.i(getClass().getName(),"DeviceType:Phone. Layout:myhistory_group_row");
					TextView tv_km_expand = (TextView) itemView.findViewById(R.id.tv_km_expand);
					tv_km_expand.setText(addCommasToNumericString(strKm));
				}

				if (!appData.isTablet()){
					Log.i(getClass().getName(),"DeviceType:Phone. Layout:myhistory_row");
					TextView serviceno = (TextView) itemView.findViewById(R.id.tv_serviceno);
					TextView branch = (TextView) itemView.findViewById(R.id.tv_branch);
					TextView km = (TextView) itemView.findViewById(R.id.tv_km);
					TextView advisor = (TextView) itemView.findViewById(R.id.tv_advisor);
					serviceno.setText(data.serviceNo);
					branch.setText(data.branchName);

					intKm = (int) Double.valueOf(data.kilometer).doubleValue();
					strKm = String.valueOf(intKm); 
					km.setText(addCommasToNumericString(strKm));

					advisor.setText(data.serviceAdvisorName);
				} else{
					Log.i(getClass().getName(),"DeviceType:Tablet. Layout:myhistory_row");
				}

				TextView notes = (TextView) itemView.findViewById(R.id.tv_notes);
				TextView total = (TextView) itemView.findViewById(R.id.tv_total);
				LinearLayout ll_op = (LinearLayout) itemView.findViewById(R.id.ll_op);
				LinearLayout ll_ma = (LinearLayout) itemView.findViewById(R.id.ll_ma);

				notes.setText(data.notes);

				View itemLoopView;

				ArrayList<String> operationDesc = new ArrayList<String>(),
						operationAmount = new ArrayList<String>(),
						materialDesc = new ArrayList<String>(),
						materialAmount = new ArrayList<String>();

				operationDesc = data.operationDesc;
				operationAmount = data.operationAmount;
				materialDesc = data.materialDesc;
				materialAmount = data.materialAmount;

				total.setText(validationIfNol(data.totalAmount));
				// Operation rows are drawn only when both lists are non-null, non-empty and the
				// same size. Mismatched sizes draw no rows, so a description is never paired with
				// the wrong amount.
				if(operationDesc != null && operationAmount!=null && operationDesc.size()>0 && operationAmount.size()>0 && operationDesc.size()==operationAmount.size()){

					for (int j=0; j<operationDesc.size();j++){

						inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

						itemLoopView =  inflater.inflate(R.layout.myhistory_row_child, null);
						TextView tv_desc = (TextView) itemLoopView.findViewById(R.id.tv_desc);
						TextView tv_amount = (TextView) itemLoopView.findViewById(R.id.tv_amount);
						tv_desc.setText(data.operationDesc.get(j));
						tv_amount.setText(validationIfNol(data.operationAmount.get(j)));

						tv_desc.setVisibility(View.VISIBLE);
						tv_amount.setVisibility(View.VISIBLE);

						ll_op.addView(itemLoopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}

				// Same pairing rule as the operation rows: material rows appear only when
				// descriptions and amounts match one to one.
				if(materialDesc != null && materialAmount!=null && materialDesc.size()>0 && materialAmount.size()>0 && materialDesc.size()==materialAmount.size()){
					for (int j=0; j<materialDesc.size();j++){

						inflater = (LayoutInflater) getApplicationContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);

						itemLoopView =  inflater.inflate(R.layout.myhistory_row_child, null);
						TextView tv_desc = (TextView) itemLoopView.findViewById(R.id.tv_desc);
						TextView tv_amount = (TextView) itemLoopView.findViewById(R.id.tv_amount);
						tv_desc.setText(data.materialDesc.get(j));
						tv_amount.setText(validationIfNol(data.materialAmount.get(j)));

						tv_desc.setVisibility(View.VISIBLE);
						tv_amount.setVisibility(View.VISIBLE);

						ll_ma.addView(itemLoopView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
					}
				}

				linear_service_history.addView(itemView,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			}
		}

		//---------------ADD FOR LOAD MORE-------------------------------------------//
		LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// The footer is added even when historyList is null, so the load-more text is always
		// present after a rebuild.
		View footerView =  inflater.inflate(R.layout.myhistory_footer, null);
		TextView tv_loadmore = (TextView) footerView.findViewById(R.id.tv_loadmore);
		// totalHistory must hold an integer string, or Integer.valueOf throws. Rows remain to load
		// while currentIndex is below the total.
		int total = Integer.valueOf(totalHistory).intValue();
		if (currentIndex<total){
			tv_loadmore.setText("Pull up to load more");
		}else{
			tv_loadmore.setText("No more data");
		}
		linear_service_history.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		//---------------END ADD FOR LOAD MORE----------------------------------------//
	}
	
	/** Function update Load More**/
	public void updateLoadMore(){
		logCat("updateLoadMore");
		TextView tv_loadmore = (TextView)findViewById(R.id.tv_loadmore);
		
		int total = Integer.valueOf(totalHistory).intValue();
		if (currentIndex<total){
			tv_loadmore.setText("Pull up to load more");
		}else{
			tv_loadmore.setText("No more data");
		}
	}
	
	/**
	 * Groups digits from the right in threes with "." as the separator, e.g. "1234567" gives
	 * "1.234.567". The i > 0 check keeps a dot off the front, so "123456" gives "123.456" and not
	 * ".123.456". An empty string returns "". The input is expected to hold digits only.
	 */
	private String addCommasToNumericString(String digits) {
		  String result = "";
		  int len       = digits.length();
		  int nDigits   = 0;
		  
		  for (int i = len - 1; i >= 0; i--) {
		    result = digits.charAt(i) + result;
		    nDigits++;
		    if (((nDigits % 3) == 0) && (i > 0)) {
		      result = "." + result;
		    }
		  }
		  
		  return(result);
	}

	public void bookingVehicle(View v) {
		addBooking("", "", "", "");
		
		// SAVE SELECTED VEHICLE
		LAST_GALLERY_POSITION = galleryVehicle.getSelectedItemPosition();
	}
	
	public void updateUser(View v) {
        Intent intent = new Intent(this, EditMyAccount.class);
        intent.putExtra("email", user.getEmail());
        intent.putExtra("firstname", user.getFirstName());
        intent.putExtra("lastname", user.getLastName());
        intent.putExtra("dob", user.getDob());
        intent.putExtra("address", user.getAddress());
        intent.putExtra("city", user.getCity());
        intent.putExtra("phone1", user.getPhone1());
        intent.putExtra("phone2", user.getPhone2());
        // Request code 1 is matched in onActivityResult, which shows the update message and
        // reloads the user data.
        intent.putExtra("isauto2000", isauto2k);
        startActivityForResult(intent, 1);
    }
	
	public void logoutUser(View v) {
		AlertDialog d = new AlertDialog.Builder(Astra_Service.this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		.setMessage("Are you sure you want to logout ?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
		        if(Utility.checkConnection(Astra_Service.this)){
		            // Local state is cleared and the page changes only when a connection exists
		            // and AstraApplication.logout returns true.
		            if(AstraApplication.logout(getApplicationContext())){
						// The logout task is created with lastUserEmail before that field is
						// cleared, so the task still carries the old email.
						_taskLogout = new TaskLogout(lastUserEmail);
						_taskLogout.execute();
						lastUserEmail = "";
						
						Utility.setVarString(Astra_Service.this, "user", "email", "");
			            Utility.setUserEmail(Astra_Service.this, "");
			            
		            	movePage(1, false);
		            	deleteNotifIcon();
		            	current_tab=1;
		            }
		        }else{
		            Utility.showDialogMsg(Astra_Service.this, getResources().getString(R.string.msg_somethingwrong));
		        }
			}
		})
		.setNegativeButton("No", null)
		.create();

		d.show();
	}
	
	public void addVehicle(View v) {
		Intent intent = new Intent(this, MyVehicleAdd.class);
		intent.putExtra("isauto2000", isauto2k);
		intent.putExtra("email", user.getEmail());
        intent.putExtra("firstname", user.getFirstName());
        intent.putExtra("lastname", user.getLastName());
        intent.putExtra("address", user.getAddress());
        intent.putExtra("city", user.getCity());
        intent.putExtra("phone1", user.getPhone1());
	    intent.putExtra("phone2", user.getPhone2());
        // Request code 2 reloads vehicles and bookings when the screen returns OK.
        startActivityForResult(intent, 2);
    }

	   
    public void editVehicle(View v, MyVehicle myVeh) {
        Intent intent = new Intent(this, MyVehicleEdit.class);
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("brand", myVeh.getBrand());
        intent.putExtra("variant", myVeh.getVariant());
        intent.putExtra("imageUrl", myVeh.getImageUrl());
        intent.putExtra("vin", myVeh.getVin());
        intent.putExtra("stnkNo", myVeh.getStnkNo());
        intent.putExtra("stnkDate", myVeh.getStnkDate());
        intent.putExtra("year", myVeh.getYear());
        intent.putExtra("description", myVeh.getDescription());
        intent.putExtra("awoMemberId", myVeh.getAwoMemberId());
        intent.putExtra("accountEmail", myVeh.getAccountEmail());
        intent.putExtra("ownerEmail", myVeh.getOwnerEmail());
        intent.putExtra("ownerFirstName", myVeh.getOwnerFirstName());
        intent.putExtra("ownerLastName", myVeh.getOwnerLastName());
        intent.putExtra("ownerAddress", myVeh.getOwnerAddress());
        intent.putExtra("ownerCity", myVeh.getOwnerCity());
        intent.putExtra("ownerPhone1", myVeh.getOwnerPhone1());
        intent.putExtra("ownerPhone2", myVeh.getOwnerPhone2());
        startActivityForResult(intent, 3);
    }
    
    public void deleteVehicle(String email, String stnkNo) {
    	Intent intent = new Intent(getApplicationContext(), MyVehicleDelete.class); 
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("accountEmail", email);
        intent.putExtra("stnkNo", stnkNo);
	    // Request code 4 reloads vehicles and bookings when the screen returns OK.
	    startActivityForResult(intent, 4);
	}
    
    public void sellVehicle(View v, MyVehicle myVeh){
    	Intent intent = new Intent(this, MyVehicleSell.class);    	 
    	intent.putExtra("isauto2000", isauto2k);
    	intent.putExtra("brand", myVeh.getBrand());
        intent.putExtra("variant", myVeh.getVariant());
        intent.putExtra("imageUrl", myVeh.getImageUrl());
        intent.putExtra("vin", myVeh.getVin());
        intent.putExtra("stnkNo", myVeh.getStnkNo());
        intent.putExtra("stnkDate", myVeh.getStnkDate());
        intent.putExtra("year", myVeh.getYear());
        intent.putExtra("awoMemberId", myVeh.getAwoMemberId());
        intent.putExtra("accountEmail", myVeh.getAccountEmail());
        intent.putExtra("ownerEmail", myVeh.getOwnerEmail());
        intent.putExtra("ownerFirstName", myVeh.getOwnerFirstName());
        intent.putExtra("ownerLastName", myVeh.getOwnerLastName());
        intent.putExtra("ownerAddress", myVeh.getOwnerAddress());
        intent.putExtra("ownerCity", myVeh.getOwnerCity());
        intent.putExtra("ownerPhone1", myVeh.getOwnerPhone1());
        intent.putExtra("ownerPhone2", myVeh.getOwnerPhone2());
        // Request code 7 reloads vehicles and bookings when the screen returns OK.
        startActivityForResult(intent, 7);
    }
    
    public void addBooking(String stnkNo, String brand, String area, String address) {
    	AstraApplication.addBooking(getApplicationContext(), stnkNo, brand, area, address, "N",BookServiceAct.class, this);
    }
    
    public void cancelBooking(View v, String stnkNo, 
    		String email, String title, String description, 
    		String location, String referenceServiceNo) {
    	Intent intent = new Intent(getApplicationContext(), CancelBookServiceAct.class); 
    	
        intent.putExtra("isauto2000", isauto2k);
        intent.putExtra("stnkNo", stnkNo);
        intent.putExtra("email", email);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("location", location);
        intent.putExtra("referenceServiceNo", referenceServiceNo);
	    // Request code 6 reloads bookings and restores the saved gallery position.
	    startActivityForResult(intent, 6);
	}

    @Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Only RESULT_OK results are handled. Cancelled or failed sub-screens leave the current
        // data as it is.
        if(resultCode==RESULT_OK){
	        switch (requestCode) {
	        case 0:
	        	if(data.getAction().equals("signup.valid")){
	        		showDialogMsg(getString(R.string.msg_ok_register));
	        	}
	            break;
	        case 1:
	        	// Request 1 comes from updateUser. The "process" extra picks the message, and
	        	// profile, vehicles and bookings are all reloaded afterwards.
	        	if("upd_pwd".equalsIgnoreCase(data.getStringExtra("process")))
		        {
		        	showDialogMsg(getString(R.string.msg_ok_updatepwd));
		        }else{
		        	showDialogMsg(getString(R.string.msg_ok_updateuser));
		        }
	        	loadUserProfile();
	        	loadMyVehicles();
				loadMyBooking();
	        	break;
	        case 2:
	            loadMyVehicles();
	    		loadMyBooking();
	        	break;
	        case 3:
	        	loadMyVehicles();
	    		loadMyBooking();
	    		// Restores the vehicle selected before the edit, because reloading the vehicles
	    		// can reset the gallery position.
	    		galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	        	break;
	        case 4:
	        	loadMyVehicles();
	    		loadMyBooking();
	        	break;
	        case 6:
	        	loadMyBooking();
	        	galleryVehicle.setSelection(LAST_GALLERY_POSITION);
	        	break;
	        case 7:
	    		loadMyVehicles();
	    		loadMyBooking();
	    		break;
	        case 8:
	        	String ret = data.getAction();
	        	if(ret.equalsIgnoreCase("login")){	
	        		onLogin(null);
	        	}else if(ret.equalsIgnoreCase("booking")){
	        		onBackToProfile(null);
	        	}
	        	break;
	        case 888:
	        	// The selection is restored only when data is present, but the booking view is
	        	// shown either way.
	        	if(data != null){
	        		int active = data.getExtras().getInt("stnkSelected");
	        		galleryVehicle.setSelection(active);
	        	}
	        	onShowBooking(null);
	        break;
	        default:
	        	break;
	        }
	        
	        // After any handled result that has data, the service view is refreshed unless the
	        // action is "signup.valid". A null data skips the refresh.
	        if(data!=null){
	    		if(data.getAction() == null || !data.getAction().equalsIgnoreCase("signup.valid")){
	    		    refreshMyService(true);
	    		}
	    	}
		}
    }
    
    public void setTextNoData(int curentTab){
    	
    	// Tabs 0 and 2 only show their empty-state text. Tab 3 shows its text and then also
    	// rebuilds the booking layout. Any other tab only rebuilds the booking layout.
    	switch (curentTab) {
    	
    	case 0:
    		TextViewNoReminder.setVisibility(View.VISIBLE);
    		break;
    	
    	case 2: 
    		TextViewNoStatus.setVisibility(View.VISIBLE);
    		break;
    	
    	case 3: 
	    	TextViewNoHistory.setVisibility(View.VISIBLE);
	    	// falls through to rebuild the booking layout
	    	
	    default:
	    	setLayoutBooking();
		}
    }
   
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.service_menu, menu);
	    return true;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        
        LinearLayout LayoutLoginButton = (LinearLayout) findViewById(R.id.LayoutLoginButton);
        // On page 3, refresh and logout are always enabled. Elsewhere they are enabled only while
        // the login button is not showing.
        if (lastPage == 3) {
        	 menu.findItem(R.id.item_refresh).setEnabled(true);
		     menu.findItem(R.id.item_logout).setEnabled(true);
        } else {
	        menu.findItem(R.id.item_refresh).setEnabled(!LayoutLoginButton.isShown());
	        menu.findItem(R.id.item_logout).setEnabled(!LayoutLoginButton.isShown());
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The feature view is rebuilt on every menu selection, before the item is dispatched.
    	if (Constan.getApp().equalsIgnoreCase("Auto2000")){
    		buildBSFeatureAuto2000();
    	}else{
    		buildBSFeatureGridView();
    	}
        boolean RET = true;
        if(item.getItemId() == R.id.item_refresh) {
        	// A non-null _taskGetVehicle means a vehicle load is still pending, so a second
        	// refresh is refused with a wait message.
        	if (_taskGetVehicle!=null){
        		showDialogError(getResources().getString(R.string.msg_serverwait));
        	}else{
        		 refreshMyVehicles(true);
        	}
        } else if (item.getItemId() == R.id.item_share) {
            // share is consumed without further action
        } else if (item.getItemId() == R.id.item_logout) {
            logoutUser(null);
        } else if (item.getItemId() == R.id.global_settings) {
        	callSettings();
        } else {
            // Unhandled items go to the superclass, which decides the return value. Handled items,
            // including share, return true.
            RET = super.onOptionsItemSelected(item);
        }
        return RET;
    }
    
}
