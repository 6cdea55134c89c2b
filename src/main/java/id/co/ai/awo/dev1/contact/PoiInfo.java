/*
 * Shows one point of interest as a translucent popup. onCreate reads a POI name and city name from
 * the launching intent's extras. loadData joins the POI, city and sub-master tables to fetch the
 * matching rows, and onTaskCompleted copies the last row into the s_poi* fields and fills the
 * views. Those fields are then shared by the later actions: tapping the phone text starts a call
 * intent, and onMapHere opens a map route from the device's last known position to the POI.
 * Touches that reach the activity close it.
 */
package id.co.ai.awo.dev1.contact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.LoaderImageViewCache;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.PoiData;

import java.util.ArrayList;
import java.util.List;

public class PoiInfo extends AWOBasicActivity{	
	
	private static final String TAG = "PoiInfo";
	
	/**
	 * Lookup keys from the intent extras "poiName" and "poiArea"; loadData matches them exactly
	 * against t_poi.poiName and t_city.cityName.
	 */
	private String p_poiName;
	private String p_poiArea;
	
	private ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
	
	/**
	 * Display values copied from the last loaded row; they stay null when the query finds nothing,
	 * and the call listener and onMapHere read them after onTaskCompleted has run.
	 */
	private String s_poiLat, s_poiLon;
	private String s_poiAddress, s_poiPhone;
	private String s_poiName, s_poiSubMasterName;
	private String s_poiIcon;
	
	/**
	 * Created only in onMapHere; onDestroy treats a non-null locman as the sign that loclis was
	 * registered.
	 */
	private LocationManager locman;
	private LocationListener loclis;
	private List<String> l_providers;
	private String s_provider;
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	int CALL           =    1;
	int ROUTING		=	2;
	
	public  
	View.OnClickListener btnCall_phone=new View.OnClickListener(){
		String phoneNo ="";
		public void onClick(View v) {
			if(v.getId()==R.id.number1){
				phoneNo= s_poiPhone;	
				phoneNo="tel:"+phoneNo;
			}
			Intent in=new Intent("android.intent.action.CALL", Uri.parse(phoneNo));
			startActivityForResult(in, CALL);
		}
		
	};
		    
	@Override
	public void onCreate(Bundle savedInstanceState) {
  
		// Window feature, theme and flags are set before super.onCreate and setContentView, since
		// Android rejects requestWindowFeature once content is added. NOT_TOUCH_MODAL passes
		// touches outside the popup to the windows behind it, and WATCH_OUTSIDE_TOUCH still
		// reports those touches here as outside events.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, 
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.poi_info);
        
