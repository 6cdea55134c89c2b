/*
 * Shows the branches of one brand in one area on a map, together with points of interest from the
 * categories the user has ticked, plus a searchable branch list and a paged POI filter panel.
 * onCreate reads the area, brand, POI filter and marker from the launching intent, then calls
 * loadDataOnMap. loadDataOnMap reads the local database, adds one overlay per branch and per POI,
 * centres the map on the mean position and starts ListBranchTask to fill the side list. The text
 * watcher filters that list as the user types. The filter panel's checkboxes feed onApplyFilter,
 * which saves the selection and calls loadDataOnMap again.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

public class MapBranch extends MapActivity {
	private Context ctx;

	/**
	 * Recipient address for the e-mail that contactMail composes.
	 */
	private static final String CONTACT_MAIL = "customerservice@company.example";

	MapView mapView;

	GeoPoint p;
	MapController mc;
	/**
	 * Centre of the map, computed as the mean of every plotted branch and POI coordinate.
	 */
	GeoPoint avg_p;
	private Drawable map_marker;
	/**
	 * Per-row scratch values that loadDataOnMap fills while walking branch rows; s_markerLogo is
	 * the source of the default marker image.
	 */
	String s_lat, s_lon, s_branchName, s_address, s_branchSiaga, s_area, s_brand, s_markerLogo;
	String s_poiLat, s_poiLon, s_poiAddress, s_poiArea, s_poiName, s_poiIcon;
	/**
	 * Holds the selected POI sub-master ids as list text such as "[3, 5]". loadDataOnMap rewrites
	 * it in place to "(3, 5)".
	 */
	String s_poiFilter;
	
	private ViewFlipper vf_poi_filter;

	/**
	 * Zoom level that loadDataOnMap applies after every reload, whether or not any point was
	 * plotted.
	 */
	int i_zoom = 13;

	/**
	 * Request codes passed to startActivityForResult and checked in onActivityResult.
	 */
	int BRANCH_INFO = 1;
	int BRANCH_NEARBY = 2;
	int NATIONAL_MAP = 3;
	private Drawable icon_logo;

	protected boolean isRouteDisplayed() {
		return false;
	}

	private ListView leftList;
	private EditText et_search_branch;
	/**
	 * Full branch list filled by ListBranchTask; the search watcher filters a copy of it and never
	 * changes it.
	 */
	private List<Contact> branchList = new ArrayList<Contact>();

	private Button btnShowArea, btnContactMail, btnShowNearby;
	private Animation animShowSlideRight, animShowSlideLeft, animShowSlideTop, animShowSlideBottom;
	
	/**
	 * Placeholder row shown when nothing matches; onItemClick ignores it because its name contains
	 * "no result".
	 */
	private Contact noResult = new Contact("No results",""); // For showing no result state
	private CheckBox cb;
	/**
	 * One-based index of the POI filter page that the ViewFlipper is showing; rebuildPoiLayout
	 * uses it to hide the Prev and Next buttons at the ends.
	 */
	private int poiPageNum = 1;
	private int poiMaxRow = 8;
	private int poiTotalSize = 0;
	/**
	 * allCb collects every filter checkbox across all pages; their view ids are the POI sub-master
	 * ids, so later lookups by id find them again. _alPoiID holds the ids that are currently
	 * selected.
	 */
	List<CheckBox> allCb = new ArrayList<CheckBox>();
	ArrayList<Integer> _alPoiID = new ArrayList<Integer>();

	/**
	 * Non-null while a branch-list load is running, so loadDataOnMap does not start a second load;
	 * onPostExecute resets it to null.
	 */
	private ListBranchTask _listBranchTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);
		getWindow().setFormat(android.graphics.PixelFormat.RGBA_8888);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
		setContentView(R.layout.map_area); // Set Map Area

		animShowSlideRight = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_right);
		animShowSlideLeft = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_left);
		animShowSlideTop = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_top);
		animShowSlideBottom = AnimationUtils.loadAnimation(this, R.anim.popup_show_to_down);

		Intent intent = getIntent(); // Get bundle area
		Bundle b = intent.getExtras(); // Bundle area name
		// The intent must carry area, brand, poiFilter and marker extras: s_brand is dereferenced
		// below and s_poiFilter in loadDataOnMap, so a missing value fails there.
		s_area = b.getString("area");
		s_brand = b.getString("brand");
		s_poiFilter = b.getString("poiFilter");
		s_markerLogo = b.getString("marker");
		mapView = (MapView) findViewById(R.id.maparea);
		mapView.setBuiltInZoomControls(true); // Enable Zoom Control
		mc = mapView.getController(); // Map Controller

		// Hide the brand logo
		RelativeLayout rl_image_logo = (RelativeLayout) findViewById(R.id.rl_image_logo);
		rl_image_logo.setVisibility(View.GONE);

		TextView LabelAreas = (TextView) findViewById(R.id.LabelAreas);
		LabelAreas.setText(getString(R.string.label_branch)); //Set title of list click title button
	
		Button btnAreas = (Button) findViewById(R.id.btnBackToAreas);
		btnAreas.setVisibility(View.VISIBLE);
		
		btnShowArea = (Button) findViewById(R.id.btnShowArea); 
		btnShowArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleList(); // Show and hide animation list
			}
		});

		ImageButton btnRefresh = (ImageButton) findViewById(R.id.BtnRefresh);
		btnRefresh.setVisibility(View.INVISIBLE);
		
		btnContactMail = (Button) findViewById(R.id.btnContactMail);
		if ( Constan.getApp().equalsIgnoreCase("Auto2000")) {
			btnContactMail.setVisibility(View.GONE);// Gone button if Application = Auto2000
		}else{
			btnContactMail.setVisibility(View.VISIBLE); // Visible button for any other application
		}
		btnContactMail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				contactMail(); // Contact customer service by e-mail
			}
		});

		btnShowNearby = (Button) findViewById(R.id.btnShowNearby);
		btnShowNearby.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks this activity's own launching intent before finishing with RESULT_OK and
				// no result data.
				getIntent().putExtra("return", "nearby");
				backToAreas(null); // go to parent activity
			}
		});

		// Populate multiple city and dealers
		leftList = (ListView) findViewById(R.id.lv_area);
		leftList.setClickable(true);
		leftList.setFocusable(true);
		leftList.setTextFilterEnabled(true);

		
		TextView LabelBranchesOf = (TextView) findViewById(R.id.LabelBranchesOf);
		// The label wording depends on the brand value, while the area name fills the format
		// argument.
		if (s_brand.equalsIgnoreCase("astraworld")) { //set label
			LabelBranchesOf.setText(getString(R.string.label_officeat, s_area));
		} else {
			LabelBranchesOf.setText(getString(R.string.label_branchof, s_area));
		}

		// Search EditText
		et_search_branch = (EditText) findViewById(R.id.et_search_area);
		et_search_branch.addTextChangedListener(filterTextWatcher);

		// On ITEM from Branches onItemClick
		leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String _area = "";
				// Adapter items may be Contact beans or plain strings, so the name is read
				// according to the type.
				Object _obj = leftList.getItemAtPosition(position);

				if (_obj instanceof Contact) {
					Contact c = (Contact) _obj;
					_area = c.getName();
				} else if (_obj instanceof String) {
					_area = _obj.toString();
				}

				// Skips the placeholder row and blank names, so only real branch names open the
				// detail screen.
				if (_area.toLowerCase().indexOf("no result") > -1 || _area.trim().length() < 1) {
					return;
				}
				showBranchInfo(_area, s_brand);
			}
		});

		// Must run after mapView, mc and leftList are bound, because it draws overlays, moves the
		// camera and later sets the list adapter.
		loadDataOnMap(); // pin point POI and pile Branch office

		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(150);
		set.addAnimation(animation);

		// Each list row fades in and slides down from one row-height above; the controller below
		// staggers row starts by half the animation length.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(250);
		set.addAnimation(animation);

		LayoutAnimationController controller = new LayoutAnimationController(set,
				0.5f);
		leftList.setLayoutAnimation(controller);

		ArrayList<PoiSubMaster> poiList = loadPoiFilter();
		poiTotalSize = poiList.size();
		// Runs before the checkboxes are built but needs only poiTotalSize and poiPageNum, so the
		// Prev/Next buttons are already correct for page 1.
		rebuildPoiLayout();

		TableLayout tl = null;
		vf_poi_filter = (ViewFlipper) findViewById(R.id.vf_poi_filter);

		for (int i = 0; i < poiList.size(); i++) {
			// Every poiMaxRow items start a new TableLayout page in the flipper. With 8 rows,
			// items 0–7 go on page 1 and item 8 opens page 2. Both branches then add one checkbox
			// row to the current table.
			if (i % poiMaxRow == 0) {
				tl = new TableLayout(this);
				TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				tl.setLayoutParams(tlp);
				vf_poi_filter.addView(tl);

				TableRow tr = new TableRow(this);
				cb = new CheckBox(this);
				allCb.add(cb);
				// The checkbox view id is the numeric sub-master id, so this expects the id column
				// to parse as an int; onApplyFilter reads the selection back from these ids.
				cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
				cb.setText(poiList.get(i).getSubMasterPoiName());
				tr.addView(cb, new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				tl.addView(tr);
			} else {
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

	@SuppressWarnings("unchecked")
	private void loadDataOnMap() {
		try {
			// Clears earlier overlays so that a redraw after onApplyFilter replaces markers
			// instead of stacking them.
			mapView.getOverlays().clear();

			// Picks the list icon for the brand; for a brand not handled here, icon_logo keeps its
			// earlier value, which may be null.
			if ("astraworld".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_awo);
			} else if ("bmw".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_bmw);
			} else if ("daihatsu".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_daihatsu);
			} else if ("isuzu".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_isuzu);
			} else if ("other".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_other);
			} else if ("peugeot".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_peugeot);
			} else if ("toyota".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_toyota);
			} else if ("ud trucks".equalsIgnoreCase(s_brand)) {
				icon_logo = getResources().getDrawable(R.drawable.icon_logo_udtrucks);
			}

			// Fallback marker for every branch whose name matches none of the substring rules
			// below; it is null if the image cannot be loaded.
			Drawable default_marker = LoadImageFromWebOrCache(s_markerLogo);
			map_marker = default_marker;

			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			String query = "select latitude, longitude, branchName, address, branchSiaga"
					+ " from t_contact"
					+ " where areaname = ?"
					+ " and upper(brand) = upper(?)";
			ArrayList<ArrayList<String>> arr_ll = new ArrayList<ArrayList<String>>();
			ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
			try {
				dbHelper.openDataBase();
				arr_res = dbHelper.selectRecordsArrayList(query, new String[] { s_area, s_brand });
			} catch (Exception e) {
				throw e;
			} finally {
				dbHelper.close();
			}

			// Turns the list text "[3, 5]" into "(3, 5)". An empty list then reads "()", and the
			// check below skips the POI query for it.
			s_poiFilter = s_poiFilter.replace('[', '(');
			s_poiFilter = s_poiFilter.replace(']', ')');
			ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();

			if (!"".equalsIgnoreCase(s_poiFilter) && !"()".equalsIgnoreCase(s_poiFilter)) {
				poiDataList = loadPoiData();
			}

			double avg_lat = 0, avg_lon = 0;
			int counter = 0;

			if (arr_res.size() > 0) {
				for (int i = 0; i < arr_res.size(); i++) {
					try {
						arr_ll = arr_res;
						ArrayList<String> s_arr = arr_ll.get(i);
						s_lat = s_arr.get(0);
						s_lon = s_arr.get(1);
						s_branchName = s_arr.get(2);
						s_address = s_arr.get(3);
						s_branchSiaga = s_arr.get(4);

						String[] stringArray = { s_lat, s_lon };
						double[] coordinate = new double[stringArray.length];

						for (int j = 0; j < stringArray.length; j++) {
							coordinate[j] = Double.parseDouble(stringArray[j]);
						}

						// GeoPoint takes microdegrees, so -6.2 becomes -6200000 after truncation
						// to int.
						p = new GeoPoint((int) (coordinate[0] * 1E6), (int) (coordinate[1] * 1E6));
						// Sums feed the mean centre. For example, latitudes -6.1 and -6.3 give a
						// counter of 2 and a centre latitude of -6.2.
						avg_lat += coordinate[0];
						avg_lon += coordinate[1];
						counter++;
						
						// Reset for each row so a special marker chosen for one branch does not
						// carry over to the next; the first matching substring wins.
						map_marker = default_marker;
						//Pick the marker icon by branch name
						if(s_branchName.toUpperCase().indexOf("TRAC") != -1) { 
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_trac);
						}else if(s_branchName.toUpperCase().indexOf("RENTAL") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_trac);
						}else if(s_branchName.toUpperCase().indexOf("TA FINANCE") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_taf);
						}else if(s_branchName.toUpperCase().indexOf("MOBIL88") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_mobil88);
						}else if(s_branchName.toUpperCase().indexOf("DAIHATSU U") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_mobil88);
						}else if(s_branchName.toUpperCase().indexOf("IBID") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_ibid);
						}else if(s_branchName.toUpperCase().indexOf("O-RENZ") != -1) {
							map_marker = getResources().getDrawable(R.drawable.map_marker_other_orenz);
						}

						List<Overlay> mapOverlays = mapView.getOverlays();
						MapOverlay itemizedoverlay = new MapOverlay(map_marker, getParent()); 
						// The snippet joins brand, branch name and address with "|" for the
						// overlay to show.
						OverlayItem overlayitem = new OverlayItem(p, "", s_brand + "|" + s_branchName + "|" + s_address);

						itemizedoverlay.addOverlay(overlayitem);
						mapOverlays.add(itemizedoverlay);

						// Branches whose fourth column reads "true" (any case) get a second
						// overlay on the same point with the extra marker drawn on top.
						if ("true".equalsIgnoreCase(s_branchSiaga)) {
							MapOverlay siaga_overlay = new MapOverlay(getResources().getDrawable(R.drawable.map_marker_siaga), getParent());
							siaga_overlay.addOverlay(overlayitem);
							mapOverlays.add(siaga_overlay);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// POIs are plotted inside the branch block and share the same sums, so they also
				// pull the mean centre.
				if (poiDataList.size() > 0) {
					for (int x = 0; x < poiDataList.size(); x++) {
						try {
						s_poiLat = poiDataList.get(x).getPoiLatitude();
						s_poiLon = poiDataList.get(x).getPoiLongitude();
						s_poiAddress = poiDataList.get(x).getPoiAddress();
						s_poiArea = poiDataList.get(x).getPoiArea();
						s_poiName = poiDataList.get(x).getPoiName();
						s_poiIcon = poiDataList.get(x).getPoiIcon();

						String[] stringArray = { s_poiLat, s_poiLon };
						double[] coordinate = new double[stringArray.length];
						for (int j = 0; j < stringArray.length; j++) {
							coordinate[j] = Double.parseDouble(stringArray[j]);
						}
						
						p = new GeoPoint((int) (coordinate[0] * 1E6), (int) (coordinate[1] * 1E6));
						avg_lat += coordinate[0];
						avg_lon += coordinate[1];
						counter++;

						// Each POI uses the image of its category, loaded through the cache; a
						// failed load gives a null marker.
						map_marker = LoadImageFromWebOrCache(s_poiIcon);

						List<Overlay> poi_mapOverlays = mapView.getOverlays();
						MapOverlayPoi poi_itemizedoverlay = new MapOverlayPoi(map_marker, getParent()); 
						OverlayItem poi_overlayitem = new OverlayItem(p, "", s_poiArea + "|" + s_poiName + "|" + s_poiAddress);
						poi_itemizedoverlay.addOverlay(poi_overlayitem);
						poi_mapOverlays.add(poi_itemizedoverlay);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			//Calculate avg positions.
			if (counter > 0) {
				avg_lat = avg_lat / counter;
				avg_lon = avg_lon / counter;
				avg_p = new GeoPoint((int) (avg_lat * 1E6), (int) (avg_lon * 1E6));
				mc.animateTo(avg_p);
			}
			mc.setZoom(i_zoom);

			// The branch list is loaded once per trigger; a reload during a running task reuses
			// that task.
			if (_listBranchTask == null) { //Load the branch list
				_listBranchTask = new ListBranchTask();
				_listBranchTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void showBranchInfo(String area, String brand) {
		Intent intent = new Intent(getApplicationContext(), BranchInfo.class); //call Branch Detail Activity
		intent.putExtra("branch", area); // branch name
		intent.putExtra("brand", brand); //brand of branch
		// Launched through the parent activity with request code BRANCH_INFO.
		getParent().startActivityForResult(intent, BRANCH_INFO);
	}
	
	private void contactMail() {
//		The e-mail message looks like this:

//		 Dear AstraWorld,
//
//		I need further information of products and services related to AstraWorld.
//		Your immediate reply is much appreciated.
//
//		Sent from <device model>
		
		String mail_content = "Dear AstraWorld, \n\nI need further information of products and services related to AstraWorld.\n\n" +
			"Your immediate reply is much appreciated.\n\n\n\nSent from " + Build.MODEL; 
		// ACTION_SEND wrapped in a chooser lets the user pick any app that handles the message;
		// the body ends with the device model.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {CONTACT_MAIL}); 
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Need Information About AstraWorld");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, mail_content);
		startActivity(Intent.createChooser(intent, "Send mail..."));
	}

	public TextWatcher filterTextWatcher = new TextWatcher() { // set text watcher

		// Reused between keystrokes; it is cleared at the start of each change and rebuilt from
		// branchList.
		List<Contact> arr_sort = new ArrayList<Contact>();
		int textlength = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			textlength = et_search_branch.getText().length();
			arr_sort.clear();

			if (branchList != null) {
				for (int i = 0; i < branchList.size(); i++) {
					// A name shorter than the query cannot match, so it is skipped before
					// splitting.
					if (textlength <= branchList.get(i).getName().length()) {
//						Showing search is filtered by each word/ phrases
						String delims = "[ ]+"; //Delimeter
						// Matching is by word prefix, case-insensitive. For example, "jak" matches
						// a name containing the word "Jakarta" even when it is not the first word.
						String[] tokens = branchList.get(i).getName().split(delims); //Split space
						
						for(int k = 0; k < tokens.length; k++) { //Match word per word
							if(textlength <= tokens[k].length()) {
								if (et_search_branch.getText().toString().equalsIgnoreCase((String) tokens[k].subSequence(0, textlength))) {
									arr_sort.add(branchList.get(i)); //Add array if match word(s)
									break;
								}
							}
						}
					}
				}
			}

			// The placeholder is added when nothing matches, but it only shows when the query is
			// non-empty, because an empty query shows the full list instead.
			if (arr_sort.size() < 1) {
				arr_sort.add(noResult);
			}
			if (textlength == 0) { //Empty search shows all branches
				final ContactAdapter _adapter = new ContactAdapter(MapBranch.this, R.layout.contact_row, branchList);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);
			} else { //Otherwise show the matches
				final ContactAdapter _adapter = new ContactAdapter(MapBranch.this, R.layout.contact_row, arr_sort);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Also bound to the back button, which is why it takes a View; it returns RESULT_OK with no
	 * data.
	 */
	public void backToAreas(View v) {
		setResult(Activity.RESULT_OK);
		finish(); 
	}

	private void toggleList() {
		RelativeLayout rl_menu_content = (RelativeLayout) findViewById(R.id.rl_menu_content);
		// isShown also needs every ancestor to be visible, so the check after setVisibility
		// decides which slide animation plays.
		rl_menu_content.setVisibility(rl_menu_content.isShown() ? View.INVISIBLE : View.VISIBLE);

		if (rl_menu_content.isShown()) { // slide in when shown, slide out when hidden
			rl_menu_content.clearAnimation();
			rl_menu_content.startAnimation(animShowSlideRight);
		} else {
			rl_menu_content.clearAnimation();
			rl_menu_content.startAnimation(animShowSlideLeft);
		}
	}

	private void togglePoiFilter() {
		RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_poi_filter);
		// Same toggle pattern as toggleList, applied to the POI filter panel with vertical slides.
		rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE: View.VISIBLE);

		if (rl_poi_filter.isShown()) {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(animShowSlideBottom);
		} else {
			rl_poi_filter.clearAnimation();
			rl_poi_filter.startAnimation(animShowSlideTop);
		}

		// Restores the saved selection onto the checkboxes by id. It only sets boxes to checked
		// and never unchecks them, then saves the same list back.
		_alPoiID = Utility.getPoiSelection(this);	
		for (int i = 0; i < allCb.size(); i++) {
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			for (int j = 0; j < _alPoiID.size(); j++) {
				if (_cb.getId() == (int) _alPoiID.get(j)) {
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == Activity.RESULT_OK && requestCode == BRANCH_INFO) {
			System.out.println("Branch Detail");
			if (data.getAction().equals("service.login")) {
				Intent i = new Intent();
				i.setAction("action.alltabs");
				i.putExtra("action", "service.login");
				sendBroadcast(i);
			}
		} else if (resultCode == Activity.RESULT_OK && requestCode == NATIONAL_MAP) {
			System.out.println("Map Area");
		}
	}
	
	private ArrayList<PoiSubMaster> loadPoiFilter() {
		ArrayList<PoiSubMaster> poiList = new ArrayList<PoiSubMaster>();

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		try {
			dbHelper.openDataBase();
			// Distinct sub-master rows in ascending id order give the checkbox order and the page
			// split in onCreate.
			String query = "select distinct subMasterPoiID, subMasterPoiName, subMasterPoiImage"
					+ " from t_poi_submaster"
					+ " order by subMasterPoiID ASC";

			Cursor cursor = dbHelper.selectRecordsCursor(query, null);
			if (cursor.moveToFirst()) {
				do {
					PoiSubMaster psm = new PoiSubMaster();
					psm.setSubMasterPoiID(cursor.getString(0));
					psm.setSubMasterPoiName(cursor.getString(1));
					psm.setSubMasterPoiImage(cursor.getString(2));
					poiList.add(psm);
				} while (cursor.moveToNext());
			}
			// The cursor is closed only on the success path; the finally block closes the database
			// either way.
			cursor.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}	
		return poiList;
	}


	public void onPrev(View v) {
		// The page counter and the flipper move together; rebuildPoiLayout hides the buttons at
		// the ends so the counter stays within 1..total pages.
		poiPageNum = poiPageNum - 1;
		vf_poi_filter.showPrevious();
		rebuildPoiLayout();
	}

	public void onNext(View v) {
		poiPageNum = poiPageNum + 1;
		vf_poi_filter.showNext();
		rebuildPoiLayout();
	}
	public void onSelectAll(View v) {
		// Looks each checkbox up by its POI id, so every box on every page is changed, not just
		// the visible page.
		for (int i = 0; i < allCb.size(); i++) {
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(true);
		}
	}
	public void onDeselectAll(View v) {
		for (int i = 0; i < allCb.size(); i++) {
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
			_cb.setChecked(false);
		}
	}
	public void onApplyFilter(View v) {
		// Rebuilds the selection from the checkboxes on all pages, stores it as list text such as
		// "[3, 5]", saves it, hides the panel and redraws the map.
		_alPoiID.clear();
		for (int i = 0; i < allCb.size(); i++) {
			CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());

			if (_cb.isChecked()) {
				_alPoiID.add(_cb.getId());
			}
		}	
		s_poiFilter = _alPoiID.toString();

		Utility.savePoiSelection(this, _alPoiID);
		togglePoiFilter();
		loadDataOnMap();
	}

	private void rebuildPoiLayout() {
		Button btnPrev = (Button) findViewById(R.id.btnPrev);
		Button btnNext = (Button) findViewById(R.id.btnNext);
		TextView labelRows = (TextView) findViewById(R.id.labelRows);

		btnPrev.setVisibility(View.VISIBLE);
		btnNext.setVisibility(View.VISIBLE);
		int poiTotalPage;
		// Rounded-up division gives the page count. For example, 16 filters at 8 rows give 2 pages.
		// Prev is hidden on page 1 and Next on the last page.
		poiTotalPage = (poiTotalSize + poiMaxRow - 1) / poiMaxRow;
		if (poiPageNum <= 1) {
			btnPrev.setVisibility(View.GONE);
		} 
		// With no filters, the page count is 0, so both buttons are hidden on page 1; with 9
		// filters at 8 rows there are 2 pages.
		if (poiPageNum >= poiTotalPage) {
			btnNext.setVisibility(View.GONE);
		}

		labelRows.setText("- " + poiPageNum + " -");
	}
	
	private ArrayList<PoiData> loadPoiData() {
		ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();

		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		try {
			dbHelper.openDataBase();

			// Builds the address from the non-empty parts, each followed by a space. POIs are
			// matched by city name and by sub-master id against the list from toPoiIdList.
			String query = "select p.[poiLatitude], p.[poiLongitude], p.[poiName], " +
					"case when length(p.[poiBuilding])<1 then '' else p.[poiBuilding]||' ' end||" +
					"case when length(p.[poiFloor])<1 then '' else p.[poiFloor]||' ' end||" +
					"case when length(p.[poiAddress])<1 then '' else p.[poiAddress]||' ' end||" +
					"case when length(p.[poiAddressNo])<1 then '' else p.[poiAddressNo]||' ' end||" +
					"case when length(p.[poiZipCode])<1 then '' else p.[poiZipCode]||' ' end as poiAddress, " +
					"c.[cityName], ps.[subMasterPoiImage] from t_poi p, t_city c, t_poi_submaster ps" +
					" where p.[indonesianCityId] = c.[cityID]" +
					" and p.[subMasterPoiID] = ps.[subMasterPoiID]" +
					" and c.[cityName] =  ?" +
					" and p.[subMasterPoiID] in " + toPoiIdList(s_poiFilter);
			// Only the city name is bound as a parameter; the id list is text built by
			// toPoiIdList.
			Cursor cursor = dbHelper.selectRecordsCursor(query, new String[] { s_area });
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
	 * Rebuilds the IN list from integers only. For example, "(3, x, 5)" gives "(3, 5)", and "" or
	 * "()" gives "()".
	 */
	private static String toPoiIdList(String filter) {
		StringBuilder sb = new StringBuilder("(");
		String inner = filter.replace("(", "").replace(")", "");
		for (String token : inner.split(",")) {
			String t = token.trim();
			if (t.length() == 0) {
				continue;
			}
			try {
				int id = Integer.parseInt(t);
				// A length above 1 means an id was already written after "(", so a separator goes
				// first.
				if (sb.length() > 1) {
					sb.append(", ");
				}
				sb.append(id);
			} catch (NumberFormatException e) {
				// ignore entries that are not POI ids
			}
		}
		return sb.append(")").toString();
	}

	/**
	 * Resolves the image source to a cached local file through Utility and decodes it; any failure
	 * gives null, which callers use as the marker as it is.
	 */
	private Drawable LoadImageFromWebOrCache(String url) {
		Drawable drawable = null;
		try {
			String _url = Utility.startAndGetCacheFileBinary(this, url);
			drawable = Drawable.createFromPath(_url);
		} catch (Exception e) {
			System.out.println("Exc=" + e);
		}
		return drawable;
	}

	/**
	 * Loads branch names and addresses off the UI thread, then swaps them into branchList and sets
	 * the list adapter on the UI thread.
	 */
	private class ListBranchTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Stays null when the query returns no rows or fails, and onPostExecute then keeps the
		 * previous branchList.
		 */
		private List<Contact> _loaded;

		@Override
		protected Void doInBackground(String... args) {

			DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
			try {
				dbHelper.openDataBase();
				String query = "select distinct branchName,address from t_contact where areaName = ?"
						+ " and upper(brand) = upper(?)"
						+ " order by branchName ASC";
				Cursor c = dbHelper.selectRecordsCursor(query, new String[] { s_area, s_brand });

				// A Contact is built per row by column name, in name order; rows with the same
				// name and address appear once because of distinct.
				if (c.moveToFirst() && c.getCount() > 0) {
					try {
						_loaded = new ArrayList<Contact>();

						do {
							_loaded.add(new Contact(c.getString(c.getColumnIndex("branchName")), c.getString(c.getColumnIndex("address"))));
						} while (c.moveToNext());
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						c.close();
					}
				} else {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				dbHelper.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared first so a later loadDataOnMap call can start a fresh load.
			_listBranchTask = null;
			if (_loaded != null) {
				branchList.clear();
				branchList.addAll(_loaded);
			}
			// When the list is empty, the placeholder row is shown without the brand icon;
			// otherwise every branch is shown with icon_logo.
			if (branchList.size() < 1) { //If No Area
				List<Contact> noList = new ArrayList<Contact>(); // For showing no result state
				noList.add(noResult); // For showing no result state
				final ContactAdapter _adapter = new ContactAdapter(MapBranch.this, R.layout.contact_row, noList);
				leftList.setAdapter(_adapter); 
			} else {
				final ContactAdapter _adapter = new ContactAdapter(MapBranch.this, R.layout.contact_row, branchList);
				_adapter.showIcon = true;
				_adapter.icon_logo = icon_logo;
				leftList.setAdapter(_adapter);

			}
		}
	}	
}
