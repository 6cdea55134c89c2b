/*
 * Shows on a Google map the branches of one brand, plus optional points of interest, that lie
 * within a configured radius of the device's last known location, with a searchable side list of
 * those branches. onCreate reads the brand, the POI filter and the marker icon from the intent
 * extras and reads the radius from the local database. It then centres the map, wires the buttons,
 * builds paged POI checkboxes and calls loadDataOnMap. loadDataOnMap reads branch and POI rows
 * through DBHelper, adds a marker for each row inside the radius, fills nearbyBranchIDs and starts
 * ListBranchNearbyTask, which loads those branches' names and addresses in the background for the
 * list adapter. The search box filters that list, and applying the POI filter saves the selection
 * and reruns loadDataOnMap.
 */
package id.co.ai.awo.dev1.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;
import id.co.ai.awo.dev1.contact.bean.PoiData;
import id.co.ai.awo.dev1.contact.bean.PoiSubMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Must be hosted inside a parent activity, because the branch and POI detail screens are started
 * through getParent().startActivityForResult.
 */
public class BranchNearbyActivity extends FragmentActivity {

	private static final String TAG = "BranchNearby";
	
	/**
	 * Scratch fields overwritten for each branch row while loadDataOnMap walks the query result.
	 * s_brand, s_poiFilter and s_markerLogo come from the intent extras.
	 */
	String s_brand, s_poiFilter, s_markerLogo, s_lat = "-6.135801", s_lon = "106.887038", s_branchID, s_branchName, s_branchSiaga, s_address;
	/**
	 * Scratch fields for the POI row currently being placed by loadDataOnMap.
	 */
	String s_poiLat, s_poiLon, s_poiName, s_poiIcon, s_poiAddress, s_poiArea;
	
	/**
	 * Map centre used when no position can be read in onCreate. It is replaced by the device
	 * position when a connection is present and a last known location exists.
	 */
	double latitude = -6.135801, longitude = 106.887038;
	int i_zoom = 13;
	
	MapView mapView;
	GoogleMap googleMap;
	/**
	 * Maps each POI marker to its city name, so the info-window click handler can tell POI markers
	 * from branch markers. It is cleared together with the map on every reload.
	 */
	private final HashMap<Marker, String> poiMarkerArea = new HashMap<Marker, String>();
	MapController mc;
	GeoPoint p;
	/**
	 * Static, so other classes can read it. onCreate sets it once from the chosen centre.
	 */
	public static LatLng currentLatLng;

	/**
	 * s_branchID_collection is rebuilt on each reload as a quoted, parenthesised ID list.
	 * s_dist_nearby is the radius as text and keeps "70" unless the setup table supplies another
	 * value.
	 */
	String s_branchID_collection = "(", s_dist_nearby = "70";
	/**
	 * Request codes for startActivityForResult. BRANCH_INFO tags the branch detail screen.
	 */
	int BRANCH_INFO = 1, NATIONAL_MAP = 2, BRANCH_NEARBY = 3;
	private CheckBox cb;

	private Drawable icon_logo, map_marker;
	private Context ctx;
	private RelativeLayout rl_menu_content;
	private Animation animShowSlideRight, animShowSlideLeft;
	private Animation animShowSlideBottom, animShowSlideTop;
	private ListView leftList;
	private EditText et_search_branch;
	private ViewFlipper vf_poi_filter;
	private LocationManager locman;
	private LocationListener loclis;
	Location last_known_location;
	GeoPoint p_yah;
	GeoPoint avg_p; 
	private String s_provider;
	private List<String> l_providers;
	
	/**
	 * Rows shown in the side list. ListBranchNearbyTask replaces them when it loads rows, and
	 * filterTextWatcher searches them.
	 */
	private List<Contact> branchNearbyList = new ArrayList<Contact>();
	/**
	 * IDs of the branches that passed the radius test in the latest loadDataOnMap run.
	 * ListBranchNearbyTask copies this list before querying.
	 */
	private List<String> nearbyBranchIDs = new ArrayList<String>();
	/**
	 * Placeholder row shown when a search or load finds nothing. The item click handler ignores
	 * any name containing "no result".
	 */
	private Contact noResult = new Contact("No results","");
	
