/*
 * Shows a brand-logo gallery, a searchable list of areas for the chosen brand, and a map centred
 * on the device's last known location. Choosing a logo sets s_brand and s_markerLogo, which
 * getListAreaTask uses to read the brand's areas from the local database into areaList; the search
 * watcher filters that same list. When a brand has no areas, onRefresh syncs branch, POI
 * sub-master and POI data on a worker thread and reports back through handler, which reloads the
 * list. Area taps and the nearby button pass the brand, marker URL and selected POI ids to other
 * screens through the parent ContactsGroup.
 */
package id.co.ai.awo.dev1.contact;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;
import id.co.ai.awo.dev1.contact.webservice.GetBranchList;
import id.co.ai.awo.dev1.contact.webservice.GetPoiList;
import id.co.ai.awo.dev1.contact.webservice.GetPoiSubMasterList;

import java.util.ArrayList;
import java.util.List;

public class MainMapActivity extends FragmentActivity {	
	/**
	 * Parallel arrays indexed by gallery position: LogoAdapter sizes them in its constructor and
	 * fills them in getView, and the selection handler reads brandName and markerLogoUrl at the
	 * selected position.
	 */
	private String[] imageUrl,brandName,markerLogoUrl;
	private Gallery galleryLogo;
	public String last_active_brandName = "";
	private ViewFlipper layout_dots,vf_poi_filter;
	/**
	 * Fallback map centre, kept when no location fix is read in onCreate.
	 */
	double latitude = -6.135801;
	double longitude = 106.887038;

	TextToSpeech myTTS;
	private ListView leftList;
	/**
	 * Area names of the current brand. getListAreaTask clears and refills this same list rather
	 * than replacing it, so the search watcher and the list adapter always see the current brand's
	 * areas.
	 */
	private List<Contact> areaList = new ArrayList<Contact>();
	private LoaderImageViewCache livc_maplogo;

	private String TAG = "Map";
	/**
	 * Placeholder row shown when nothing matches; the list click handler skips it by looking for
	 * "no result" in the name.
	 */
	private Contact noResult = new Contact("No results", "");
	private AutoCompleteTextView et_search_area;
	GoogleMap googleMap;
	LatLng coordinate;
	String s_lat,s_lon,s_brand,s_markerLogo;
	int i_zoom;
    private static final String CONTACT_MAIL_TSO = "support@mail-one.example";
    private static final String CONTACT_MAIL_AWO = "support@mail-two.example";
    
    // pagination attribute
	private int poiPageNum = 1;
    /**
     * POI rows per filter page, the divisor of poiTotalSize in rebuildPoiLayout.
     */
    private int poiMaxRow = 8; 
    private int poiTotalSize = 0;
    /**
     * Check boxes of the POI filter; the filter methods look each one up again by its id with
     * findViewById.
     */
    List<CheckBox> allCb = new ArrayList<CheckBox>();
    /**
     * Ids of the checked POIs. onApplyFilter rebuilds it and togglePoiFilter replaces it with the
     * stored selection; its toString form, such as "[3, 7]", is sent as the poiFilter extra.
     */
    ArrayList<Integer> _alPoiID = new ArrayList<Integer>();
    
    /**
     * HANDLER
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Each message carries a status string in obj; every branch, including unknown
    		// strings, falls through to reload the area list below.
    		String myMsg = (String) msg.obj;
    		if(myMsg.equals("DONE")){
    			removeDialog(0);
    		}
    		else if(myMsg.equals("FAILED_BRANCH_SYNC")){
    			removeDialog(0);
    			Toast.makeText(getApplicationContext(), "Request Sync Branch Data Failed. Please try again later.", Toast.LENGTH_SHORT).show();
    		}
    		else if(myMsg.equals("FAILED_POI_SUBMASTER_SYNC")){
    			removeDialog(0);
    			Toast.makeText(getApplicationContext(), "Request Sync POI Sub Master Data Failed. Please try again later.", Toast.LENGTH_SHORT).show();
    		}
    		else if(myMsg.equals("FAILED_POI_SYNC")){
    			removeDialog(0);
    			Toast.makeText(getApplicationContext(), "Request Sync POI Data Failed. Please try again later.", Toast.LENGTH_SHORT).show();
    		}
    		// Reloads areas after every sync outcome, so rows written before a later step failed
    		// still show.
    		getListAreaTask();
    	}
    };

    /**
     * Narrows the area list as the user types, matching the typed text against the start of any
     * space-separated word of an area name, ignoring case.
     */
    private  TextWatcher filterTextWatcher = new TextWatcher() {		
   		int textlength = 0;
       	List<Contact> arr_sort = new ArrayList<Contact>();
   		@Override
   		public void afterTextChanged(Editable s) {

   		}
   		
   		@Override
   		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
   			
   		}