        // Any failure here, including a missing extras bundle or a query error rethrown by
        // loadData, is only printed and leaves the layout's default views.
        try {
        	Intent intent = getIntent();
            Bundle b = intent.getExtras();
            p_poiName = b.getString("poiName");
            p_poiArea = b.getString("poiArea");
            
            // loadData must finish before onTaskCompleted, which reads poiDataList to fill the
            // views.
            poiDataList = loadData();
            onTaskCompleted();
        } catch (Exception e) {
        	e.printStackTrace();
        }        
	}
	
	/**
	 * Removes any earlier listener so repeated taps don't stack registrations. It then starts
	 * updates on GPS if GPS is enabled, or on network otherwise, and relies only on a last known
	 * fix that an enabled provider already holds.
	 */
	public void onMapHere(View v) {								
		locman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);										
		
		if (loclis != null) {
			locman.removeUpdates(loclis);
		}
		loclis = new LocationListener() {				
			
			public void onStatusChanged(String s_provider, int status, Bundle extras) {}
			
			public void onProviderEnabled(String s_provider) {}
			
			public void onProviderDisabled(String s_provider) {}
			
			public void onLocationChanged(Location loc) {}
		};
		
		if (!locman.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, loclis);
		}
		else {
			locman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, loclis);
		}
		
		l_providers = locman.getProviders(true);
		Location l_location = null;
		
		// Walks the enabled providers from the end of the list back to the start and stops at the
		// first one with a cached fix; e.g. with [passive, gps, network] it tries network, then
		// gps, then passive. If none has a fix, no map is opened.
		for (int x = (l_providers.size() - 1) ; x >= 0 ; x--) {
			l_location = locman.getLastKnownLocation(l_providers.get(x));
			s_provider = l_providers.get(x);	
			if (l_location != null) {
				break;
			}
		}
		
		if (l_location != null) {
			// The route URL puts the device position as start (saddr), the POI as destination
			// (daddr) and uses zoom 17.
			String uri = "http://maps.google.com/maps?saddr=" + l_location.getLatitude() + "," + l_location.getLongitude()
					+ "&daddr=" + s_poiLat  + "," + s_poiLon +"&z=17";
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	}
		
	private void onTaskCompleted()
    {
		// When several rows match, each pass overwrites the fields, so the last row is shown.
		if (poiDataList.size()>0) {
			for (int x=0; x<poiDataList.size();x++) {
				s_poiLat = poiDataList.get(x).getPoiLatitude();
				s_poiLon = poiDataList.get(x).getPoiLongitude();
				s_poiAddress = poiDataList.get(x).getPoiAddress();
				s_poiPhone = poiDataList.get(x).getPoiPhone();
				s_poiName = poiDataList.get(x).getPoiName();	
				s_poiSubMasterName = poiDataList.get(x).getPoiSubMasterName();
				s_poiIcon = poiDataList.get(x).getPoiIcon();
			}
		}
					
		TextView tv_bannerPoi = (TextView) findViewById(R.id.bannerPoi);
		// With no matching row the banner reads "null Details".
		tv_bannerPoi.setText(s_poiSubMasterName + " Details");
		
		LoaderImageViewCache liv_logo = (LoaderImageViewCache) findViewById(R.id.logo);
		liv_logo.setShadow(true);
		liv_logo.setShadowRadius(4);
		liv_logo.setImageDrawable(s_poiIcon);
					
		TextView tv_poiName = (TextView) findViewById( R.id.poiName);
		tv_poiName.setText(s_poiName);
		
		TextView tv_poiAddress = (TextView) findViewById(R.id.alamat);
		tv_poiAddress.setText(s_poiAddress);
		
		TextView tv_telephones1 = (TextView)findViewById(R.id.number1);
		tv_telephones1.setText(s_poiPhone);
		// Hides the phone line when the number is blank or only spaces; e.g. "  " trims to length
		// 0 and gives GONE.
		tv_telephones1.setVisibility((s_poiPhone.trim().length()<1)? View.GONE:View.VISIBLE);
		tv_telephones1.setOnClickListener(btnCall_phone);
    }
	
	private ArrayList<PoiData> loadData(){
    	ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
    	
    	DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		try {
			dbHelper.openDataBase();	
			
			// Builds the address in SQL by appending each non-empty part with a trailing space, in
			// the order building, floor, street, number, zip. For example, "Plaza", "", "Main St",
			// "5", "" gives "Plaza Main St 5 ". The name and city values are quoted literals
			// passed through escapeSql.
			String query = "select p.[poiLatitude], p.[poiLongitude], p.[poiName], "
						+ "case when length(p.[poiBuilding])<1 then '' "
						+ "else p.[poiBuilding]||' ' "
						+ "end|| "
						+ "case when length(p.[poiFloor])<1 then '' "
						+ "else p.[poiFloor]||' ' "
						+ "end|| "						
						+ "case when length(p.[poiAddress])<1 then '' "
						+ "else p.[poiAddress]||' ' "
						+ "end|| "						
						+ "case when length(p.[poiAddressNo])<1 then '' "
						+ "else p.[poiAddressNo]||' ' "
						+ "end|| "	
						+ "case when length(p.[poiZipCode])<1 then '' "
						+ "else p.[poiZipCode]||' ' "
						+ "end as poiAddress, "
						+ "p.[poiPhone], c.[cityName], "
						+ "ps.[subMasterPoiName], ps.[subMasterPoiImage] "
						+ "from t_poi p, t_city c, t_poi_submaster ps "
						+ "where p.[indonesianCityId] = c.[cityID] "
						+ "and p.[subMasterPoiID] = ps.[subMasterPoiID] "
						+ "and c.[cityName] =  '"+ escapeSql(p_poiArea) +"' "
						+ "and p.[poiName] = '"+ escapeSql(p_poiName) +"'";
					
			
			Cursor cursor = null;
			cursor = dbHelper.selectRecordsCursor(query, null);
						
			// Column indexes 0 to 7 follow the select list order, so reordering the select needs
			// the same change here; index 5 is cityName, stored as the area.
			if (cursor.moveToFirst()) {
				do {
					PoiData pd = new PoiData();
					pd.setPoiLatitude(cursor.getString(0));
					pd.setPoiLongitude(cursor.getString(1));
					pd.setPoiName(cursor.getString(2));
					pd.setPoiAddress(cursor.getString(3));
					pd.setPoiPhone(cursor.getString(4));
					pd.setPoiArea(cursor.getString(5));
					pd.setPoiSubMasterName(cursor.getString(6));
					pd.setPoiIcon(cursor.getString(7));
										
					poiDataList.add(pd);
				} while (cursor.moveToNext());
			}
			
			cursor.close();
		} catch (SQLException sqle) {
			// The rethrow lets finally close the database before the error reaches the catch in
			// onCreate.
			throw sqle;
		} finally {
			dbHelper.close();
		}
		
		return poiDataList;
	}
	
	// doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For OK results both branches only print a line to standard output.
        if (resultCode == RESULT_OK && requestCode == CALL) {
        	System.out.println("Call phone finished");
        } else if (resultCode == RESULT_OK && requestCode == ROUTING)
		{
	        System.out.println("Get Map routing");			
		}
    }
    
    @Override
	protected void onDestroy() {		
		super.onDestroy();
		// locman is set only in onMapHere, which also assigns loclis, so this removes the listener
		// registered there.
		if (locman != null) {
			locman.removeUpdates(loclis);
		}
	}
		
	@Override 
	public boolean onTouchEvent(MotionEvent event){ 
	    // any touch reaching the activity closes the popup
	    finish(); 
	    return super.onTouchEvent(event);         
	}
	
	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev){ 

	    return super.dispatchTouchEvent(ev); 
	}    
}