	/**
	 * Non-null while a load is running, so loadDataOnMap starts at most one task at a time. It is
	 * cleared in onPostExecute and onCancelled.
	 */
	private ListBranchNearbyTask _listBranchNearbyTask;
	
	
	/**
	 * POI filter paging. poiPageNum is 1-based, poiMaxRow is the number of checkboxes per page,
	 * and poiTotalSize is the number of POI categories.
	 */
	private int poiPageNum = 1, poiMaxRow = 8, poiTotalSize = 0;
	/**
	 * allCb holds every POI checkbox in creation order. _alPoiID holds the selected POI category
	 * IDs.
	 */
	List<CheckBox> allCb = new ArrayList<CheckBox>();
	ArrayList<Integer> _alPoiID = new ArrayList<Integer>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requests a 32-bit window format with dithering before the layout is inflated.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.activity_main);
		
		
		animShowSlideRight = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_right);
		animShowSlideLeft = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_left);
		animShowSlideTop = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_top);
		animShowSlideBottom = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_down);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// Requires the extras brand, poiFilter and marker. poiFilter is a bracketed or
		// parenthesised list of POI category IDs, which loadDataOnMap and loadPoiData parse.
		s_brand = b.getString("brand");
		s_poiFilter = b.getString("poiFilter");
		s_markerLogo = b.getString("marker");
		
		// The radius is stored in the setup table under DIST_NEARBY and passed through
		// Utility.sNVL with "70" as the fallback. If the read throws, the field keeps its default,
		// and the database is closed either way.
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		try {
			dbHelper.openDataBase();
			s_dist_nearby = Utility.sNVL(dbHelper.getSetupParamValue("DIST_NEARBY"), "70");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		googleMap = fm.getMap();
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The dialog only prompts; the code below carries on with whatever providers are enabled.
        if (!isGPSEnabled) {
          showGPSDisabledAlertToUser();
		}
        
        Criteria criteria = new Criteria();
        // With enabledOnly set to true, getBestProvider picks among enabled providers only.
        String provider = locationManager.getBestProvider(criteria, true);
        Location myLocation = locationManager.getLastKnownLocation(provider);
        
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        
        // The device position replaces the default only when Utility.checkConnection passes. If
        // myLocation is null, the exception is caught and the default coordinates stay in place.
        if(Utility.checkConnection(getApplicationContext())){
			try {
				latitude = myLocation.getLatitude();
				longitude = myLocation.getLongitude();
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        
        currentLatLng = new LatLng(latitude, longitude);
        
        googleMap.setMyLocationEnabled(true);
       
        // The my-location layer stays on, but its button is hidden.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        
        // Centres the map first, then animates the zoom to 15. loadDataOnMap later animates to
        // zoom 10 once a nearby branch is added.
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
		googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));
		
		// Walks the enabled providers from last to first and keeps the first one with a last known
		// location. The radius test in loadDataOnMap measures from this location, not from the map
		// centre.
		l_providers  = locationManager.getProviders(true);
		last_known_location= null;
		for(int x=l_providers.size()-1; x >= 0 ;x--){
			last_known_location = locationManager.getLastKnownLocation(l_providers.get(x));
			s_provider = l_providers.get(x);

			if(last_known_location != null){
				
				break;
			}
		}

		// Without any last known location no distances can be computed, so onCreate throws and the
		// activity fails to start.
		if(last_known_location == null){
			throw new RuntimeException(getString(R.string.msg_error_location));
		}
		
		final Button btnContactMail = (Button) findViewById(R.id.btnContactMail);
		btnContactMail.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				contactMail();
			}
		});
		
		final Button button = (Button) findViewById(R.id.btnShowNearby);
		TextView LabelBranchesOf = (TextView) findViewById(R.id.LabelBranchesOf);
		LabelBranchesOf.setText(getString(R.string.label_nearby));
		
		
		Button btnShowArea = (Button) findViewById(R.id.btnShowArea);
		btnShowArea.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View arg0) {
				toggleList();
				
			}
		});
		
		// Adapts the shared layout for the nearby view: the logo block is hidden, the refresh
		// button is made invisible and the back button is shown.
		RelativeLayout rl_image_logo = (RelativeLayout)findViewById(R.id.rl_image_logo);
		rl_image_logo.setVisibility(View.GONE);
		ImageButton BtnRefresh = (ImageButton) findViewById(R.id.BtnRefresh);
		BtnRefresh.setVisibility(View.INVISIBLE);
		
		final Button btnBackToAreas = (Button) findViewById(R.id.btnBackToAreas);
		btnBackToAreas.setVisibility(View.VISIBLE);
		TextView LabelAreas = (TextView) findViewById(R.id.LabelAreas);
		LabelAreas.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_nearby, 0);
		LabelAreas.setCompoundDrawablePadding(4);
		LabelAreas.setText(getString(R.string.label_branch));
		final Button btnContactMail1 = (Button) findViewById(R.id.btnContactMail);
		
		// The mail and call buttons are hidden when Constan.getApp() matches one particular app
		// name, ignoring case, and are shown otherwise.
		if(Constan.getApp().equalsIgnoreCase("Auto2000")){
			btnContactMail1.setVisibility(View.GONE);
		} else {
			btnContactMail1.setVisibility(View.VISIBLE);
		}
		
		btnContactMail1.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				contactMail();
			}
		});
		
		final Button btnCallAWO = (Button) findViewById(R.id.btnCallAWO);
		if(Constan.getApp().equalsIgnoreCase("Auto2000")){
			btnCallAWO.setVisibility(View.GONE);
		} else {
			btnCallAWO.setVisibility(View.VISIBLE);
		}
		btnCallAWO.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				toggleCallAWO();
			}
		});

		leftList = (ListView) findViewById(R.id.lv_area);
		leftList.setClickable(true);
		leftList.setFocusable(true);
		// The search box does the actual filtering: filterTextWatcher swaps adapters as the user
		// types.
		leftList.setTextFilterEnabled(true);
		
		et_search_branch = (EditText) findViewById(R.id.et_search_area);
		et_search_branch.addTextChangedListener(filterTextWatcher);
		
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Rows may be Contact objects or strings. The "No results" placeholder and blank names
			// are ignored; any other row opens the branch detail screen for that name.
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				String _area = "";
				Object _obj = leftList.getItemAtPosition(position);
				if(_obj instanceof Contact){
					_area = ((Contact)_obj).getName();
				} else if(_obj instanceof String){
					_area = _obj.toString();
				}
				if(_area.toLowerCase().indexOf("no result") > -1 || _area.trim().length() < 1) {
					return;
				} else {
					showBranchInfo(_area, s_brand);
				}
			}
		});
		
		// Relies on googleMap, last_known_location and s_dist_nearby, which are all set above.
		loadDataOnMap();
		
		// set list animation
		AnimationSet set = new AnimationSet(true);
		// Each row fades in over 150 ms while sliding down from one row height above over 250 ms.
		// The 0.5 delay staggers the rows by half the animation duration.
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(150);
		set.addAnimation(animation);

		animation = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 
											0.0f, Animation.RELATIVE_TO_SELF, 
											0.0f, Animation.RELATIVE_TO_SELF, 
											-1.0f, Animation.RELATIVE_TO_SELF, 
											0.0f);
		animation.setDuration(250);
		set.addAnimation(animation);
		
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		leftList.setLayoutAnimation(controller);
		
		
		
		// prepare POI filter options/screen
		ArrayList<PoiSubMaster> poiList = loadPoiFilter();
		// The total must be known before rebuildPoiLayout runs, so that it can hide Next on the
		// last page.
		poiTotalSize = poiList.size();
		
		rebuildPoiLayout();
		TableLayout tl = null;
		vf_poi_filter = (ViewFlipper) findViewById(R.id.vf_poi_filter);
		
		// Every poiMaxRow-th category starts a new TableLayout page in the flipper; for example,
		// 10 categories at 8 per page give pages of 8 and 2. Checkbox IDs are the parsed category
		// IDs, so those IDs must be numeric, and later code finds each box with findViewById by
		// that ID.
		for (int i = 0; i < poiList.size(); i++)	{
			if(i % poiMaxRow == 0) {
				tl = new TableLayout(this);
				TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(tlp);
				vf_poi_filter.addView(tl);
				TableRow tr = new TableRow(this);
				cb = new CheckBox(this);
				allCb.add(cb);
				cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
				cb.setText(poiList.get(i).getSubMasterPoiName());
				tr.addView(cb, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				tl.addView(tr);
				continue;
			} else {

				TableRow tr = new TableRow(this);
				cb = new CheckBox(this);
				allCb.add(cb);
				cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
				cb.setText(poiList.get(i).getSubMasterPoiName());
				tr.addView(cb, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
				tl.addView(tr);
			}
			
		}
	}

	
	/**
	 * Toggles the call panel, then plays the show or hide animation. The animation is chosen by
	 * reading isShown after the visibility change, so it follows the new state.
	 */
	private void toggleCallAWO(){
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);
		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE : View.VISIBLE);

		Animation showPOI = AnimationUtils.loadAnimation(this, R.anim.poi_show);
		Animation hidePOI = AnimationUtils.loadAnimation(this, R.anim.poi_hide);

		if (rl_poi_filter.isShown()) {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(showPOI);
		} else {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(hidePOI);
		}
	}
	
	
	/**
	 * Rebuilds every marker. It clears the map and the POI marker table, then adds one marker per
	 * s_brand branch within s_dist_nearby of last_known_location. It also adds one marker per POI
	 * of the selected categories within the same radius, then starts the list task. Any failure is
	 * printed, and the map is left as far as the rebuild got.
	 */
	private void loadDataOnMap() {
		
		try {
			// The brand picks icon_logo, which the side list shows. The map_marker drawable set
			// here is replaced right after by the one loaded from s_markerLogo.
			if ("astraworld".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_awo);
				map_marker = getResources().getDrawable(R.drawable.map_marker_awo);
			} else if ("bmw".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_bmw);
				map_marker = getResources().getDrawable(R.drawable.map_marker_bmw);
			} else if ("daihatsu".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_daihatsu);
				map_marker = getResources().getDrawable(R.drawable.map_marker_daihatsu);
			} else if ("isuzu".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_isuzu);
				map_marker = getResources().getDrawable(R.drawable.map_marker_isuzu);
			} else if ("other".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_other);
				map_marker = getResources().getDrawable(R.drawable.map_marker_other);
			} else if ("peugeot".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_peugeot);
				map_marker = getResources().getDrawable(R.drawable.map_marker_peugeot);
			} else if ("toyota".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_toyota);
				map_marker = getResources().getDrawable(R.drawable.map_marker_toyota);
			}
			
			map_marker = LoadImageFromWebOrCache(s_markerLogo);
			// All branch markers use this bitmap, decoded from the cached s_markerLogo file.
			String markerPath = Utility.startAndGetCacheFileBinary(BranchNearbyActivity.this, s_markerLogo);
			Bitmap markerBitmap = BitmapFactory.decodeFile(markerPath);
			
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			// The brand is bound as a parameter and compared without regard to case on both sides.
			String query = "select latitude, longitude, branchID, branchName, address, branchSiaga from t_contact where upper(brand) = upper(?)";
			ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
			ArrayList<String> arr_ll = new ArrayList<String>();
			try {
				dbHelper.openDataBase();
				arr_res = dbHelper.selectRecordsArrayList(query, new String[] { s_brand });
				
			} catch (Exception e) {
				// Rethrown so that the outer catch skips the whole reload when the branch query
				// fails. The finally block still closes the database.
				throw e;
			} finally {
				dbHelper.close();
			}
			
			// Turns a List.toString value such as [3, 5] into (3, 5). POIs are loaded only when
			// the filter is neither empty nor ().
			s_poiFilter = s_poiFilter.replace('[', '(');
			s_poiFilter = s_poiFilter.replace(']', ')');
			ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
			
			if(!"".equalsIgnoreCase(s_poiFilter) && !"()".equalsIgnoreCase(s_poiFilter)) {
				poiDataList = loadPoiData();
			}
			
			// Coordinate sums of the nearby branches. Both stay 0.0 when no branch lies inside the
			// radius, which triggers the error dialog below.
			double avg_lat=0.00, avg_lon=0.00;
			double lat, lon, distance, d_dist_nearby;
			
			// Clearing both together keeps poiMarkerArea from holding markers that are no longer
			// on the map.
			googleMap.clear();
			poiMarkerArea.clear();
			if (arr_res.size() > 0) {
				// Reset on each reload so that IDs from an earlier run do not carry over.
				s_branchID_collection = "(";
				nearbyBranchIDs.clear();
				for (int i = 0; i < arr_res.size(); i++) {
					// Each row has its own try, so a bad coordinate or a short row skips only that
					// branch.
					try{
						
						arr_ll = arr_res.get(i);
						s_lat = arr_ll.get(0);
						s_lon = arr_ll.get(1);
						s_branchID = arr_ll.get(2);
						s_branchName = arr_ll.get(3);
						s_address = arr_ll.get(4);
						s_branchSiaga = arr_ll.get(5);
	
						String [] coordinates = new String[2];
						coordinates[0] = s_lat;
						coordinates[1] = s_lon;
	
						lat = Double.parseDouble(coordinates[0]);
						lon = Double.parseDouble(coordinates[1]);
						// Parsed again for each row; a non-numeric radius makes every row fail and
						// be skipped.
						d_dist_nearby= Double.parseDouble(s_dist_nearby);
						if(last_known_location!=null){
							distance = Utility.getDistanceBetweenTwoLocation(last_known_location.getLatitude(), last_known_location.getLongitude(), lat, lon);
							// only branches within the nearby radius are shown
							if(d_dist_nearby - distance > 0){
								
   								avg_lat += lat;
								avg_lon += lon;
								
								if(s_branchName.toUpperCase().indexOf("TRAC") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_trac);
								} else if(s_branchName.toUpperCase().indexOf("RENTAL") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_trac);
								} else if (s_branchName.toUpperCase().indexOf("TA FINANCE") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_taf);
								} else if (s_branchName.toUpperCase().indexOf("MOBIL88") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_mobil88);
								} else if (s_branchName.toUpperCase().indexOf("DAIHATSU U") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_mobil88);
								} else if (s_branchName.toUpperCase().indexOf("IBID") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_ibid);
								} else if (s_branchName.toUpperCase().indexOf("O-RENZ") != -1) {
									map_marker = getResources().getDrawable(R.drawable.map_marker_other_orenz);
								}
								
								// Each nearby ID is quoted and followed by a comma, giving for
								// example ('7','9', before the closing step below.
								s_branchID_collection += "'" + s_branchID + "',";
								nearbyBranchIDs.add(s_branchID);
	
							   	LatLng latLng = new LatLng(lat, lon);
	
								googleMap.addMarker(new MarkerOptions()
							        .position(latLng)
							        .title(s_branchName)
							        .snippet(s_address)
							        .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
	
								// Zooms out to level 10 once any nearby branch is found, keeping
								// the current centre.
								googleMap.animateCamera(CameraUpdateFactory.zoomTo(10)); 
							
								// One shared listener is set again for each branch. A POI marker
								// is recognised by its entry in poiMarkerArea and opens PoiInfo
								// with its title and area; any other marker opens BranchInfo by
								// title for s_brand. Both screens are started through the parent
								// activity.
								googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
									public void onInfoWindowClick(Marker arg0) {
										if (poiMarkerArea.containsKey(arg0)) {
											Intent poiIntent = new Intent(getApplicationContext(), PoiInfo.class);
											poiIntent.putExtra("poiName", arg0.getTitle());
											poiIntent.putExtra("poiArea", poiMarkerArea.get(arg0));
											getParent().startActivityForResult(poiIntent, ContactsGroup.POI_INFO);
											return;
										}
										Intent intent = new Intent(getApplicationContext(), BranchInfo.class);
										intent.putExtra("branch", arg0.getTitle());
										intent.putExtra("brand", s_brand);
										getParent().startActivityForResult(intent, BRANCH_INFO);
									}
								});
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}

				// Drops the last character and closes the list, so ('7','9', becomes ('7','9').
				s_branchID_collection = s_branchID_collection.substring(0, s_branchID_collection.length() - 1);
				s_branchID_collection += ")";
			}
			
			if (poiDataList.size() > 0) {
				for (int x = 0; x < poiDataList.size(); x++) {
					// Each POI has its own try, so one bad row is skipped without stopping the
					// rest.
					try {
					s_poiLat = poiDataList.get(x).getPoiLatitude();
					s_poiLon = poiDataList.get(x).getPoiLongitude();
					s_poiAddress = poiDataList.get(x).getPoiAddress();
					s_poiArea = poiDataList.get(x).getPoiArea();
					s_poiName = poiDataList.get(x).getPoiName();
					s_poiIcon = poiDataList.get(x).getPoiIcon();
					
					String [] coordinates = new String[2];
					coordinates[0] = s_poiLat;
					coordinates[1] = s_poiLon;

					double poiLat, poiLon;
					poiLat = Double.parseDouble(coordinates[0]);
					poiLon = Double.parseDouble(coordinates[1]);
					d_dist_nearby= Double.parseDouble(s_dist_nearby);
					if(last_known_location!=null){
						distance = Utility.getDistanceBetweenTwoLocation(last_known_location.getLatitude(), last_known_location.getLongitude(), poiLat, poiLon);
						// Same strict radius test as for branches. The POI icon is read from its
						// cached file and falls back to the default marker when the file cannot be
						// decoded.
						if(d_dist_nearby - distance > 0){
							// GeoPoint takes microdegrees, so 1.25 becomes 1250000.
							p = new GeoPoint((int) (poiLat * 1E6),(int) (poiLon * 1E6));
							map_marker = LoadImageFromWebOrCache(s_poiIcon);
							Bitmap poiBitmap = BitmapFactory.decodeFile(Utility.startAndGetCacheFileBinary(BranchNearbyActivity.this, s_poiIcon));
							Marker poiMarker = googleMap.addMarker(new MarkerOptions()
						        .position(new LatLng(poiLat, poiLon))
						        .title(s_poiName)
						        .snippet(s_poiAddress)
						        .icon(poiBitmap != null ? BitmapDescriptorFactory.fromBitmap(poiBitmap) : BitmapDescriptorFactory.defaultMarker()));
							// Registers the marker so that the info-window handler routes it to
							// PoiInfo.
							poiMarkerArea.put(poiMarker, s_poiArea);
						}
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			
			// Both sums stay 0.0 whenever no branch passed the radius test, so this dialog appears
			// whenever no branch is nearby.
			if (avg_lat == 0.00 || avg_lon == 0.00) {
				Utility.showDialogError(BranchNearbyActivity.this, "Can't get current location");
			}
			
			// Skipped while an earlier task is still running; that task copied nearbyBranchIDs
			// when it started.
			if(_listBranchNearbyTask == null){
				_listBranchNearbyTask = new ListBranchNearbyTask();
				_listBranchNearbyTask.execute();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Slides the branch list panel in or out, choosing the animation from the visibility just set.
	 */
	private void toggleList(){
		RelativeLayout rl_menu_content = (RelativeLayout) findViewById(R.id.rl_menu_content);
		rl_menu_content.setVisibility(rl_menu_content.isShown() ? View.INVISIBLE : View.VISIBLE);
		
		if(rl_menu_content.isShown()){
			rl_menu_content.clearAnimation();
			rl_menu_content.startAnimation(animShowSlideRight);
        }else{
        	rl_menu_content.clearAnimation();
        	rl_menu_content.startAnimation(animShowSlideLeft);
        }
	}
	
	/**
	 * Toggles the POI filter panel, then ticks every checkbox whose ID is in the saved selection
	 * from Utility.getPoiSelection, and writes that same selection back. Boxes not in the saved
	 * list keep whatever state they already had.
	 */
	private void togglePoiFilter(){
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_poi_filter);
		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE : View.VISIBLE);
		
		if(rl_poi_filter.isShown()){
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(animShowSlideBottom);
        }else{
        	rl_poi_filter.clearAnimation();
        	rl_poi_filter.startAnimation(animShowSlideTop);
        }
		
		_alPoiID = Utility.getPoiSelection(this);
		for(int i=0; i<allCb.size(); i++){
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			for(int j=0; j<_alPoiID.size(); j++){
				if(_cb.getId() == _alPoiID.get(j)){
					_cb.setChecked(true);
				}
			}
		}
		Utility.savePoiSelection(this, _alPoiID);
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes updates only when a location manager has been stored in locman.
		if(locman != null){
			locman.removeUpdates(loclis);
		}
	}

	/**
	 * Returns RESULT_OK to the caller that started this activity, then closes it.
	 */
	public void backToAreas(View v) {
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Also called by the list click handler. It is started through the parent, so the result goes
	 * there with request code BRANCH_INFO.
	 */
	public void showBranchInfo(String area, String brand) {
		Intent intent = new Intent(getApplicationContext(),BranchInfo.class);
		intent.putExtra("branch", area);
		intent.putExtra("brand", brand);
		getParent().startActivityForResult(intent, BRANCH_INFO);
	}

	/**
	 * Reads the POI categories ordered by ID. On a database error the rows read so far are
	 * returned, so fewer checkboxes or none are built.
	 */
	private ArrayList<PoiSubMaster> loadPoiFilter(){
		ArrayList<PoiSubMaster> poiList = new ArrayList<PoiSubMaster>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		Cursor cursor = null;
		
		try {
			dbHelper.openDataBase();
			String query = "select distinct subMasterPoiID, subMasterPoiName, subMasterPoiImage from t_poi_submaster order by subMasterPoiID ASC";
			cursor = dbHelper.selectRecordsCursor(query, null);
			
			if (cursor.moveToFirst()) {
				do {
					PoiSubMaster psm = new PoiSubMaster();
					psm.setSubMasterPoiID(cursor.getString(0));
					psm.setSubMasterPoiName(cursor.getString(1));
					psm.setSubMasterPoiImage(cursor.getString(2));
					poiList.add(psm);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return poiList;
	}

	/**
	 * No bounds check here. rebuildPoiLayout hides Prev on page 1 and Next on the last page, which
	 * keeps poiPageNum in range.
	 */
	public void onPrev(View v){
		poiPageNum -= 1;
		vf_poi_filter.showPrevious();
		rebuildPoiLayout();
	}
	
	public void onNext(View v){
		poiPageNum += 1;
		vf_poi_filter.showNext();
		rebuildPoiLayout();
	}
	
	/**
	 * Boxes are found by ID in the view tree rather than through the allCb references.
	 */
	public void onSelectAll(View v){
		for(int i=0; i<allCb.size(); i++){
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(true);
		}
	}
	public void onDeselectAll(View v){
		for(int i=0; i<allCb.size(); i++){
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(false);
		}
	}
	
	/**
	 * Collects the IDs of the ticked boxes and stores them in s_poiFilter in List.toString form,
	 * for example [3, 5]. It then saves them, closes the filter panel and redraws the map.
	 */
	public void onApplyFilter(View v){
		_alPoiID.clear();
		for(int i=0; i<allCb.size(); i++){
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			if(_cb.isChecked()){
				_alPoiID.add(_cb.getId());
			}
		}
		
		
		s_poiFilter = _alPoiID.toString();

		Utility.savePoiSelection(this, _alPoiID);
		
        // togglePoiFilter re-ticks the boxes from the selection just saved, so the panel keeps the
        // new state.
        togglePoiFilter();
        
		loadDataOnMap();

	}
	
	
	/**
	 * Shows both paging buttons, hides them again where the page is the first or last, and labels
	 * the current page.
	 */
	private void rebuildPoiLayout(){
		Button btnPrev = (Button) findViewById(R.id.btnPrev);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        TextView labelRows = (TextView) findViewById(R.id.labelRows);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		
		// Page count, with a partial last page counted as a page. For example, 16 POIs at 8 per
		// page gives 2, so Next is hidden once poiPageNum reaches 2.
		int poiTotalPage = (poiTotalSize + poiMaxRow - 1) / poiMaxRow;
		
		if(poiPageNum <= 1){
			btnPrev.setVisibility(View.GONE);
		}
		if(poiPageNum >= poiTotalPage){
			btnNext.setVisibility(View.GONE);
		}
		labelRows.setText("- "+poiPageNum+" -");
	}
	
	/**
	 * Loads the POIs whose category ID appears in s_poiFilter, joined with their city and category
	 * image. The filter is stripped of its outer parentheses and split on commas, so (3, 5) binds
	 * '3' and '5' as parameters. Errors are printed and the rows read so far are returned.
	 */
	private ArrayList<PoiData> loadPoiData(){
		
		ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		Cursor cursor = null;
		
		try {
			List<String> poiIDs = new ArrayList<String>();
			String filter = s_poiFilter.trim();
			if (filter.startsWith("(")) {
				filter = filter.substring(1);
			}
			if (filter.endsWith(")")) {
				filter = filter.substring(0, filter.length() - 1);
			}
			for (String id : filter.split(",")) {
				id = id.trim();
				if (id.length() > 0) {
					poiIDs.add(id);
				}
			}
			dbHelper.openDataBase();
			// The address column joins building, floor, street, number and zip code, each followed
			// by a space and skipped when empty. For example, 'Tower', '', 'Main St', '5', ''
			// gives 'Tower Main St 5 '.
			String query = "select p.[poiLatitude], p.[poiLongitude], p.[poiName], case when length(p.[poiBuilding])<1 then '' else p.[poiBuilding]||' ' end|| " +
						   "case when length(p.[poiFloor])<1 then '' else p.[poiFloor]||' ' end|| " +
						   "case when length(p.[poiAddress])<1 then '' else p.[poiAddress]||' ' end|| " +
						   "case when length(p.[poiAddressNo])<1 then '' else p.[poiAddressNo]||' ' end|| " +
						   "case when length(p.[poiZipCode])<1 then '' else p.[poiZipCode]||' ' end as poiAddress, " +
						   "c.[cityName], " +
						   "ps.[subMasterPoiImage] " +
						   "from t_poi p, t_city c, t_poi_submaster ps " +
						   "where p.[indonesianCityId] = c.[cityID] " +
						   "and p.[subMasterPoiID] = ps.[subMasterPoiID] " +
						   "and p.[subMasterPoiID] in (" + placeholders(poiIDs.size()) + ")";

			
			// One ? per ID keeps the IDs as bound values instead of text spliced into the SQL.
			cursor = dbHelper.selectRecordsCursor(query, poiIDs.toArray(new String[poiIDs.size()]));
			
			if (cursor.moveToFirst()) {
				do {
					PoiData pd = new PoiData();
					pd.setPoiLatitude(cursor.getString(0));
					pd.setPoiLongitude(cursor.getString(1));
					pd.setPoiName(cursor.getString(2));
					pd.setPoiAddress(cursor.getString(3));
					pd.setPoiArea(cursor.getString(4));
					pd.setPoiIcon(cursor.getString(5));
					
					poiDataList.add(pd);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		return poiDataList;
	}
	
	/**
	 * Builds a comma-separated run of count question marks: 3 gives ?,?,? and 0 gives an empty
	 * string.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}
	
	/**
	 * Resolves the URL to a local cached file through Utility and decodes it as a Drawable.
	 * Returns null when either step throws or the file cannot be decoded.
	 */
	private Drawable LoadImageFromWebOrCache(String url) {
		Drawable d = null;

		try {
			String brandImagePath = Utility.startAndGetCacheFileBinary(this, url);
			d = Drawable.createFromPath(brandImagePath);
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}

		return d;
	}
	
	

	/**
	 * Opens a chooser to send a prefilled support email whose body ends with the device model from
	 * Build.MODEL.
	 */
	public void contactMail() {
		String mail_content = "Dear AstraWorld, \n\nI need further information of products and services related to AstraWorld.\n\nYour immediate reply is much appreciated.\n\n\n\nSent from " + Build.MODEL;
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {"customerservice@company.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, "Need Information About AstraWorld");
		intent.putExtra(Intent.EXTRA_TEXT, mail_content);
		startActivity(Intent.createChooser(intent, "Send mail..."));
	}
	
   /**
    * Non-cancellable dialog: one button opens the system location settings and the other dismisses
    * it. onCreate continues without waiting for the answer.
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
 
   
   /**
    * Dials the number from the phone_callus string resource through Utility.callPhone.
    */
   public void onCallAWO(View v) {
	   Utility.callPhone(v.getContext(), getResources().getString(R.string.phone_callus));
   }

   /**
    * Plays the hide animation and hides the panel at once with GONE. toggleCallAWO shows it again
    * afterwards, because isShown is then false.
    */
   public void onCloseCall(View v) {
	   RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);
	   Animation hidePOI = AnimationUtils.loadAnimation(this, R.anim.poi_hide);
	   rl_poi_filter.startAnimation(hidePOI);
	   rl_poi_filter.setVisibility(View.GONE);
   }
   
   /**
    * Filters branchNearbyList as the user types. A branch matches when any space-separated word of
    * its name starts with the typed text, ignoring case, so 'no' matches 'North Branch'.
    */
   public TextWatcher filterTextWatcher = new TextWatcher() {
		int textlength = 0;
		List<Contact> arr_sort = new ArrayList<Contact>();
		
		public void afterTextChanged(Editable s) {}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			textlength = et_search_branch.getText().length();
			arr_sort.clear();
			if(branchNearbyList != null){
				for (int i = 0; i < branchNearbyList.size(); i++) {
				    // Names shorter than the query cannot match. Each word is checked only when it
				    // is long enough to take a prefix of the query's length.
				    if(textlength <= branchNearbyList.get(i).getName().length()){
				    	String delims = "[ ]+";
				    	String[] tokens = branchNearbyList.get(i).getName().split(delims);
				    	for(int k=0; k<tokens.length; k++){
				    		if(textlength <= tokens[k].length()){
				    			if(et_search_branch.getText().toString().equalsIgnoreCase(
					        			(String)tokens[k].subSequence(0,textlength))){
					        		arr_sort.add(branchNearbyList.get(i));
					        		// Stops at the first matching word, so each branch is added at
					        		// most once.
					        		break;
					        	}
				    		}
				    	}
				    }
				}
			}
			// An empty match list shows the "No results" row.
			if(arr_sort.size() < 1){
				arr_sort.add(noResult);
			}
			
			// Empty text restores the full list instead of the placeholder.
			if (textlength == 0) {
				ContactAdapter _adapter;
				_adapter = new ContactAdapter(BranchNearbyActivity.this, R.layout.contact_row, branchNearbyList);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);
			}else{
				ContactAdapter _adapter;
				_adapter = new ContactAdapter(BranchNearbyActivity.this, R.layout.contact_row, arr_sort);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);
			}
		}
		
	};
	
	
	/**
	 * Loads the names and addresses of the branches in nearbyBranchIDs for s_brand off the UI
	 * thread, then shows them in leftList sorted by name.
	 */
	private class ListBranchNearbyTask extends
		AsyncTask<Void, Void, Void> {
			private List<Contact> loadedRows;
			
			@Override
			protected Void doInBackground(Void... args) {
				DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
				// Copies the IDs so that a later reload cannot change the list while the query
				// runs.
				List<String> branchIDs = new ArrayList<String>(nearbyBranchIDs);
				String query = "select branchName, address from t_contact where branchID in (" + placeholders(branchIDs.size()) + ") and upper(brand) = upper(?) order by branchName ASC";
				// Arguments follow the placeholder order: the IDs first, then the brand for the
				// final ?.
				String[] queryArgs = new String[branchIDs.size() + 1];
				for (int i = 0; i < branchIDs.size(); i++) {
					queryArgs[i] = branchIDs.get(i);
				}
				queryArgs[branchIDs.size()] = s_brand;
				try {
					dbHelper.openDataBase();
					Cursor c = dbHelper.selectRecordsCursor(query, queryArgs);
					// Rows are collected into a new list only when the query returns any, in
					// branchName order; onPostExecute swaps it in on the UI thread.
					if(c.moveToFirst() && c.getCount() > 0) {
						try{
							
							loadedRows = new ArrayList<Contact>();

							do {
								loadedRows.add(new Contact(c.getString(c.getColumnIndex("branchName")), 
		                                                  c.getString(c.getColumnIndex("address"))));  
							} while (c.moveToNext());
							
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							c.close();
						}
					} else {
						c.close();
					}
					
				}catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbHelper.close();
				}
				
				return null;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				
				// Clearing the handle lets the next loadDataOnMap call start a new task.
				_listBranchNearbyTask = null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				_listBranchNearbyTask = null;
				// A failed or empty query leaves loadedRows null, so the previous list stays.
				if(loadedRows != null){
					branchNearbyList = loadedRows;
				}
				// With nothing to show, the list gets the single "No results" row without the
				// brand icon.
				if(branchNearbyList.size() < 1){
					List<Contact> noList = new ArrayList<Contact>();
					noList.add(noResult);
					ContactAdapter _adapter;
					_adapter = new ContactAdapter(BranchNearbyActivity.this, R.layout.contact_row, noList);
					leftList.setAdapter(_adapter);
				}else{
					ContactAdapter _adapter;
					_adapter = new ContactAdapter(BranchNearbyActivity.this, R.layout.contact_row, branchNearbyList);
					_adapter.showIcon = true;
					_adapter.icon_logo = icon_logo;
					leftList.setAdapter(_adapter);
				}
			}
	}
}