   		@Override
   		public void onTextChanged(CharSequence s, int start, int before, int count) {
			textlength = et_search_area.getText().length();
    			
			arr_sort.clear();
			if (areaList != null){
	 			for (int i = 0; i < areaList.size(); i++)
	 			{					 		
	 				// Skips names shorter than the typed text, since no word in them can hold it
	 				// as a prefix.
	 				if (textlength <= areaList.get(i).getName().length())
	 				{
	 					String delims = "[ ]+";
	 					String[] tokens = areaList.get(i).getName().split(delims);					// get all word inside areaName (split by space)
	 					for (int k=0;k<tokens.length;k++){
	 						if (textlength <= tokens[k].length())									// the keyed text must not be longer than the word
	 							// check if the keyed text matches the start of the word
	 							if ((et_search_area.getText().toString().equalsIgnoreCase(tokens[k].subSequence(0, textlength).toString()))){
	 								arr_sort.add(areaList.get(i));
	 								break;
	 							}
	 					}
	 				}
	 			}
			}
				
			// show a "no results" entry when nothing matches the keyword
			if (arr_sort.size() < 1){		 				
				arr_sort.add(noResult);
			}
				
			// An empty search box shows the full list rather than arr_sort, which would only hold
			// the placeholder.
			if (textlength == 0){
				leftList.setAdapter(new ContactAdapter(MainMapActivity.this, 
						R.layout.contact_row, areaList));
			}
			else {
				ContactAdapter _adapter = new ContactAdapter(MainMapActivity.this, 
						R.layout.contact_row, arr_sort);
				leftList.setAdapter(_adapter);
			}
   		}
   		

   	};
   	
	/**
	 * Static, so the last selected gallery position outlives this activity instance;
	 * getPositionByBrandName returns it when no brand name matches.
	 */
	public static int LAST_GALLERY_POSITION = 0;
	private static final int LOGOACTION = 9;
	/**
	 * Delay in milliseconds before a gallery selection is acted on, letting a fling settle first.
	 */
	private static final long LOGOACTIONTIME = 1000;

	private Animation animShowSlideLeft;
	private Animation animShowSlideRight;

	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        
        animShowSlideRight 	= AnimationUtils.loadAnimation(this, R.anim.popup_show_to_right);
        animShowSlideLeft  	= AnimationUtils.loadAnimation(this, R.anim.popup_show_to_left);			
		Animation animShowSlideUp 	= AnimationUtils.loadAnimation(this, R.anim.popup_show_to_top);
		Animation animShowSlideDown 	= AnimationUtils.loadAnimation(this, R.anim.popup_show_to_down);

		// s_brand must be set before loadBrandLogo, which uses it for the single fallback row.
		s_brand = Utility.getBrand(this);			
        // load brand logo from database
		galleryLogo 	= (Gallery) findViewById(R.id.galleryLogo);
        ArrayList<ArrayList<String>> logoListRes = loadBrandLogo();

        // build dots navigator
        layout_dots 	= (ViewFlipper) findViewById(R.id.layout_dots);
        vf_poi_filter 	= (ViewFlipper) findViewById(R.id.vf_poi_filter);
        // One dot page per logo, so the dot pager and the gallery share positions.
        buildDots(logoListRes.size());
        
        galleryLogo.setAdapter(new LogoAdapter(getApplicationContext(), logoListRes));
        galleryLogo.setSpacing(60);
        galleryLogo.setAnimationDuration(1000);						 
		// set initialize brand
        galleryLogo.setSelection(getPositionByBrandName(s_brand));

        galleryLogo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
        		// Tapping a logo other than the selected one fakes a fling toward it; negative
        		// velocity moves the gallery right, so the selection listener then loads the
        		// tapped brand after the usual delay.
        		if (galleryLogo.getSelectedItemPosition() != position){
					final MotionEvent e1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 89.333336f,  265.33334f, 0);
					final MotionEvent e2 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 300f, 238.00003f, 0);

					galleryLogo.onFling(e1, e2, (position > galleryLogo.getSelectedItemPosition()) ? -700 : 700, 0.0f);
        		}				
			}
        });
        
        // report selection changes while the gallery is flinging
        galleryLogo.setCallbackDuringFling(true);
		galleryLogo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stored at once so getPositionByBrandName has a fallback even if the delayed load
				// below is skipped.
				LAST_GALLERY_POSITION = position;
	        	 
			   	// do a little delay before get specific brand list
				Message msg1 = new Message();
				msg1.what = LOGOACTION;
				msg1.arg1 = position;
			   	Handler myHandler = new Handler(){
			   			@Override
			   			public void handleMessage(Message msg){
			   				switch(msg.what){
			   				case LOGOACTION :
			   					// Acts only if the gallery is still on the position that queued
			   					// this message, so fast flings load just the logo the gallery
			   					// stops on; position 0 is always accepted.
			   					if (galleryLogo.getSelectedItemPosition() == msg.arg1 || msg.arg1 == 0){
			   					s_brand = brandName[galleryLogo.getSelectedItemPosition()];
			   					s_markerLogo = markerLogoUrl[galleryLogo.getSelectedItemPosition()];
	
								// get list area by the selected brand and build linear layout
								getListAreaTask();
								SharedPreferences sp_user = getApplicationContext().getSharedPreferences("USER_PREF", 0);
		 						// Remembers the chosen brand in the USER_PREF preferences under
		 						// active_brandName.
		 						SharedPreferences.Editor editor = sp_user.edit(); editor.putString("active_brandName", s_brand);editor.commit();
		 						last_active_brandName = s_brand;
		 						
		 						// A brand with no local areas triggers a web sync, whose handler
		 						// reloads the list when done.
		 						if (areaList.size() < 1){
		 							// call update webservice
		 							onRefresh(null);
		 						}
			   					}
			   					break;
			   				}
			   				super.handleMessage(msg);
			   			}
			   	};
			   	
			   	myHandler.sendMessageDelayed(msg1, LOGOACTIONTIME);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		// button list area
		Button btnShowArea = (Button) findViewById(R.id.btnShowArea);
		btnShowArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				toggleList();
			}
		});
		
		// button contact us
		Button btnContactMail = (Button) findViewById(R.id.btnContactMail);
		// The mail and call buttons are hidden or shown by the same app-name check.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")){
			btnContactMail.setVisibility(View.GONE);
		}
		else{
			btnContactMail.setVisibility(View.VISIBLE);
		}
		btnContactMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				contactMail();
			}
		});
		
		Button btnCallAWO = (Button) findViewById(R.id.btnCallAWO);
		if (Constan.getApp().equalsIgnoreCase("Auto2000")){
			btnCallAWO.setVisibility(View.GONE);
		}
		else{
			btnCallAWO.setVisibility(View.VISIBLE);
		}
		btnCallAWO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleCallAWO();
			}
		});
		
		// button show nearby
		Button btnShowNearby = (Button) findViewById(R.id.btnShowNearby);
		btnShowNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNearBy(s_markerLogo);
			}
		});
		
        leftList 	= (ListView) findViewById(R.id.lv_area);
        leftList.setClickable(true);
        leftList.setFocusable(true);
        leftList.setTextFilterEnabled(true);
        
        et_search_area	=  (AutoCompleteTextView) findViewById(R.id.et_search_area);
        et_search_area.addTextChangedListener(filterTextWatcher);

  		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
  			@Override
  			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
  				String _area = "";
  				Object _obj = leftList.getItemAtPosition(position);
  				if (_obj instanceof Contact) _area = ((Contact) _obj).getName();
  				else if (_obj instanceof String) _area = _obj.toString();
  				// Ignores the placeholder row and blank names, so only real area names open the
  				// branch screen.
  				if (_area.toLowerCase().indexOf("no result") <= -1){
  					if (_area.trim().length() >= 1){
  						showBranches(_area);
  					}
  				}
  			}
  		});	

 		// Reads the stored map centre and zoom; a missing or non-numeric zoom makes parseInt
 		// throw, which the inner catch logs, leaving the values unset.
 		try{
            DBHelper dbHelper 		= DBHelper.getDBAdapterInstance(this);
            try  {
            	dbHelper.openDataBase();	
            	s_lat	= dbHelper.getSetupParamValue("MAP_ID_LAT");
 				s_lon	= dbHelper.getSetupParamValue("MAP_ID_LON");
 				i_zoom	= Integer.parseInt(dbHelper.getSetupParamValue("MAP_ID_ZOOM"));
	        } 
	        catch (Exception e) {
	        	e.printStackTrace();
	        }
	        finally{dbHelper.close();}

			saveMap();
		}
		catch (Exception e){e.printStackTrace();}
 		
 		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
 		
 		// getting GPS status
 		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
 		// Asks the user to turn on GPS, but the code goes on with whatever provider is enabled.
 		if(!locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )){ 
 			showGPSDisabledAlertToUser(); 
 		}
 		
        // Creating a criteria object to retrieve provider
        Criteria criteria = new Criteria();
        // Getting the name of the best provider
        String provider = locationManager.getBestProvider(criteria, true);
        // Getting the last known location from that provider; with every provider off there is
        // none, and the defaults below stay.
        Location myLocation 	= provider == null ? null : locationManager.getLastKnownLocation(provider);
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // With a connection, the last known fix replaces the default centre; a null fix throws in
        // the try, the catch logs it, and the default coordinates stay.
        if (Utility.checkConnection(getApplicationContext())) {
        	// Creating a LatLng object for the current location
        	try{
        		latitude 	= myLocation.getLatitude();
        		longitude 	= myLocation.getLongitude();
        	}
        	catch (Exception e){e.printStackTrace();}
        }
        LatLng latLng 		= new LatLng(latitude, longitude);
        googleMap.setMyLocationEnabled(true);
        // hide default get to current location button
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
        // Zoom level 15 is applied after the move.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
    }

	 private void showGPSDisabledAlertToUser(){
		// Yes opens the system location settings screen; No only dismisses the dialog.
		Utility.showDialogYesNo(getParent(), getParent().getResources().getString(R.string.msg_error_location), "Attention", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
		        Intent callGPSSettingIntent = new Intent(
		                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		        startActivity(callGPSSettingIntent);
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});

 	}
	 
    /**
     * Rows of brand data from loadBrandLogo, reused by each call to it.
     */
    private ArrayList logoList;
	
	/**
	 * Reads logo rows from t_brand, each holding image URL, upper-cased brand name and marker logo
	 * URL in that order. One app name gets only brandId '1'; otherwise all brands flagged for
	 * contacts except brandId '10', ordered by name.
	 */
	private ArrayList<ArrayList<String>> loadBrandLogo(){
        DBHelper dbHelper 		= DBHelper.getDBAdapterInstance(getApplicationContext());
         
        try  {
        	dbHelper.openDataBase();
        	String query = null;
        	if (Constan.getApp().equalsIgnoreCase("Auto2000")){
        		query = "select imageUrl, UPPER(brandName) brandName, imageContactUrl from t_brand where brandId = '1'";
        	}
        	else {
        		query = "select imageUrl, UPPER(brandName) brandName, imageContactUrl from t_brand where brandId <> '10' and isShowInContact LIKE '%true%'" +
            			"order by brandName ASC";
        	}
        	logoList = dbHelper.selectRecordsArrayList(query, null);  
        } 
        catch (Exception e) {
        	 e.printStackTrace();
        }
        finally{
        	dbHelper.close();
        }
         
        // For the other app, fewer than two rows are replaced by one row built from a bundled
        // drawable reference and the current s_brand, with an empty marker URL.
        if (Constan.getApp().equalsIgnoreCase("AstraWorld") && logoList.size() < 2){
        	logoList.clear();
        	ArrayList<String> _list = new ArrayList<String>();
        	_list.add("@drawable/logo_toyota");
        	_list.add(s_brand);
        	_list.add("");
        	logoList.add(_list);
        }
        return logoList;
	}
	
	/**
	 * Builds maxDot pages, each with maxDot dots, where page i enlarges dot i from 7 to 12 pixels.
	 * Example: with 3 brands there are 3 pages of 3 dots, and page 1 has its middle dot large;
	 * getListAreaTask flips to the page matching the gallery position.
	 */
	private void buildDots(int maxDot){

		layout_dots.removeAllViews();
		for (int i=0;i<maxDot;i++){
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 12);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);
			for (int j=0;j<maxDot;j++){
				ImageView dot = new ImageView(this);
				dot.setScaleType(ImageView.ScaleType.FIT_XY);
				dot.setImageResource(R.drawable.dot_dark_1);
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(7, 7);
				pDot.setMargins(4,0,4,0);
				pDot.gravity = Gravity.CENTER;
				if (j==i) {pDot.width = 12;pDot.height = 12;}
				dot.setLayoutParams(pDot);
				ll.addView(dot);
			}
			layout_dots.addView(ll);
		}
	}
	
	
    /**
     * Gallery adapter over the rows from loadBrandLogo; besides serving views it fills the
     * activity's shared imageUrl, brandName and markerLogoUrl arrays.
     */
    public class LogoAdapter extends BaseAdapter
    {
        private Context ctx;
        ArrayList arr_res;
       
		public LogoAdapter(Context ctx, ArrayList arr_res){
            this.ctx = ctx;
            this.arr_res = arr_res;
            // Arrays are sized to the row count here, so getCount, which reads imageUrl.length,
            // matches arr_res.
            imageUrl = new String[arr_res.size()];
            brandName = new String[arr_res.size()];
            markerLogoUrl = new String[arr_res.size()];
        }

        @Override
        public int getCount(){
            return imageUrl.length;
        }

        @Override
        public Object getItem(int position){
            // Returns the raw row, whose index 1 getPositionByBrandName compares with a brand
            // name.
            return arr_res.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        /**
         * Each call refills all three arrays from arr_res, so brandName and markerLogoUrl are only
         * filled once the gallery has drawn a view. Row fields are 0 image URL, 1 brand name, 2
         * marker logo URL. Drawing the selected item sets s_brand and s_markerLogo to its values;
         * its neighbours leave them, and the selection handler sets both again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater mInflater = LayoutInflater.from(ctx);
            View view = mInflater.inflate(R.layout.gallery_logo, parent, false);
           
            if (arr_res.size() > 0){
				for (int i = 0; i < arr_res.size(); i++){
					ArrayList<String> arr_logo = (ArrayList<String>) arr_res.get(i);
					imageUrl[i] = arr_logo.get(0);
					brandName[i] = arr_logo.get(1);
					markerLogoUrl[i] = arr_logo.get(2);
				}
			}
            
            // livc_maplogo is a field, so after each call it points at the image view most
            // recently built.
            livc_maplogo = (LoaderImageViewCache) view.findViewById(R.id.livc_maplogo);
            livc_maplogo.setImageDrawable(imageUrl[position]);
            if (position == galleryLogo.getSelectedItemPosition()) {
            s_brand = brandName[position];
            s_markerLogo = markerLogoUrl[position];
            }
            return view;
        }
        
    }
	
	/**
	 * Loads distinct area names of s_brand from t_contact, compared in upper case and ordered by
	 * name, into areaList, then syncs the dot page and sets the list adapter. Synchronized so
	 * calls from the gallery handler and the sync handler do not run over each other.
	 */
	private synchronized void getListAreaTask() {

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
        try
	        {					
				  String query = "select distinct areaName from t_contact where upper(brand) = upper('"
						  + String.valueOf(s_brand).replace("'", "''") + "') order by areaName ASC";
				
		          dbHelper.openDataBase();
		          List<?> _buffer = dbHelper.selectRecordsList(query, null);
		          areaList.clear();
		          for (int i = 0; i < _buffer.size(); i++){
		        	  // Each area becomes a Contact whose name is the area and whose second value
		        	  // is empty.
		        	  areaList.add(new Contact(((String)_buffer.get(i)), ""));
		          }
	        } 
	        catch (Exception e)
	        {
	              e.printStackTrace();
	        }
	        finally
	        {
	              dbHelper.close();
	        }
	        
        	// Shows the dot page at the gallery's selected position; buildDots made one page per
        	// logo.
        	layout_dots.setDisplayedChild(galleryLogo.getSelectedItemPosition());
        	
			// An empty result shows only the placeholder row rather than an empty list.
			if (areaList.size() < 1){
				List<Contact> noList = new ArrayList<Contact>();
				noList.add(noResult);
				ContactAdapter _adapter = new ContactAdapter(MainMapActivity.this, 
					R.layout.contact_row, noList);
				leftList.setAdapter(_adapter);
			}
			else {
				ContactAdapter _adapter = new ContactAdapter(MainMapActivity.this, 
					R.layout.contact_row, areaList);
				leftList.setAdapter(_adapter);
			}
		
	}
	
	/**
	 * Shows dialog 0 and runs the sync chain off the main thread: branches, then POI sub-masters,
	 * then POIs, each step only if the previous one reported success. Each path sends one status
	 * message to handler, which removes the dialog.
	 */
	public void onRefresh(View v){
		
		showDialog(0);
		final Context ctx = getApplicationContext();
		Thread checkNewUpdate = new Thread(new Runnable() {
			
			@Override
			public void run() {
				/**
				 * Process
				 * Load the branch list of the brand; if that succeeds
				 * load poi_sub_master; if that succeeds
				 * load poi
				 */
				Utility.getLastUpdateDateFromTable(MainMapActivity.this, "t_contact", "lastUpdate", "where UPPER(brand)='"+s_brand.toUpperCase().replace("'", "''")+"'");
				// Branch data is always requested from the fixed start date given here, not from a
				// stored last-update date.
				GetBranchList gbl = new GetBranchList(ctx, s_brand, "2010-01-01");
        		if(gbl.reqGetBranchList()){
        			// Posted to the gallery because this code runs on the worker thread and views
        			// must be changed on the main thread.
        			galleryLogo.post(new Runnable() { public void run() {
        			galleryLogo.setSelection(getPositionByBrandName(s_brand), true);
        			}});
        			last_active_brandName = s_brand;
    				GetPoiSubMasterList gpsml = new GetPoiSubMasterList(ctx, 
    						Utility.getLastUpdateDateFromTable(MainMapActivity.this, "t_poi_submaster", "lastSynchronizeDate", ""));
    				if(gpsml.reqGetPoiSubMasterList()){
    					GetPoiList gpl = new GetPoiList(ctx, 
    							Utility.getLastUpdateDateFromTable(MainMapActivity.this, "t_poi", "lastSynchronizeDate", ""));
    					if(gpl.reqGetPoiList()){
    						Message myMessage = new Message();
			                myMessage.obj = "DONE";
			                handler.sendMessage(myMessage);
    					}
    					else{
		                	Message myMessage = new Message();
		                    myMessage.obj = "FAILED_POI_SYNC";
		                    handler.sendMessage(myMessage);
    					}
    				}
    				else{
    					Message myMessage = new Message();
	                    myMessage.obj = "FAILED_POI_SUBMASTER_SYNC";
	                    handler.sendMessage(myMessage);
    				}
        		}
        		else{
        			Message myMessage = new Message();
                    myMessage.obj = "FAILED_BRANCH_SYNC";
                    handler.sendMessage(myMessage);
        		}
        		
			}
		});
		checkNewUpdate.start();
	}
	
	/**
	 * Linear search of the gallery rows by brand name, ignoring case because the rows hold
	 * upper-cased names. Example: rows named "ALPHA" and "BETA", searched with "beta", return 1;
	 * with no match it returns LAST_GALLERY_POSITION.
	 */
	private int getPositionByBrandName(String brandName){

		int pos = 0;
		LogoAdapter adapter = (LogoAdapter) galleryLogo.getAdapter();
		for (pos=0;pos<galleryLogo.getCount();pos++){
			if (((ArrayList<String>)adapter.getItem(pos)).get(1).toString().equalsIgnoreCase(brandName) ) {
				return pos;
			}
		}
		return LAST_GALLERY_POSITION;
	}
	
	private void toggleList() {
		RelativeLayout rl_menu_content = (RelativeLayout) findViewById(R.id.rl_menu_content);
		// isShown is read after the visibility change, so it tells the new state: opening slides
		// in to the right, closing slides to the left.
		rl_menu_content.setVisibility(rl_menu_content.isShown() ? View.INVISIBLE : View.VISIBLE);
		if (rl_menu_content.isShown())
	    {
			rl_menu_content.clearAnimation();
			rl_menu_content.startAnimation(animShowSlideRight);
	    }
	    else {
	    	rl_menu_content.clearAnimation();
	    	rl_menu_content.startAnimation(animShowSlideLeft);
	    }
	}
	
	public void contactMail(){
		String mail_content, EXTRA_SUBJECT, EXTRA_EMAIL;
		// The recipient, subject and greeting follow the same app-name check used for the buttons;
		// the body ends with the device model.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")){
			mail_content = "Dear Auto2000, \n\n" +
				 "I need further information of products and services related to Auto2000.\n\n" +
				 "Your immediate reply is much appreciated.\n\n\n\n" +
				 "Sent from " + Build.MODEL;
			EXTRA_SUBJECT = "Need Information About Auto2000";
			EXTRA_EMAIL = CONTACT_MAIL_TSO;
		}
		else {
			mail_content = "Dear AstraWorld, \n\n" +
					 "I need further information of products and services related to AstraWorld.\n\n" +
					 "Your immediate reply is much appreciated.\n\n\n\n" +
					 "Sent from " + Build.MODEL;
				EXTRA_SUBJECT = "Need Information About AstraWorld";
				EXTRA_EMAIL = CONTACT_MAIL_AWO;
		}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("plain/text");
    	intent.putExtra(Intent.EXTRA_EMAIL, new String[] {EXTRA_EMAIL});
    	intent.putExtra(Intent.EXTRA_SUBJECT, EXTRA_SUBJECT);
    	intent.putExtra(Intent.EXTRA_TEXT, mail_content);
        // The chooser lets the user pick any app that handles ACTION_SEND.
        startActivity(Intent.createChooser(intent, "Send mail..."));
	}
	
	
	// toggle the call panel
	private void toggleCallAWO(){
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);        			
		// Same toggle as toggleList: the new visibility, read back through isShown, picks the show
		// or hide animation.
		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE : View.VISIBLE);
		Animation showPOI 	= AnimationUtils.loadAnimation(this, R.anim.poi_show);
		Animation hidePOI 	= AnimationUtils.loadAnimation(this, R.anim.poi_hide);
		if (rl_poi_filter.isShown())
        {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(showPOI);
        }
        else {
        	rl_poi_filter.clearAnimation();
        	rl_poi_filter.startAnimation(hidePOI);
        }
	}
		
	
	// show branches near the current location
	public void showNearBy(String marker){
		Intent intent = new Intent();
		intent.putExtra("brand", s_brand);
		// The POI filter goes as the list's text form, for example "[3, 7]", not as a list extra.
		intent.putExtra("poiFilter", _alPoiID.toString());
		intent.putExtra("marker", marker);
		// The target screen is pushed onto the parent ContactsGroup under its own key instead of
		// being started directly.
		if (getParent() == null) intent.setClass(getApplicationContext(), BranchNearbyActivity.class);
		else intent.setClass(getParent(), BranchNearbyActivity.class);
		
		((ContactsGroup)getParent()).push("BRANCH_NEARBY_CODE", intent);
	}
	
	// show the branches of an area
	public void showBranches(String areaName){
		// Opens the branch map for one area with the current brand, marker URL and POI filter.
		Intent intent = new Intent();
		intent.putExtra("area", areaName);
		intent.putExtra("brand", s_brand);
		intent.putExtra("marker", s_markerLogo);
		intent.putExtra("poiFilter", _alPoiID.toString());
		if (getParent() == null) intent.setClass(getApplicationContext(), MapBranchActivity.class);
		else intent.setClass(getParent(), MapBranchActivity.class);
		
		((ContactsGroup)getParent()).push("NATIONAL_MAP_CODE", intent);
	}
	
    protected void saveMap(){
	 } 
	
    // callback apply filter
    public void onApplyFilter(View v){
    	// Rebuilds the selection from scratch: each check box that is checked adds its view id,
    	// which is stored as the POI id.
    	_alPoiID.clear();
        for (int i=0;i<allCb.size();i++){
        	CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
        	
        	if (_cb.isChecked()) _alPoiID.add(_cb.getId());
        }    
        

        // Saved before togglePoiFilter, which reads this stored selection back and re-checks
        // boxes.
        Utility.savePoiSelection(this, _alPoiID);
        
        // close the filter
        togglePoiFilter();
    }
    
    private void togglePoiFilter(){
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_poi_filter);        			
		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE : View.VISIBLE);
		Animation showPOI 	= AnimationUtils.loadAnimation(this, R.anim.poi_show);
		Animation hidePOI 	= AnimationUtils.loadAnimation(this, R.anim.poi_hide);
		if (rl_poi_filter.isShown())
        {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(showPOI);
        }
        else {
        	rl_poi_filter.clearAnimation();
        	rl_poi_filter.startAnimation(hidePOI);
        }
		
		// check selection poi if it's available
		_alPoiID = Utility.getPoiSelection(this);
		for (int i=0;i<allCb.size();i++){
        	CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
        	for (int j=0;j<_alPoiID.size();j++){
        		if (_cb.getId() == _alPoiID.get(j)){
        			_cb.setChecked(true);
        		}
        	}
        }    
		Utility.savePoiSelection(this, _alPoiID);
	}
    
    // callback previous button
    public void onPrev(View v){
        // Moves back one page and one flipper child; rebuildPoiLayout then decides which arrows
        // stay visible.
        poiPageNum--;
        vf_poi_filter.clearAnimation();
        vf_poi_filter.setInAnimation(GUI.inFromLeftAnimation());
        vf_poi_filter.setOutAnimation(GUI.outToRightAnimation());
        vf_poi_filter.showPrevious();
        
        rebuildPoiLayout();
    }
    
    // callback next button
    public void onNext(View v){
    	poiPageNum++;
        vf_poi_filter.clearAnimation();
        vf_poi_filter.setInAnimation(GUI.inFromRightAnimation());
        vf_poi_filter.setOutAnimation(GUI.outToLeftAnimation());
        vf_poi_filter.showNext();
        
        rebuildPoiLayout();
    }
    
    private void rebuildPoiLayout(){
    	Button btnPrev = (Button) findViewById(R.id.btnPrev);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        TextView labelRows = (TextView) findViewById(R.id.labelRows);
        
        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);
        
        // Integer division sets the page count: 20 POIs at 8 per page give 2 pages, so on page 2
        // Next is hidden; with poiTotalSize at 0 the count is 0 and Next hides on every page.
        int poiTotalPage = poiTotalSize / poiMaxRow;
        // Prev is hidden on the first page, and the label shows the page number.
        if (poiPageNum <= 1) btnPrev.setVisibility(View.GONE);
        if (poiPageNum >= poiTotalPage) btnNext.setVisibility(View.GONE);
        labelRows.setText("" + poiPageNum);
    }
    
    public void onSelectAll(View v){
    	// Ticks every filter box; the selection only takes effect once onApplyFilter runs.
    	for (int i=0;i<allCb.size();i++){
        	CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());        	
        	_cb.setChecked(true);
        }  
    }
    
    public void onDeselectAll(View v){
    	for (int i=0;i<allCb.size();i++){
        	CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());        	
        	_cb.setChecked(false);
        }
    }
    
    // callback call us
    public void onCallAWO(View v){
    	// Dials the number held in the phone_callus string resource.
    	Utility.callPhone(v.getContext(), getResources().getString(R.string.phone_callus));
    }
    
    public void onCloseCall(View v){
    	RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);
    	Animation hidePOI 	= AnimationUtils.loadAnimation(this, R.anim.poi_hide);
    	// The hide animation starts and the panel is set to GONE at once, so it does not move the
    	// animated view off layout.
    	rl_poi_filter.startAnimation(hidePOI);
    	rl_poi_filter.setVisibility(View.GONE);
    }
}
