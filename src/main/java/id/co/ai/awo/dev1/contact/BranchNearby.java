/*
 * Shows a map of one brand's branches that lie within a configured distance of the device's last
 * known location, plus points of interest from chosen categories, and a searchable side list of
 * those branches. onCreate reads the brand and POI filter from the intent, reads the distance
 * setting, finds a last known fix (throwing if none exists), wires the list and search box, calls
 * loadDataOnMap and builds a paged grid of POI category checkboxes. loadDataOnMap rebuilds every
 * overlay from the local database, gathers the IDs of in-range branches into s_branchID_collection
 * and starts ListBranchNearbyTask, which loads their names and addresses off the UI thread to fill
 * the side list. Applying the POI filter saves the checked categories, turns them into s_poiFilter
 * and reruns loadDataOnMap.
 */
package id.co.ai.awo.dev1.contact;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.Utility;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;
import id.co.ai.awo.dev1.contact.bean.PoiData;
import id.co.ai.awo.dev1.contact.bean.PoiSubMaster;

import java.util.ArrayList;
import java.util.List;

public class BranchNearby extends MapActivity
{
	private static final String TAG = BranchNearby.class.getSimpleName();
	
	private Context ctx;
	
	MapView mapView;
	
	private LocationManager locman;
	/**
	 * Receives location updates requested in onCreate and is unregistered in onDestroy; its
	 * callbacks are empty, so markers are placed from the single fix read at startup.
	 */
	private LocationListener loclis;
	private List<String> l_providers;
	private String s_provider;
	/**
	 * Fix that every distance check and the "you are here" marker use; onCreate throws before the
	 * map loads if it stays null.
	 */
	Location last_known_location;

	private ListView leftList;
	private EditText et_search_branch;
	private RelativeLayout rl_menu_content;
	private ViewFlipper vf_poi_filter;
	
	private Animation animShowSlideRight;
	private Animation animShowSlideLeft;
	private Animation animShowSlideTop;
	private Animation animShowSlideBottom;
	
	MapController mc;
	/**
	 * Scratch point reused for each branch or POI marker during loadDataOnMap.
	 */
	GeoPoint p;
	/**
	 * Fix used for the "you are here" marker and as the map's animation target.
	 */
	GeoPoint avg_p;
	GeoPoint p_yah;
	String s_branchID;
	String s_branchName;
	String s_address;
	String s_brand;
	String s_lat;
	String s_lon;
	String s_branchSiaga;
	/**
	 * Zoom level applied once the map is centred on the device.
	 */
	int i_zoom = 13;
	/**
	 * SQL IN list of branch IDs in quotes, built by loadDataOnMap and read by
	 * ListBranchNearbyTask, for example ('A1','B2').
	 */
	String s_branchID_collection = "(";
	/**
	 * Distance limit as text, replaced from the DIST_NEARBY setup value in onCreate; it keeps "70"
	 * if that lookup throws.
	 */
	String s_dist_nearby = "70";
	private Drawable icon_logo;
	private Drawable map_marker;
	
	/**
	 * Selected POI category IDs as text, either in brackets from List.toString or in parentheses
	 * after loadDataOnMap rewrites it.
	 */
	String s_poiFilter;
	String s_poiLat;
	String s_poiLon;
	String s_poiAddress;
	String s_poiArea;
	String s_area;
	String s_poiName;
	String s_poiIcon;
	
	private CheckBox cb;
	
	/**
	 * Request code passed with the branch info screen; the other two codes are not used in this
	 * class.
	 */
	int BRANCH_INFO = 1;
	int NATIONAL_MAP = 2;
	int BRANCH_NEARBY = 3;
	
	private ListBranchNearbyTask _listBranchNearbyTask;

	/**
	 * Branches shown in the side list; replaced only when a background load returns at least one
	 * row.
	 */
	private List<Contact> branchNearbyList = new ArrayList<Contact>();
	/**
	 * Placeholder row shown when nothing matches; item clicks on it are ignored because its name
	 * contains "no result".
	 */
	private Contact noResult = new Contact("No results", "");

