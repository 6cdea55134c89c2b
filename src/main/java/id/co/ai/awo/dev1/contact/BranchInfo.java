/*
 * Shows one dealer branch's contact card as a translucent popup, reading the branch name and brand
 * from the launching intent's extras and loading the matching t_contact row from the local
 * database synchronously in onCreate. Phone numbers, opening hours per department and a combined
 * feature line are filled from that row. The map button opens a route from the device's last
 * cached location to the branch coordinates. The booking button checks brand support, then login
 * state, then vehicle ownership before handing off to booking, and can open a login dialog whose
 * LoginTask syncs the user and then books. Finishing the popup happens after a call, a route or a
 * booking is started, on back, and on a press that no child view consumes.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.service.activity.Astra_Service;
import id.co.ai.awo.dev1.service.activity.BookServiceAct;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BranchInfo extends AWOBasicActivity implements GooglePlayServicesClient.ConnectionCallbacks, 
	GooglePlayServicesClient.OnConnectionFailedListener{
	
	private static final String TAG = "BranchInfo";
		
	/**
	 * Rows returned by loadData; each row is a list whose items follow the column order of the
	 * select in loadData.
	 */
	private ArrayList arr_res;
	
	/**
	 * First result row, unpacked by position into the string fields below.
	 */
	private ArrayList arr_branchinfo;
	
	private String s_branch;
	
	private String s_brand;
	
	private String s_branchName;
	
	private String s_imageUrl;
	
	private String s_address;
	
	private String s_telephones1;
	
	private String s_telephones2;
	
	private String s_telephones3;
	
	private String s_isShowroom;
	
	private String s_showroomWorkdaysTime;
	
	private String s_showroomSaturdayTime;
	
	private String s_isServices;
	
	private String s_servicesWorkdaysTime;
	
	private String s_servicesSaturdayTime;
	
	private String s_isParts;
	
	private String s_partsWorkdaysTime;
	
	private String s_partsSaturdayTime;
	
	private String s_isBodypaint;
	
	private String s_bodypaintWorkdaysTime;
	
	private String s_bodypaintSaturdayTime;
	
	/**
	 * Branch latitude and longitude as stored text, used unchanged as the destination in the map
	 * URL.
	 */
	private String s_lat;
	
	private String s_lon;
	
	private String s_area;
	
	private LocationManager locman;
	
	private LocationListener loclis;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; only CALL is
	 * used in this class.
	 */
	int        CALL     = 1;
	
	int		   ROUTING  = 2;
	
	/**
	 * Login dialog built by showInputDialogLoginContact; LoginTask dismisses it after a successful
	 * sync.
	 */
	public Dialog dialog = null;
	
	/**
	 * Set by LoginTask from the user synchronization result and checked right after to decide
	 * whether to continue to booking.
	 */
	public boolean _ok = false;
	
	/**
	 * Filled by onMapHere with the first cached fix found while scanning enabled providers.
	 */
	Location last_known_location;
	
	private String s_provider;
	
	private List<String> l_providers;
	
	private LocationClient mLocationClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, so these calls come
		// before super.onCreate and setContentView. The two flags let touches outside the popup
		// reach the windows behind it while the activity is still told about them.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTheme( android.R.style.Theme_Translucent_NoTitleBar);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.branch_info);
		
		// This class registers itself for both the connection callbacks and the failure listener;
		// connect and disconnect follow onStart and onStop.
		mLocationClient = new LocationClient(this, this, this);
		
		//obtain an object from the Intent payload
		try {
			Intent intent = getIntent();
			Bundle b = intent.getExtras();
			this.s_branch = b.getString("branch");
			this.s_brand = b.getString("brand");
			// Runs the database query and fills every view before the buttons are wired. Any
			// exception here, including missing extras, is printed and the layout keeps its
			// defaults.
			this.loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		Button b_map_routing = (Button)findViewById(R.id.btnMap);
		b_map_routing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onMapHere(v);
			}
			
		});
		b_map_routing.setSelected(true);
		
		Button b_book_service = (Button)findViewById(R.id.btnBookService);
		b_book_service.setOnClickListener(btnBookService);
		b_book_service.setSelected(true);
		
		// This runs after onTaskCompleted, so for this one brand it overrides the VISIBLE state
		// that a branch offering services sets on the booking button.
		if (s_brand.equalsIgnoreCase("bmw")) {
			b_book_service.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onStop() {
		//Disconnect the client
		this.mLocationClient.disconnect();
		super.onStop();
	}
	
	@Override
    protected void onStart() {
        //Connect the client
        this.mLocationClient.connect();
        
        super.onStart();
    }
	
	/**
	 * Opens an external map route from the device to the branch, then closes the popup. The GPS
	 * alert does not pause this method: the search below runs at once with whatever fixes are
	 * already cached.
	 */
	public void onMapHere(View v) {
	
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
	    	showGPSDisabledAlertToUser();
	    }
	    Criteria criteria = new Criteria();
	    String provider = locationManager.getBestProvider(criteria, true);
	    if (provider != null) {
	    	last_known_location = locationManager.getLastKnownLocation(provider);
	    }
	      
	    // Providers are walked from the end of the enabled list to the start, and the first one
	    // with a cached fix wins. s_provider ends up as the provider that supplied it, or as the
	    // first listed provider when none did.
	    l_providers = locationManager.getProviders(true);
	          
	    /** Loop over the providers backwards and stop at the first one that has a last known location */
	    last_known_location = null;
	    for (int x = l_providers.size() - 1; x >= 0; x--){
	    	last_known_location = locationManager.getLastKnownLocation(l_providers.get(x));
	    	
	    	s_provider = l_providers.get(x);
	    	
	    	if (last_known_location != null) 
	    	{
	    		break;
	    	}
	    }
	          
	    // With no cached fix from any enabled provider, the error text is shown to the user and
	    // no map opens.
	    if (last_known_location == null) {
	    	showDialogError(getString(R.string.msg_error_location));
	    	return;
	    }
	    
		// For a fix at -6.2,106.8 and a branch stored as "-6.1" and "106.9", this builds
		// saddr=-6.2,106.8&daddr=-6.1,106.9&z=17.
		String uri = "http://maps.google.com/maps?saddr=" + last_known_location.getLatitude() + "," + last_known_location.getLongitude() + "&daddr=" + s_lat + "," + s_lon + "&z=17";
				
		startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)));
		
		finish();	       		
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
    }
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
	}

	@Override
	public void onDisconnected() {
		
	}

	/**
	 * Copies the query row into fields and shows it. The indices 0 to 20 must stay in step with
	 * the column order of the select in loadData. When no row matched, every field stays null, the
	 * three numbers are hidden and the other text views are given null.
	 */
	private void onTaskCompleted() 
    {
    	if (this.arr_res.size()>0) {
    		this.arr_branchinfo = (ArrayList) this.arr_res.get(0);    		
    		this.s_branchName = (String)this.arr_branchinfo.get(0);
    		this.s_imageUrl = (String)this.arr_branchinfo.get(1);
    		this.s_address = (String)this.arr_branchinfo.get(2);
    		this.s_telephones1 = (String)this.arr_branchinfo.get(3);
    		this.s_telephones2 = (String)this.arr_branchinfo.get(4);
    		this.s_telephones3 = (String)this.arr_branchinfo.get(5);
    		this.s_isShowroom = (String)this.arr_branchinfo.get(6);
    		this.s_showroomWorkdaysTime = (String)this.arr_branchinfo.get(7);
    		this.s_showroomSaturdayTime = (String)this.arr_branchinfo.get(8);
    		this.s_isServices = (String)this.arr_branchinfo.get(9);
    		this.s_servicesWorkdaysTime = (String)this.arr_branchinfo.get(10);
    		this.s_servicesSaturdayTime = (String)this.arr_branchinfo.get(11);
    		this.s_isParts = (String)this.arr_branchinfo.get(12);
    		this.s_partsWorkdaysTime = (String)this.arr_branchinfo.get(13);
    		this.s_partsSaturdayTime = (String)this.arr_branchinfo.get(14);
    		this.s_isBodypaint = (String)this.arr_branchinfo.get(15);
    		this.s_bodypaintWorkdaysTime = (String)this.arr_branchinfo.get(16);
    		this.s_bodypaintSaturdayTime = (String)this.arr_branchinfo.get(17);
    		this.s_lat = (String)this.arr_branchinfo.get(18);
    		this.s_lon = (String)this.arr_branchinfo.get(19);
    		this.s_area = (String)this.arr_branchinfo.get(20);
    	}
		
        TextView view = (TextView) findViewById(R.id.bannerBranch);
                        
        LoaderImageViewCache liv_logo = (LoaderImageViewCache)findViewById(R.id.logo);
        liv_logo.setShadow(true);
        liv_logo.setShadowRadius(4);
        liv_logo.setImageDrawable(this.s_imageUrl);
        
        TextView tv_branchName = (TextView) findViewById(R.id.branchName);
        tv_branchName.setText(this.s_branchName);
        
        TextView tv_address = (TextView) findViewById(R.id.alamat);
        tv_address.setText(this.s_address);
        
        TextView tv_telephones1 = (TextView) findViewById(R.id.number1);
        tv_telephones1.setText(this.s_telephones1);
        // A number that is null, empty or only spaces hides its view, so an empty slot never
        // offers a call.
        tv_telephones1.setVisibility(this.s_telephones1 == null || this.s_telephones1.trim().length()<1?View.GONE:View.VISIBLE);
        tv_telephones1.setOnClickListener(btnCall_phone);
        
        TextView tv_telephones2 = (TextView) findViewById(R.id.number2);
        tv_telephones2.setText(this.s_telephones2);
        tv_telephones2.setVisibility(this.s_telephones2 == null || this.s_telephones2.trim().length()<1?View.GONE:View.VISIBLE);
        tv_telephones2.setOnClickListener(btnCall_phone);
        
        TextView tv_telephones3 = (TextView) findViewById(R.id.number3);
        tv_telephones3.setText(this.s_telephones3);
        tv_telephones3.setVisibility(this.s_telephones3 == null || this.s_telephones3.trim().length()<1?View.GONE:View.VISIBLE);
        tv_telephones3.setOnClickListener(btnCall_phone);
        
        ArrayList<String> _listFitur = new ArrayList<String>();
        boolean showLayoutOperationHours = false;
        
        // A department block appears only when its flag equals "Yes" in any letter case. The
        // literal is the receiver, so a null flag simply counts as no.
        if("Yes".equalsIgnoreCase(this.s_isShowroom)) {
        	LinearLayout rl_showroom = (LinearLayout)findViewById(R.id.layoutShowRoom);
        	rl_showroom.setVisibility(View.VISIBLE);
        	
        	TextView tv_showroom_wd_hours = (TextView) findViewById(R.id.txtHourMF_Showroom);
        	tv_showroom_wd_hours.setText(this.s_showroomWorkdaysTime);
        	
        	TextView tv_showroom_s_hours = (TextView) findViewById(R.id.txtHourS_Showroom);
        	tv_showroom_s_hours.setText(this.s_showroomSaturdayTime);
        	
        	_listFitur.add("Showroom");
        	showLayoutOperationHours = true;
        }
        
        if("Yes".equalsIgnoreCase(this.s_isServices)) {
        	LinearLayout rl_service = (LinearLayout)findViewById(R.id.layoutServices);
        	rl_service.setVisibility(View.VISIBLE);
        	
        	TextView tv_service_wd_hours = (TextView) findViewById(R.id.txtHourMF_Services);
        	tv_service_wd_hours.setText(this.s_servicesWorkdaysTime);
        	
        	TextView tv_service_s_hours = (TextView) findViewById(R.id.txtHourS_Services);
        	tv_service_s_hours.setText(this.s_servicesSaturdayTime);
        	
        	_listFitur.add("Services");
        	
        	// Services also reveal the booking button; onCreate may hide it again afterwards for
        	// one brand.
        	Button b_book_service = (Button)findViewById(R.id.btnBookService);
        	b_book_service.setVisibility(View.VISIBLE);
        	
        	showLayoutOperationHours = true;
        }
        
        if("Yes".equalsIgnoreCase(this.s_isParts)) {
        	LinearLayout rl_part = (LinearLayout)findViewById(R.id.layoutParts);
        	rl_part.setVisibility(View.VISIBLE);
        	
        	TextView tv_part_wd_hours = (TextView) findViewById(R.id.txtHourMF_Parts);
        	tv_part_wd_hours.setText(this.s_partsWorkdaysTime);
        	
        	TextView tv_part_s_hours = (TextView) findViewById(R.id.txtHourS_Parts);
        	tv_part_s_hours.setText(this.s_partsSaturdayTime);
        	
        	_listFitur.add("Parts");
        	showLayoutOperationHours = true;
        }
        
        if("Yes".equalsIgnoreCase(this.s_isBodypaint)) {
        	LinearLayout rl_bodypaint = (LinearLayout)findViewById(R.id.layoutBodyPaint);
        	rl_bodypaint.setVisibility(View.VISIBLE);
        	
        	TextView tv_bodypaint_wd_hours = (TextView) findViewById(R.id.txtHourMF_Bodypaint);
        	tv_bodypaint_wd_hours.setText(this.s_bodypaintWorkdaysTime);
        	
        	TextView tv_bodypaint_s_hours = (TextView) findViewById(R.id.txtHourS_Bodypaint);
        	tv_bodypaint_s_hours.setText(this.s_bodypaintSaturdayTime);
        	
        	_listFitur.add("BodyPaint");
        	showLayoutOperationHours = true;
        }
        
        // The shared hours container shows when at least one department block was shown.
        if(showLayoutOperationHours) {
        	LinearLayout layoutOperationHours = (LinearLayout)findViewById(R.id.layoutOperationHours);
        	layoutOperationHours.setVisibility(View.VISIBLE);
        }
        
        String s_fitur = "";
        
        // Joins the offered departments with commas. For example, showroom and parts give
        // "Showroom, Parts"; no departments give an empty line.
        if(_listFitur.size()>0) {
        	s_fitur = _listFitur.get(0);
        	for (int i=1;i<_listFitur.size();i++) {
        		s_fitur += ", " + _listFitur.get(i);
        	}
        }
        
        TextView tv_fitur = (TextView) findViewById(R.id.tv_fitur);
        tv_fitur.setText(s_fitur);
    }
	
	/**
	 * Looks up the branch by exact name, stores the rows in arr_res, then fills the views. The
	 * database is closed in finally before an SQLException is rethrown to onCreate, and
	 * onTaskCompleted runs only when the query succeeded.
	 */
	private void loadData()
    {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
	    	dbHelper.openDataBase();
	    	// Single quotes are doubled to keep the value inside the SQL literal, so O'Neil
	    	// becomes 'O''Neil'. String.valueOf turns a null branch into the text "null".
	    	String query = "select branchName, imageUrl, address, telephones1, telephones2, telephones3" +
					", isShowroom, showroomWorkdaysTime, showroomSaturdayTime" +
					", isServices, servicesWorkdaysTime, servicesSaturdayTime" +
					", isParts, partsWorkdaysTime, partsSaturdayTime" +
					", isBodypaint, bodypaintWorkdaysTime, bodypaintSaturdayTime" +
					", latitude, longitude, areaName" +
					" from t_contact where branchName ='" + String.valueOf(this.s_branch).replace("'", "''") + "'";
	    	
	    	this.arr_res = dbHelper.selectRecordsArrayList(query, null);
	    }catch (SQLException sqle){
	            throw sqle;
	    }finally
	    {
	    	dbHelper.close();
	    }
	    onTaskCompleted();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only logs; the call listener finishes the activity right after starting the call.
		if ((resultCode == RESULT_OK) && (requestCode == CALL))
		{			
			System.out.println("Call phone finished");
		}
		else if ((resultCode == RESULT_OK) && (requestCode == ROUTING))
		{			
			System.out.println("Get Map routing");
		}
	}
	
	@Override
    protected void onDestroy() {
		super.onDestroy();
		if(locman != null)
			locman.removeUpdates(loclis);
	}
	
	/**
	 * Any press that reaches the activity itself, meaning no child view consumed it, closes the
	 * popup.
	 */
	public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)  // if user presses outside, dismiss
        {
        	ActFinish();
        	return true;
        }
        
        return(super.onTouchEvent(event));
    }
	
	 /**
	  * Single exit path shared by the background press, onClose and the back key.
	  */
	 public void ActFinish()
	  {
		  this.finish();
	  }
	 
	 public boolean dispatchTouchEvent(MotionEvent ev)
	 {
		 return super.dispatchTouchEvent(ev);
	 }
	 
	 public void onClose(View v)
	 {
		 ActFinish();
	 }
	 
	 @Override
	 public void onBackPressed() {
	     ActFinish();
	 }
	 
	 /**
	  * Returns the isServiceAvailable text of the first t_brand row whose name matches
	  * case-insensitively. With no row or an SQLException it returns an empty string, which the
	  * booking check does not treat as "false", so booking may go on.
	  */
	 private String isBrandSupportService(String brandName) {
	    	
	 	String is_service = "";
	 	
	    	DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
			
	    	try {
	        	dbHelper.openDataBase();
	        	
	        	String query = "select isServiceAvailable from t_brand where upper(brandName) = upper('" + String.valueOf(brandName).replace("'", "''") + "')";
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				
				if (c.moveToFirst()) {
					is_service = c.getString(0);					
				}
				
				c.close();
	        }catch (SQLException sqle){
	            sqle.printStackTrace();
	    	}finally
	    	{
	    		dbHelper.close();
	    	}
	    	
	    	return is_service;    	
	}
	 
	 /**
	  * Counts the user's vehicles of this brand, with the brand matched case-insensitively; it
	  * returns 0 when the query fails.
	  */
	 private int isCustomerGotVehicleForThisBrand(String brandName) {
	    	
	 	int got_vehicle = 0;
	 	
	    	DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
			
	    	try {
	        	dbHelper.openDataBase();
	        	
	        	String query = "select count(1) as got_vehicle from t_user_vehicle where upper(brand) = upper('" + String.valueOf(brandName).replace("'", "''") + "')";
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				
				if (c.moveToFirst()) {
					got_vehicle = c.getInt(0);					
				}
				
				c.close();
	        }catch (SQLException sqle){
	            sqle.printStackTrace();
	    	}finally
	    	{
	    		dbHelper.close();
	    	}
	    	
	    	return got_vehicle;    	
	}
	 
	 /**
	  * Returns the stnkNo of the first matching vehicle; with several vehicles of the same brand,
	  * only the first row returned is used. It returns an empty string when nothing matches or the
	  * query fails.
	  */
	 private String getPoliceNoForThisBrand(String brandName) {
	    	
	 	String police_no = "";
	 	
	    	DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
			
	    	try {
	        	dbHelper.openDataBase();
	        	
	        	String query = "select stnkNo from t_user_vehicle where upper(brand) = upper('" + String.valueOf(brandName).replace("'", "''") + "')";
				Cursor c = dbHelper.selectRecordsCursor(query, null);
				
				if (c.moveToFirst()) {
					police_no = c.getString(0);					
				}
				
				c.close();
	        }catch (SQLException sqle){
	            sqle.printStackTrace();
	    	}finally
	    	{
	    		dbHelper.close();
	    	}
	    	
	    	return police_no;    	
	}
	
	/**
	 * The gates run in a fixed order: brand support first, then the remembered-login flag, then
	 * the session login flag, and only then the login prompt. Both logged-in paths still need at
	 * least one vehicle of this brand before booking starts and the popup closes.
	 */
	public View.OnClickListener btnBookService = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
        	String is_service = isBrandSupportService(s_brand);
    		
			if("false".equalsIgnoreCase(is_service)) {
				AlertDialog d = new AlertDialog.Builder(BranchInfo.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(getResources().getString(android.R.string.dialog_alert_title))
								.setMessage(getString(R.string.msg_not_support_book))
								.setNeutralButton("Ok", null)
								.create();
				d.show();
				return;
			}
    		
        	String isLogged = AstraApplication.getIsLogged(getApplicationContext());   		
    		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
    		
    		// A flag counts as logged in when it is neither "N" (any case) nor empty.
    		if (!"N".equalsIgnoreCase(loggedFlag) && !"".equalsIgnoreCase(loggedFlag)) {
    			
    			//check if customer gots vehicle with this brand
    		
    			if (isCustomerGotVehicleForThisBrand(s_brand)<1) {
    				AlertDialog d = new AlertDialog.Builder(BranchInfo.this)
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		    			.setMessage(getString(R.string.msg_cust_got_no_vehicle_for_this_brand))
		    			.setNeutralButton("Ok", null)
		    			.create();
    				d.show();
    			}else {
    				// Hands the vehicle's number, brand, branch area and address to the booking
    				// flow with BookServiceAct as the target, then closes the popup.
    				AstraApplication.addBooking(getApplicationContext(), getPoliceNoForThisBrand(s_brand), s_brand, s_area, s_address, "Y", BookServiceAct.class, (Activity)v.getContext());
        			finish();
    			}
    			
    		} else if (!"N".equalsIgnoreCase(isLogged) && !"".equalsIgnoreCase(isLogged)) {
    			
    			//check if customer gots vehicle with this brand
        		
    			if (isCustomerGotVehicleForThisBrand(s_brand)<1) {
    				AlertDialog d = new AlertDialog.Builder(BranchInfo.this)
		    			.setIcon(android.R.drawable.ic_dialog_alert)
		    			.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		    			.setMessage(getString(R.string.msg_cust_got_no_vehicle_for_this_brand))
		    			.setNeutralButton("Ok", null)
		    			.create();
    				d.show();
    			}else {
    				AstraApplication.addBooking(getApplicationContext(), getPoliceNoForThisBrand(s_brand), s_brand, s_area, s_address, "Y", BookServiceAct.class, (Activity)v.getContext());
        			finish();
    			}
    			
    		} else {
    			AlertDialog d = new AlertDialog.Builder(BranchInfo.this)
    			.setIcon(android.R.drawable.ic_dialog_alert)
    			.setTitle(getResources().getString(android.R.string.dialog_alert_title))
    			.setMessage(getString(R.string.msg_not_logged_to_book))
    			.setPositiveButton("Yes", new DialogInterface.OnClickListener(){    	
	                public void onClick(DialogInterface dialog,int whichButton) 
	                {
	                	// The result intent carries the action "service.login" back to whoever
	                	// started this popup, before the login dialog opens.
	                	setResult(RESULT_OK, new Intent().setAction("service.login"));
	                	showInputDialogLoginContact();
	                	dialog.dismiss();
	                }
    			})
    			.setNegativeButton("Later", null)
    			.create();
    			d.show();
    		}
        }
    };
    
    /**
     * Chooses the number from the id of the tapped view and dials it. For example, "0215550" on
     * number1 becomes tel:0215550. phoneNo lives on the listener, so a view with any other id
     * would reuse the previous number.
     */
    public View.OnClickListener btnCall_phone = new View.OnClickListener() 
    {
    	String phoneNo = "";
    	
    	@Override
    	public void onClick(View v) 
		{
    		
    		if(v.getId() == R.id.number1) {
    			phoneNo = s_telephones1;
    			phoneNo = "tel:"+phoneNo;
    		}else if(v.getId() == R.id.number2) {
    			phoneNo = s_telephones2;
    			phoneNo = "tel:"+phoneNo;
    		}else if(v.getId() == R.id.number3) {
    			phoneNo = s_telephones3;
    			phoneNo = "tel:"+phoneNo;
    		}
    		
    		// ACTION_CALL dials right away instead of opening the dialer, and the popup finishes
    		// immediately after it is started.
    		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(phoneNo));
    		startActivityForResult(intent, CALL);
    		finish();
		}
    };
    
    /**
     * Builds and shows a login dialog that offers only sign-in and cancel. A valid email starts
     * LoginTask with the remember-me choice as "Y" or "N".
     */
    public void showInputDialogLoginContact() { 

        dialog = new Dialog(this);
        // The left-icon feature has to be requested before setContentView, and its drawable can
        // only be set afterwards, so these three calls stay in this order.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.lock48);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);
        
        final EditText email = (EditText) dialog.findViewById(R.id.email); email.selectAll();
        final EditText password = (EditText) dialog.findViewById(R.id.password);       
        
        final CheckedTextView chkBox = (CheckedTextView) dialog.findViewById(R.id.CheckedTextView01);
        chkBox.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
        	  // toggle the CheckedTextView
        	   ((CheckedTextView) v).toggle();
        	}
        });
        
        Button signin = (Button) dialog.findViewById(R.id.ButtonSignIn);        
        signin.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
                //signin routine...
        		String s_email = email.getText().toString().trim();
        		// The password is sent exactly as typed; only the email is trimmed.
        		String s_password = password.getText().toString(); 
        		
        		String s_loggedFlag = "";
        		
        		if (chkBox.isChecked())
        			s_loggedFlag = "Y";
        		else
        			s_loggedFlag = "N";
        		
        		// An empty or invalid email shows the same error. The email is lowercased only for
        		// validation, and the trimmed original goes to the task.
        		if(s_email.length() < 1) 
        		{
        			showDialogError(getResources().getString(R.string.msg_invalidaccount));
        		} else if(!Utility.isValidEmail(s_email.toLowerCase()))
        		{
        			showDialogError(getResources().getString(R.string.msg_invalidaccount));
        		} else
        		{ 
        			d("s_email:"+s_email + ",s_loggedFlag:"+s_loggedFlag);
        			
        			LoginTask login = new LoginTask(s_email, s_password, s_loggedFlag);
        			login.execute();
        		}
        	}
        });
        
        Button cancel = (Button) dialog.findViewById(R.id.ButtonCancel);
        cancel.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v) {
                
        		dialog.dismiss();
                
        		// Cancelling also posts an empty message to the handler of a new Astra_Service
        		// instance.
        		Handler hd = new Astra_Service().handler;
                hd.sendEmptyMessage(6);
        	}
        });
        
        // The reset, send-password, cancel-reset and sign-up controls of the shared layout are
        // hidden, leaving only sign-in and cancel.
        Button reset = (Button) dialog.findViewById(R.id.ButtonReset);
        reset.setVisibility(View.GONE);
        
       final EditText text = (EditText) dialog.findViewById(R.id.emailReset);
        
        Button sendpwd = (Button) dialog.findViewById(R.id.ButtonSendPwd);
        sendpwd.setVisibility(View.GONE);
                
        Button cancelreset = (Button) dialog.findViewById(R.id.ButtonCancelReset);        
        cancelreset.setVisibility(View.GONE);
        
        Button signup = (Button) dialog.findViewById(R.id.ButtonSignUp);
        signup.setVisibility(View.GONE);        
        
        dialog.setTitle(getResources().getString(R.string.label_please_login));//set dialog title
        // change color
        TextView titleView = (TextView) dialog.getWindow().findViewById(android.R.id.title);
        // The platform title view may not exist, so it is restyled only when found.
        if(titleView != null)
        {
        	titleView.setTextColor(Color.BLACK);
        	titleView.setTextAppearance(this, R.style.TextViewJustShadow2);        
        	titleView.setTypeface(null, Typeface.BOLD);
        }
        
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
                                
        dialog.show();        
    }
    
    /**
     * Signs the user in off the UI thread behind a progress dialog that cannot be cancelled. A
     * non-null result string is shown as an error when the task finishes; null means no message.
     */
    class LoginTask extends AsyncTask<String, Void, String> {
    	
    	Context ctx;
    	ProgressDialog progressDialog;
    	JSONObject jobj = null;
    	String email = "";
        String password = "";
        String s_logedFlag = "";
    	
        public LoginTask(String email, String password, String s_logedFlag) {
        	this.email = email;
            this.password = password;
            this.s_logedFlag = s_logedFlag;
		}

        @Override
        protected void onCancelled() {            
            progressDialog.dismiss();
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(String result) {        	
            progressDialog.dismiss();                        
            if (result != null) {
            	showDialogError(result);
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {        	
            super.onPreExecute();
                        
            progressDialog = new ProgressDialog(BranchInfo.this);
            progressDialog.setMessage("please wait...");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        
        @Override
		protected String doInBackground(String... params) {        	
        	if(Utility.checkConnection(BranchInfo.this))
    		{    		
    			try{   				
    				// _ok is changed only when the connection check passes and synchronization
    				// returns without throwing. An exception returns the generic error text for
    				// onPostExecute to show.
    				_ok = Utility.synchronizeUser(email, password, s_logedFlag, BranchInfo.this);
    			} catch (Exception e) {
    				e.printStackTrace();
    				return getResources().getString(R.string.msg_somethingwrong);
    			}
    		} else
    		{
    			Utility.showDialogMsg(BranchInfo.this, getResources().getString(R.string.msg_somethingwrong));
    		}
        	
        	// After a successful sync the email is stored as the logged user and under
        	// "user_service"/"email", booking starts for this branch's brand, and both the dialog
        	// and the popup close. A false sync returns null, so no message is shown.
        	if (_ok) {        		
        		Utility.setLoggedUser(email, getApplicationContext());
        		Utility.setVarString(BranchInfo.this, "user_service", "email", email);
        		
        		AstraApplication.addBooking(getApplicationContext(), getPoliceNoForThisBrand(s_brand), s_brand, s_area, s_address, "Y", BookServiceAct.class, BranchInfo.this);
        		
        		dialog.dismiss();
        		
        		finish();
        	}
        	
            return null;
		}
    }
    
    /**
     * Offers the system location settings in an alert that cannot be dismissed by touching outside
     * it; Cancel only closes the alert.
     */
    private void showGPSDisabledAlertToUser(){
	    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	    alertDialogBuilder.setMessage("GPS is disabled in your device. Would you like to enable it?")
	    .setCancelable(false)
	    .setPositiveButton("Go to Settings Page to Enable GPS",
	        new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            Intent callGPSSettingIntent = new Intent(
	                    android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	            startActivity(callGPSSettingIntent);
	        }
	    });
	    alertDialogBuilder.setNegativeButton("Cancel",
	        new DialogInterface.OnClickListener(){
	        public void onClick(DialogInterface dialog, int id){
	            dialog.cancel();
	        }
	    });
	    AlertDialog alert = alertDialogBuilder.create();
	    alert.show();
	}
}