	/**
	 * Current POI page, counted from 1, kept in step with the ViewFlipper by onPrev and onNext.
	 */
	private int poiPageNum = 1;
	/**
	 * Checkboxes per page; also the size of each TableLayout built in onCreate.
	 */
	private int poiMaxRow = 8;
	private int poiTotalSize = 0;
	/**
	 * Every category checkbox in creation order, used to check, clear or read the whole grid.
	 */
	List<CheckBox> allCb = new ArrayList<CheckBox>();
	/**
	 * Checked category IDs, shared by togglePoiFilter and onApplyFilter.
	 */
	ArrayList<Integer> _alPoiID = new ArrayList<Integer>(); 
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBA_8888);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.map_area);
		
		animShowSlideRight = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_right);
		animShowSlideLeft = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_left);
		animShowSlideTop = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_top);
		animShowSlideBottom = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_down);
		

		// Both extras are read without a default, so the caller must supply "brand" and
		// "poiFilter".
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		s_brand = b.getString("brand");
		s_poiFilter = b.getString("poiFilter");
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
		String query = "";
		try
		{
			dbHelper.openDataBase();
			query = "DIST_NEARBY";
			// The same setup parameter lookup gives the nearby radius, falling back to "70"
			// through Utility.sNVL; a failure here is only logged and the field initialiser stays
			// in effect.
			s_dist_nearby = Utility.sNVL(dbHelper.getSetupParamValue(query), "70");
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
		}
		finally
		{
			dbHelper.close();
		}
		
		Button btnContactMail = (Button) findViewById(R.id.btnContactMail);
		btnContactMail.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				contactMail();
			}
		});
		btnContactMail.setVisibility(View.GONE);
		
		// Show nearby branch button
		Button btnShowNearby = (Button) findViewById(R.id.btnShowNearby); 

		// SET LOCATION MANAGER, LOCATION LISTENER
		try
		{
			locman = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		}		
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			locman = null;
		}
		
		// Without a location service nothing on this screen can be placed, so the activity aborts.
		if (locman == null)
		{
			throw new RuntimeException(getString(R.string.msg_error_location));
		}
				
		loclis = new LocationListener()
		{	
			@Override
			public void onLocationChanged(Location loc) 
			{

			}

			@Override
			public void onProviderDisabled(String s_provider) 
			{
				
			}

			@Override
			public void onProviderEnabled(String s_provider) 
			{
				
			}

			@Override
			public void onStatusChanged(String s_provider, int status, Bundle extras) 
			{
				
			}

		};

		// DETECT LOCATION PROVIDER (GPS / NETWORK)
		// 'network' --> Coarse location (Cellular Network/Tower)
		// 'gps' --> Fine location (GPS Satellite)

		if (!locman.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			// Updates come from GPS when it is enabled and from the network provider otherwise,
			// with no minimum time or distance.
			locman.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, loclis);
		}	
		else
		{
			locman.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, loclis);
		}
		
		l_providers = locman.getProviders(true);
		last_known_location = null;

		// Walks the enabled providers from last to first and stops at the first one that has a
		// cached fix; s_provider keeps the last provider tried.
		for(int x = l_providers.size() - 1; x >= 0 ; x--) 
		{
			last_known_location = locman.getLastKnownLocation(l_providers.get(x));
			s_provider = l_providers.get(x);
			if (last_known_location != null)
			{
				break;
			}
		}
	
		// No enabled provider has a last known location
		if (last_known_location == null)
		{
			throw new RuntimeException(getString(R.string.msg_error_location));
		}

		// INITIALIZE MAP
		mapView = (MapView) findViewById(R.id.maparea);	
		mapView.setBuiltInZoomControls(true);
        mc = mapView.getController();
        
		TextView LabelBranchesOf = (TextView) findViewById(R.id.LabelBranchesOf);
		LabelBranchesOf.setText(getString(R.string.label_nearby));
		// SET LEFT CORNER BUTTON (SHOW/HIDE AREAS)
		Button btnShowArea = (Button) findViewById(R.id.btnShowArea);
		btnShowArea.setOnClickListener(new OnClickListener()
		{
			public void onClick(View view)
			{
				toggleList();				
			}
		});
				
		RelativeLayout rl_image_logo = (RelativeLayout) findViewById(R.id.rl_image_logo);
		rl_image_logo.setVisibility(View.GONE);
		
		ImageButton BtnRefresh = (ImageButton) findViewById(R.id.BtnRefresh);
		BtnRefresh.setVisibility(View.INVISIBLE);
		Button btnBackToAreas = (Button) findViewById(R.id.btnBackToAreas);
		btnBackToAreas.setVisibility(View.VISIBLE);
		
		
		TextView LabelAreas = (TextView) findViewById(R.id.LabelAreas);
		LabelAreas.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_nearby, 0);
		LabelAreas.setCompoundDrawablePadding(4);		
		LabelAreas.setText(getString(R.string.label_branch));
		
		leftList = (ListView)findViewById(R.id.lv_area);
		leftList.setClickable(true);
		leftList.setFocusable(true);
		leftList.setTextFilterEnabled(true);
		
		et_search_branch = (EditText)findViewById(R.id.et_search_area);
		et_search_branch.addTextChangedListener(filterTextWatcher);

		// OPEN BRANCH INFO FOR THE CLICKED ITEM
		leftList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Show information about the selected branch
				String _area = "";
				// The adapter may hold Contact rows or plain strings, so both are turned into a
				// name.
				Object _obj = leftList.getItemAtPosition(position);
				
				if (_obj instanceof Contact)
				{
					_area = ((Contact) _obj).getName();	
				}
				else if (_obj instanceof String)
				{
					_area = _obj.toString();
				}

				// Skips the "No results" placeholder and blank names so no info screen opens for
				// them.
				if (_area.toLowerCase().indexOf("no result") > -1 || _area.trim().length() < 1)
				{
					return;
				}
									
				// The branch name, not an ID, is what the info screen receives as its "branch"
				// extra.
				showBranchInfo(_area, s_brand);
				
			}
        });
		
		// LOAD DATA ON MAP
		loadDataOnMap();

		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(150);
		set.addAnimation(animation);

		// Rows fade in over 150 ms while sliding down from one row-height above; the 0.5 delay
		// staggers each row by half the animation length.
		animation = new TranslateAnimation(	Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f, Animation.RELATIVE_TO_SELF, -1.0f,	Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(250);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		leftList.setLayoutAnimation(controller);
		
		
		ArrayList<PoiSubMaster> poiList  = loadPoiFilter();
		poiTotalSize = poiList.size();
		TableLayout tl = null;
		vf_poi_filter = (ViewFlipper) findViewById(R.id.vf_poi_filter);
		
		// Needs poiTotalSize, set just above, to decide whether the next button shows; the pages
		// are added after it.
		rebuildPoiLayout();
		
		// Populate table with checkbox
		for(int i=0; i<poiList.size(); i++)
		{
			// Every poiMaxRow-th item opens a new TableLayout that becomes one ViewFlipper page;
			// with 8 per page, items 0 to 7 go on page one and item 8 starts page two.
			if((i%poiMaxRow)==0)
			{
				tl = new TableLayout(this);
				LayoutParams rlpT = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(rlpT);
				vf_poi_filter.addView(tl);
				TableRow tr = new TableRow(this); 
				
				cb = new CheckBox(this);
				allCb.add(cb);
				// The category ID becomes the checkbox view ID, which is how later code finds the
				// box again and reads which category it stands for; a non-numeric ID throws here.
				cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
				cb.setText(poiList.get(i).getSubMasterPoiName());
				tr.addView(cb, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tl.addView(tr);
			}
			else
			{
				TableRow tr = new TableRow(this); 
				
				cb = new CheckBox(this);
				allCb.add(cb);
				cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
				cb.setText(poiList.get(i).getSubMasterPoiName());
				tr.addView(cb, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				tl.addView(tr);
			}
		}
	}
	
	
	/**
	 * MapActivity requires this; false means the map shows no route.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	/**
	 * Clears and rebuilds all map overlays, so it can be called again after the POI filter
	 * changes; every exception is logged and ends the rebuild early.
	 */
	private void loadDataOnMap()
	{
		try
		{
			// Clearing first keeps earlier markers from piling up when this method runs again.
			mapView.getOverlays().clear();
	   		// SET LOGO AND MAP MARKER ACCORDING TO BRAND SELECTED
	   		if ("astraworld".equalsIgnoreCase(s_brand))
	   		{
	   			icon_logo = getResources().getDrawable(R.drawable.icon_logo_awo);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_awo);
	   		}
	   		else if ("bmw".equalsIgnoreCase(s_brand))
	   		{
	   			icon_logo = getResources().getDrawable(R.drawable.icon_logo_bmw);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_bmw);
	   		}
	   		else if ("daihatsu".equalsIgnoreCase(s_brand))
	   		{
	   			icon_logo = getResources().getDrawable(R.drawable.icon_logo_daihatsu);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_daihatsu);
	   		}
	   		else if ("isuzu".equalsIgnoreCase(s_brand))
	   		{
	   			icon_logo = getResources().getDrawable(R.drawable.icon_logo_isuzu);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_isuzu);
	   		} 
	   		else if ("other".equalsIgnoreCase(s_brand))
	   		{
	   			icon_logo = getResources().getDrawable(R.drawable.icon_logo_other);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other);
			}
   			else if ("peugeot".equalsIgnoreCase(s_brand))
   			{
   				icon_logo = getResources().getDrawable(R.drawable.icon_logo_peugeot);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_peugeot);
   			}
   			else if ("toyota".equalsIgnoreCase(s_brand))
   			{
   				icon_logo = getResources().getDrawable(R.drawable.icon_logo_toyota);
	        	map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_toyota);
   			}
	   			   			
   			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			String query = "select latitude, longitude, branchID, branchName, address, branchSiaga from t_contact where upper(brand) = upper(?)";
			ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
			ArrayList<String> arr_ll = new ArrayList<String>();		
			
			try
			{
				dbHelper.openDataBase();
				arr_res = dbHelper.selectRecordsArrayList(query, new String[] { s_brand });
			}
			catch(Exception _ex)
			{
				throw _ex;
			}
			finally
			{
				dbHelper.close();
			}
			
			// Converts List.toString output such as [3, 7] into (3, 7); an empty selection becomes
			// "()" and skips the POI query.
			s_poiFilter = s_poiFilter.replace('[', '(');
			s_poiFilter = s_poiFilter.replace(']', ')');
			ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
			if(!"".equalsIgnoreCase(s_poiFilter) && !"()".equalsIgnoreCase(s_poiFilter))
			{
				poiDataList = loadPoiData();
			}
			
			double avg_lat = 0.0;
			double avg_lon = 0.0;
	   		
	   		// Rebuilt from "(" on each run so the ID list never holds branches from an earlier
	   		// run.
	   		if (arr_res.size() > 0)
			{
				s_branchID_collection = "("; 
				
				for (int i = 0; i < arr_res.size(); i++)
				{
					// Each row has its own catch, so a row with unparsable coordinates is logged
					// and skipped while the others are still placed.
					try
					{
						arr_ll = arr_res.get(i);
						s_lat = arr_ll.get(0);
						s_lon = arr_ll.get(1);
						s_branchID = arr_ll.get(2);
						s_branchName = arr_ll.get(3);
						s_address = arr_ll.get(4);
						s_branchSiaga = arr_ll.get(5);
						
						String[] coordinates = {s_lat, s_lon};
						
						double lat = Double.parseDouble(coordinates[0]);
						double lon = Double.parseDouble(coordinates[1]);
						
						// Parsed for each row, so a non-numeric setup value makes every row fail
						// and be skipped.
						double d_dist_nearby = Double.parseDouble(s_dist_nearby);
					
						if (last_known_location != null)
						{
							double distance = Utility.getDistanceBetweenTwoLocation(last_known_location.getLatitude(), last_known_location.getLongitude(), lat, lon);
							
							// A branch counts as nearby only when it is strictly closer than the
							// limit, in the units that Utility.getDistanceBetweenTwoLocation
							// returns.
							if ((d_dist_nearby-(distance)) > 0 )
							{
								// GeoPoint takes integer microdegrees, so the cast truncates: a
								// latitude of -6.2 becomes -6200000.
								p = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
								// These sums are never divided; they only record below whether any
								// branch was placed.
								avg_lat+=lat;
								avg_lon+=lon;
								
								// Names are upper-cased before matching, so these keyword tests
								// ignore case; a match switches map_marker to that drawable.
								if (s_branchName.toUpperCase().indexOf("TRAC") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_trac);
								}
								else if (s_branchName.toUpperCase().indexOf("RENTAL") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_trac);
								}
								else if (s_branchName.toUpperCase().indexOf("TA FINANCE") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_taf);
								}
								else if (s_branchName.toUpperCase().indexOf("MOBIL88") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_mobil88);
								}
								else if (s_branchName.toUpperCase().indexOf("DAIHATSU U") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_mobil88);
								}
								else if (s_branchName.toUpperCase().indexOf("IBID") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_ibid);
								}
								else if (s_branchName.toUpperCase().indexOf("O-RENZ") != -1)
								{
									map_marker = (Drawable) getResources().getDrawable(R.drawable.map_marker_other_orenz);
								}
								
						        // Appends the ID in quotes with a trailing comma, for example
						        // ('A1','B2', which the lines after the loop close off.
						        s_branchID_collection = s_branchID_collection + "\'" + s_branchID + "\',";
						        List<Overlay> mapOverlays = mapView.getOverlays();
			        			MapOverlay itemizedoverlay = new MapOverlay(map_marker, getParent());
								// The snippet joins brand, branch name and address with "|" for
								// the overlay to use.
								OverlayItem overlayitem = new OverlayItem(p, "", s_brand + "|" + s_branchName + "|" + s_address);
								itemizedoverlay.addOverlay(overlayitem);
								mapOverlays.add(itemizedoverlay);
								
								// A branch with this flag gets a second overlay holding the same
								// item with its own marker, added after the branch marker.
								if ("true".equalsIgnoreCase(s_branchSiaga))
								{
									Drawable map_marker_siaga = (Drawable) getResources().getDrawable(R.drawable.map_marker_siaga);
									MapOverlay siaga_overlay = new MapOverlay(map_marker_siaga, getParent());
									siaga_overlay.addOverlay(overlayitem);
									mapOverlays.add(siaga_overlay);
								}

							}
						}
					}
					catch(Exception _ex)
					{
						_ex.printStackTrace();
					}
				}
				
				// Drops the final comma and closes the list: ('A1','B2', becomes ('A1','B2').
				s_branchID_collection = s_branchID_collection.substring(0, s_branchID_collection.length()-1);
				s_branchID_collection = s_branchID_collection + ")";
			}
			
			if (poiDataList.size() > 0)
			{
				// This loop has no catch for each POI, so one bad coordinate jumps to the outer
				// catch and skips the location marker and the list load below.
				for (int x=0; x<poiDataList.size(); x++)
				{
					s_poiLat = poiDataList.get(x).getPoiLatitude();
					s_poiLon = poiDataList.get(x).getPoiLongitude();
					s_poiAddress = poiDataList.get(x).getPoiAddress();
					s_poiArea = poiDataList.get(x).getPoiArea();
					s_poiName = poiDataList.get(x).getPoiName();
					s_poiIcon = poiDataList.get(x).getPoiIcon();
					
					String[] coordinates = {s_poiLat, s_poiLon};
					
					double poiLat = Double.parseDouble(coordinates[0]);
					double poiLon = Double.parseDouble(coordinates[1]);
					double d_dist_nearby = Double.parseDouble(s_dist_nearby);
					
					if (last_known_location != null)
					{
						double distance = Utility.getDistanceBetweenTwoLocation(last_known_location.getLatitude(), last_known_location.getLongitude(), poiLat, poiLon);
						
						if ((d_dist_nearby-(distance)) > 0 )
						{
							p = new GeoPoint((int) (poiLat * 1e6), (int) (poiLon * 1e6));
							
							// The category image is fetched through the cache helper; if loading
							// fails the marker drawable is null.
							map_marker = (Drawable) LoadImageFromWebOrCache(s_poiIcon);
							List<Overlay> poi_mapOverlays = mapView.getOverlays();
							MapOverlayPoi poi_itemizedoverlay = new MapOverlayPoi(map_marker, getParent());
							OverlayItem poi_overlayitem = new OverlayItem(p, "", s_poiArea + "|" + s_poiName + "|" + s_poiAddress);
							poi_itemizedoverlay.addOverlay(poi_overlayitem);
							poi_mapOverlays.add(poi_itemizedoverlay);
						}
					}
				}
			}
			
			
			// Both sums stay 0.0 when no branch fell within range, and then the activity returns
			// RESULT_OK and closes; POIs alone do not keep it open.
			if (avg_lat != 0.0d && avg_lon != 0.0d)
			{
				List<Overlay> mapOverlays_yah = mapView.getOverlays();
				Drawable drawable_yah = getResources().getDrawable(R.drawable.map_you_are_here);
				MapOverlayYah itemizedoverlay_yah = new MapOverlayYah(drawable_yah, getParent());
				p_yah = new GeoPoint((int) (last_known_location.getLatitude() * 1e6), (int) (last_known_location.getLongitude() * 1e6));
				OverlayItem overlayitem_yah = new OverlayItem(p_yah, "You Are Here", "This is your current location"); 
				itemizedoverlay_yah.addOverlay(overlayitem_yah);
				mapOverlays_yah.add(itemizedoverlay_yah);
		   		// Centres on the device rather than on the branches, then applies the fixed zoom.
		   		mc.animateTo(p_yah);
		   		mc.setZoom(i_zoom);
			}
			else
			{
				setResult(RESULT_OK);
				finish();
			}

			// Only one load runs at a time; the task clears this field when it finishes or is
			// cancelled, so a later call can start a new one.
			if (_listBranchNearbyTask == null)
			{
				_listBranchNearbyTask = new ListBranchNearbyTask();
				_listBranchNearbyTask.execute();
			}
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the side list on each keystroke, keeping branches where any space-separated word of
	 * the name begins with the typed text, ignoring case.
	 */
	public TextWatcher filterTextWatcher = new TextWatcher()
	{
		int textlength = 0;
	    List<Contact> arr_sort = new ArrayList<Contact>();

		public void afterTextChanged(Editable s)
		{

		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
	        textlength = et_search_branch.getText().length();
	        arr_sort.clear();

	        if (branchNearbyList != null)
	        {
			    for (int i = 0; i < branchNearbyList.size(); i++)
			    {
		           	// Skips names shorter than the query, since no word in them can hold the whole
		           	// query as a prefix.
		           	if (textlength <= branchNearbyList.get(i).getName().length())
		           	{
		                String delims = "[ ]+";
			            String[] tokens = branchNearbyList.get(i).getName().split(delims);
		            		            	
		            	for(int k=0;k<tokens.length;k++)
		                {
		      		       	if(textlength<=tokens[k].length())
			      		    {
				      			// Example: typing "sel" matches "Jakarta Selatan", because the
				      			// first three letters of "Selatan" equal "sel" ignoring case;
				      			// break stops one branch being added twice.
				      			if(et_search_branch.getText().toString().equalsIgnoreCase((String)tokens[k].subSequence(0, textlength)))
			                    {
			    			        arr_sort.add(branchNearbyList.get(i));
			    			        break;
			                    }
		     		        }	      		       
		                }
		     	    }
		        }
	        }
	        
	   		// Nothing matched, so the placeholder row is shown instead.
	   		if (arr_sort.size() < 1)
	   		{
		   		arr_sort.add(noResult);
	   		}
	   		
	   		// An empty query shows the full list instead of the filtered list, which now holds
	   		// only the placeholder.
	   		if(textlength == 0)
	   		{
	   			ContactAdapter _adapter  = new ContactAdapter(BranchNearby.this, R.layout.contact_row, branchNearbyList);
	   			_adapter.showIcon = true;
   				_adapter.icon_logo = icon_logo;
   				leftList.setAdapter(_adapter);
	   		}
	   		else
	   		{
	   			ContactAdapter _adapter  = new ContactAdapter(BranchNearby.this, R.layout.contact_row, arr_sort);
   				_adapter.showIcon = true;
   				_adapter.icon_logo = icon_logo;
        		leftList.setAdapter(_adapter);
	   		}
		}

	};
	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Shows or hides the side panel; the new visibility is set first, so isShown reports the state
	 * just entered and picks the slide animation.
	 */
	private void toggleList()
		{
			RelativeLayout rl_menu_content = (RelativeLayout) findViewById(R.id.rl_menu_content);

			rl_menu_content.setVisibility(rl_menu_content.isShown() ? View.INVISIBLE : View.VISIBLE);

			if (rl_menu_content.isShown())
			{
				rl_menu_content.clearAnimation();
				rl_menu_content.startAnimation(animShowSlideRight);
			}
			else
			{
				rl_menu_content.clearAnimation();
				rl_menu_content.startAnimation(animShowSlideLeft);
			}
	}
	
	/**
	 * Shows or hides the POI filter panel, then ticks the boxes for the saved selection; boxes not
	 * in it keep their current state.
	 */
	private void togglePoiFilter()
	{
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_poi_filter);

		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE : View.VISIBLE);

		if (rl_poi_filter.isShown())
		{
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(animShowSlideBottom);
		}
		else
		{
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(animShowSlideTop);
		}
		
		// Load the saved selection and check the matching boxes
		_alPoiID = Utility.getPoiSelection(this);
		
		for(int i=0;i<allCb.size();i++)
		{
			// Boxes are found by the category ID given to them in onCreate.
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			for(int j=0;j<_alPoiID.size();j++)
			{
				if(_cb.getId()==_alPoiID.get(j))
				{
					_cb.setChecked(true);
				}
			}
		}

		// Writes back the selection just loaded, leaving it unchanged.
		Utility.savePoiSelection(this, _alPoiID);
	}
		
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the location updates requested in onCreate.
		if (locman != null)
		{
			locman.removeUpdates(loclis);
		}
	}
	
	/**
	 * Its View parameter fits the signature used by layout onClick attributes; it returns to the
	 * caller with RESULT_OK.
	 */
	public void backToAreas(View v)
	{
		setResult(RESULT_OK);
		finish();
	}
	
	public void showBranchInfo(String area, String brand)
	{
		Intent intent = new Intent(getApplicationContext(), BranchInfo.class);
		intent.putExtra("branch", area);
		intent.putExtra("brand", brand);
		// Launched through the parent activity, so the BRANCH_INFO result goes to the parent
		// rather than to this activity.
		getParent().startActivityForResult(intent, BRANCH_INFO);
	}
	
	/**
	 * Loads the names and addresses of the branches collected by loadDataOnMap off the UI thread,
	 * then fills the side list on the UI thread.
	 */
	private class ListBranchNearbyTask extends AsyncTask<Void, Void, Void>
	{
		private List<Contact> _rows = new ArrayList<Contact>();

		@Override
		protected Void doInBackground(Void... args)
		{
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			// The ID list is joined into the SQL as text, while the brand is bound as a parameter
			// and compared upper-cased to ignore case.
			String query = "select branchName, address from t_contact where branchID in " + s_branchID_collection + " and upper(brand) = upper(?) order by branchName ASC";
			Cursor c;
			
			try
			{
				dbHelper.openDataBase();
				c = dbHelper.selectRecordsCursor(query, new String[] { s_brand });

				// The cursor is closed on both branches, including after a failure partway through
				// the rows.
				if (c.moveToFirst() && c.getCount() > 0)
				{
					try
					{
						_rows.clear();
						do
						{
							_rows.add(new Contact(c.getString(c.getColumnIndex("branchName")), c.getString(c.getColumnIndex("address"))));
						}
						while(c.moveToNext());
					}
					catch(Exception _ex)
					{
						_ex.printStackTrace();
					}
					finally
					{
						c.close();
					}
				}
				else
				{
					c.close();
				}
			}
			catch(Exception _ex)
			{
				_ex.printStackTrace();
				return null;
			}
			finally
			{
				dbHelper.close();
			}
			
			return null;
		}

		@Override
		protected void onCancelled()
		{
			super.onCancelled();
			_listBranchNearbyTask = null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			_listBranchNearbyTask = null;
			// An empty result keeps the earlier list instead of wiping it.
			if (_rows.size() > 0)
			{
				branchNearbyList = _rows;
			}

			// With no branches at all, only the placeholder row is shown, with no logo icon.
			if (branchNearbyList.size() < 1)
			{
				List<Contact> noList = new ArrayList<Contact>();
				noList.add(noResult);
				ContactAdapter _adapter  = new ContactAdapter(BranchNearby.this, R.layout.contact_row, noList);
				leftList.setAdapter(_adapter);
			}
			else
			{		
				ContactAdapter _adapter  = new ContactAdapter(BranchNearby.this, R.layout.contact_row, branchNearbyList);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);				
			}
		}
	}

	
	// ----------------- POI FUNCTIONS -----------------

	private void rebuildPoiLayout()
	{
		Button btnPrev = (Button) findViewById(R.id.btnPrev);
		Button btnNext = (Button) findViewById(R.id.btnNext);
		TextView labelRows = (TextView) findViewById(R.id.labelRows);
		
		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		// Ceiling division: 17 categories at 8 per page gives (17 + 7) / 8 = 3 pages; zero
		// categories gives 0 pages.
		int poiTotalPage = ((poiTotalSize + poiMaxRow - 1)/poiMaxRow);
	    
		// Hides the previous button on the first page and the next button on the last page; with
		// zero pages only the previous button check has effect on page 1, while the next button
		// also hides since 1 >= 0.
		if(poiPageNum<=1)
		{
			btnPrev.setVisibility(View.GONE);
		}
		if(poiPageNum>=poiTotalPage)
		{
			btnNext.setVisibility(View.GONE);
		}
		
		labelRows.setText("- "+poiPageNum+" -");
	}
	
	/**
	 * The ViewFlipper wraps around, but the hidden buttons at each end keep poiPageNum within 1
	 * and the page count.
	 */
	public void onPrev(View v)
	{
		poiPageNum--;
		vf_poi_filter.showPrevious();
		rebuildPoiLayout();
	}

	public void onNext(View v)
	{
		poiPageNum++;
		vf_poi_filter.showNext();
		rebuildPoiLayout();
	}
	
	public void onSelectAll(View v)
	{
		for(int i=0;i<allCb.size();i++)
		{
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(true);
		}
	}

	public void onDeselectAll(View v)
	{
		for(int i=0;i<allCb.size();i++)
		{
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(false);
		}
	}

	/**
	 * Collects the checked category IDs, saves them, closes the panel and rebuilds the map; an
	 * empty selection gives "[]", which shows no POIs.
	 */
	public void onApplyFilter(View v)
	{
		_alPoiID.clear();
		
		for(int i=0;i<allCb.size();i++)
		{
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			if(_cb.isChecked())
			{
				_alPoiID.add(_cb.getId());
			}
		}

		// List.toString gives text such as [3, 7], which loadDataOnMap turns into (3, 7).
		s_poiFilter = _alPoiID.toString();
		Utility.savePoiSelection(this, _alPoiID);
		togglePoiFilter();
		loadDataOnMap();	
	}

	/**
	 * Reads every POI category ordered by ID for the checkbox grid; on failure it returns the rows
	 * read so far, which may be none.
	 */
	private ArrayList<PoiSubMaster> loadPoiFilter()
	{
		ArrayList<PoiSubMaster> poiList = new ArrayList<PoiSubMaster>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		
		try
		{
			dbHelper.openDataBase();
			String query = "select distinct subMasterPoiID, subMasterPoiName, subMasterPoiImage from t_poi_submaster order by subMasterPoiID ASC";
			Cursor cursor = dbHelper.selectRecordsCursor(query, null);
			PoiSubMaster psm = null;
			
			if(cursor.moveToFirst())
			{
				do
				{
					psm = new PoiSubMaster();
					psm.setSubMasterPoiID(cursor.getString(0));
					psm.setSubMasterPoiName(cursor.getString(1));
					psm.setSubMasterPoiImage(cursor.getString(2));
					poiList.add(psm);
				}
				while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			return poiList;
		}
		finally
		{
			dbHelper.close();
		}
		
		return poiList;
	}

	/**
	 * Reads POIs in the selected categories, joined with their city name and category image; on
	 * failure the list read so far is returned.
	 */
	private ArrayList<PoiData> loadPoiData()
	{
		ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		
		try
		{
			dbHelper.openDataBase();
			// Each non-empty address part is followed by one space, so building "Tower A", empty
			// floor and address "Main St" give "Tower A Main St ".
			String query = "select p.[poiLatitude], p.[poiLongitude], p.[poiName], " +
					"case when length(p.[poiBuilding])<1 then '' else p.[poiBuilding]||' ' end|| " +
					"case when length(p.[poiFloor])<1 then '' else p.[poiFloor]||' ' end|| " +
					"case when length(p.[poiAddress])<1 then '' else p.[poiAddress]||' ' end|| " +
					"case when length(p.[poiAddressNo])<1 then '' else p.[poiAddressNo]||' ' end|| " +
					"case when length(p.[poiZipCode])<1 then '' else p.[poiZipCode]||' ' end as poiAddress, " +
					"c.[cityName], ps.[subMasterPoiImage] " +
					"from t_poi p, t_city c, t_poi_submaster ps " +
					"where p.[indonesianCityId] = c.[cityID] and p.[subMasterPoiID] = ps.[subMasterPoiID] and p.[subMasterPoiID] in " + toIdList(s_poiFilter);
			// Columns come back in select order: latitude, longitude, name, built address, city
			// name and image.
			Cursor cursor = dbHelper.selectRecordsCursor(query, null);
			PoiData pd = null;
			
			if(cursor.moveToFirst())
			{
				do
				{
					pd = new PoiData();
					pd.setPoiLatitude(cursor.getString(0));
					pd.setPoiLongitude(cursor.getString(1));
					pd.setPoiName(cursor.getString(2));
					pd.setPoiAddress(cursor.getString(3));
					pd.setPoiArea(cursor.getString(4));
					pd.setPoiIcon(cursor.getString(5));
					poiDataList.add(pd);
				}
				while(cursor.moveToNext());
			}
			
			cursor.close();
		}
		catch(Exception _ex)
		{
			_ex.printStackTrace();
			return poiDataList;
		}
		finally
		{
			dbHelper.close();
		}
		
		return poiDataList;
	}

	/**
	 * Rebuilds an ID list from text, parsing each token as an integer so only numbers reach the
	 * SQL: "(3, 7)" and "[3,7]" both give "(3, 7)", empty tokens are skipped, and a non-numeric
	 * token throws NumberFormatException.
	 */
	private static String toIdList(String filter)
	{
		StringBuilder sb = new StringBuilder("(");
		for (String token : filter.replace("(", "").replace(")", "").split(","))
		{
			String t = token.trim();
			if (t.length() < 1)
			{
				continue;
			}
			if (sb.length() > 1)
			{
				sb.append(", ");
			}
			sb.append(Integer.parseInt(t));
		}
		return sb.append(")").toString();
	}

	/**
	 * Gets a local cached file for the image through Utility and decodes it; any exception is
	 * printed and null is returned.
	 */
	private Drawable LoadImageFromWebOrCache(String url)
	{
		Drawable d = null;
		
		try
		{
			String cachePath = Utility.startAndGetCacheFileBinary(BranchNearby.this, url);
			d = Drawable.createFromPath(cachePath);
		}
		catch(Exception _ex)
		{
			System.out.println("Exc="+_ex);
		}
		
		return d;
	}

	/**
	 * Opens a chooser for a prefilled plain text mail that names the device model; its button is
	 * hidden in onCreate.
	 */
	public void contactMail()
	{
	    String mail_content="Dear Brightway, \n\n" +
	    		"I need further information of products and services related to Brightway.\n\n" +
	    		"Your immediate reply is much appreciated.\n\n\n\n" +
	    		"Sent from " + Build.MODEL;
	    final Intent intent = new Intent(android.content.Intent.ACTION_SEND);

	    intent.setType("plain/text");
	    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "customerservice@brightway.example" });
	    intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"Need Information About Brightway" );
	    intent.putExtra(android.content.Intent.EXTRA_TEXT,mail_content);
	    startActivity(Intent.createChooser(intent, "Send mail..."));
	}

}
