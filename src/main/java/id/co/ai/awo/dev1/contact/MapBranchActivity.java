/*
 * Shows one area's branches for one brand on a map, with optional points of interest (POIs) from
 * the categories the user picks. onCreate reads the area, brand, POI filter and marker image from
 * the launching intent, centres the map on the last known location and wires the buttons and the
 * searchable side list. It then calls loadDataOnMap, which queries the local database, places
 * branch and POI markers and starts ListBranchTask to fill branchList for the list and its text
 * filter. A paged ViewFlipper holds one checkbox per POI category. onApplyFilter turns the ticked
 * boxes into s_poiFilter, saves them and reloads the map. poiMarkerArea, branchList and the page
 * counters are the state these steps share.
 */
package id.co.ai.awo.dev1.contact;

import android.app.Activity;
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
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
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
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.contact.bean.Contact;
import id.co.ai.awo.dev1.contact.bean.PoiData;
import id.co.ai.awo.dev1.contact.bean.PoiSubMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screens are started through getParent(), so the activity must be hosted inside a parent
 * activity, which receives those results.
 */
public class MapBranchActivity extends FragmentActivity {

    GoogleMap googleMap;
    /**
     * Holds only POI markers, each mapped to its city name. The info-window listener uses
     * membership here to tell a POI marker from a branch marker. It is cleared together with the
     * map on every reload, so no stale marker keys remain.
     */
    private final HashMap<Marker, String> poiMarkerArea = new HashMap<Marker, String>();
    /**
     * Scratch values of the POI row currently being turned into a marker in loadDataOnMap.
     */
    String s_poiArea, s_poiName, s_poiAddress, s_poiLat, s_poiLon, s_poiIcon;
    /**
     * Branch-row scratch values share this line with the intent extras. s_poiFilter has its square
     * brackets turned into parentheses before use, and s_markerLogo names the cached marker image.
     */
    String s_area, s_brand, s_lat = "-6.135801", s_lon = "106.887038", s_address, s_branchName, s_branchSiaga, s_poiFilter, s_markerLogo;
    /**
     * Fallback position, kept when there is no connection or no last known location.
     */
    double latitude = -6.135801;
    double longitude = 106.887038;
    /**
     * Static, so it is shared by every instance and overwritten each time onCreate runs.
     */
    public static LatLng currentLatLng;
    int i_zoom = 13;
    private static final String CONTACT_MAIL = "customerservice@exampleco.example";
    /**
     * Request codes. BRANCH_INFO is passed when starting BranchInfo, and both it and NATIONAL_MAP
     * are checked in onActivityResult.
     */
    int BRANCH_INFO = 1;
    int BRANCH_NEARBY = 2;
    int NATIONAL_MAP = 3;
    private Drawable map_marker, icon_logo;
    private ListView leftList;
    private List<Contact> branchList = new ArrayList<Contact>();
    private ListBranchTask _listBranchTask;
    private CheckBox cb;
    private EditText et_search_branch;
    /**
     * Placeholder row shown when nothing matches. The list click handler ignores any row whose
     * name contains "no result".
     */
    private Contact noResult = new Contact("No results", "");
    private Context ctx;
    private ViewFlipper vf_poi_filter;
    /**
     * poiPageNum is the 1-based flipper page on screen, poiMaxRow is the number of checkboxes per
     * page, and poiTotalSize is the number of POI categories.
     */
    private int poiPageNum = 1, poiMaxRow = 8, poiTotalSize = 0;

    private Animation animShowSlideRight, animShowSlideLeft, animShowSlideTop, animShowSlideBottom;
    /**
     * Every category checkbox in creation order. Each one's view id is its category id, which is
     * how later loops find it again.
     */
    List<CheckBox> allCb = new ArrayList<CheckBox>();
    /**
     * Selected category ids, loaded from and saved through Utility.
     */
    ArrayList<Integer> _alPoiID = new ArrayList<Integer>();

    private Button btnShowArea, btnShowNearby, btnContactMail, btnCallAWO;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        Bundle b = intent.getExtras();
        // The extras bundle is assumed present. s_brand must be non-null because equalsIgnoreCase
        // is called on it when the label is set below.
        s_area = b.getString("area");
        s_brand = b.getString("brand");
        s_poiFilter = b.getString("poiFilter");
        s_markerLogo = b.getString("marker");

        SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        googleMap = fm.getMap();
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only offers the settings dialog. Setup continues whether or not GPS gets enabled.
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        Criteria criteria = new Criteria();
        // With enabledOnly set to true, the best provider is chosen among enabled providers only.
        String provider = lm.getBestProvider(criteria, true);
        Location myLocation = lm.getLastKnownLocation(provider);

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // The last known fix is used only when Utility reports a connection. A missing fix throws
        // inside the try, so the fallback coordinates stay in place.
        if (Utility.checkConnection(getApplicationContext())) {

            // check connection to GPS or data provider
            try {
                latitude = myLocation.getLatitude();
                longitude = myLocation.getLongitude();


            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        currentLatLng = new LatLng(latitude,
                longitude);

        googleMap.setMyLocationEnabled(true);
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Move the camera to last position with a zoom level
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(currentLatLng));
        // The camera first jumps to the position, then animates to zoom level 15.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(15));

        // These four slide animations are loaded once and reused by toggleList and
        // togglePoiFilter.
        animShowSlideRight = AnimationUtils.loadAnimation(this, id.co.ai.awo.dev1.R.anim.popup_show_to_right);
        animShowSlideLeft = AnimationUtils.loadAnimation(this, id.co.ai.awo.dev1.R.anim.popup_show_to_left);
        animShowSlideTop = AnimationUtils.loadAnimation(this, id.co.ai.awo.dev1.R.anim.popup_show_to_top);
        animShowSlideBottom = AnimationUtils.loadAnimation(this, id.co.ai.awo.dev1.R.anim.popup_show_to_down);

        // Sembunyikan logo brand
        RelativeLayout rl_image_logo = (RelativeLayout) findViewById(R.id.rl_image_logo);
        rl_image_logo.setVisibility(View.GONE);

        TextView LabelAreas = (TextView) findViewById(R.id.LabelAreas);
        LabelAreas.setText(getString(R.string.label_branch));
        Button btnBackToAreas = (Button) findViewById(R.id.btnBackToAreas);
        btnBackToAreas.setVisibility(View.VISIBLE);
        btnShowArea = (Button) findViewById(R.id.btnShowArea);
        btnShowArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleList();

            }
        });
        ImageButton BtnRefresh = (ImageButton) findViewById(R.id.BtnRefresh);
        BtnRefresh.setVisibility(View.INVISIBLE);
        btnContactMail = (Button) findViewById(R.id.btnContactMail);
        // For one app variant reported by Constan.getApp(), the mail button is hidden. Every other
        // variant shows it.
        if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
        	btnContactMail.setVisibility(View.GONE);
		} else {
			btnContactMail.setVisibility(View.VISIBLE);
		}
        btnContactMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contactMail();

            }
        });

        btnShowNearby = (Button) findViewById(R.id.btnShowNearby);
        btnShowNearby.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extras are written onto this activity's own launching intent, not onto a
                // result intent. backToAreas then finishes with RESULT_OK.
                getIntent().putExtra("return", "nearby");
                getIntent().putExtra("marker", s_markerLogo);
                backToAreas(null);
            }
        });

        btnCallAWO = (Button) findViewById(R.id.btnCallAWO);
        if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
        	btnCallAWO.setVisibility(View.GONE);
		} else {
			btnCallAWO.setVisibility(View.VISIBLE);
		}
        btnCallAWO.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleCallAWO();

            }
        });

        leftList = (ListView) findViewById(R.id.lv_area);
        leftList.setClickable(true);
        leftList.setFocusable(true);
        leftList.setTextFilterEnabled(true);
        TextView LabelBranchesOf = (TextView) findViewById(R.id.LabelBranchesOf);
        // The label wording switches between office and branch depending on the brand. The area
        // name is substituted into the string resource.
        if (s_brand.equalsIgnoreCase("astraworld")) {
            LabelBranchesOf.setText(getString(R.string.label_officeat, s_area));
        } else {
            LabelBranchesOf.setText(getString(R.string.label_branchof, s_area));
        }
        et_search_branch = (EditText) findViewById(R.id.et_search_area);

        // Typing here rebuilds the list adapter from branchList on every change.
        et_search_branch.addTextChangedListener(filterTextWatcher);
        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String _area = "";
                // Rows may be Contact objects or plain strings, so both are reduced to a name
                // before the checks below.
                Object _obj = leftList.getItemAtPosition(position);
                if (_obj instanceof Contact) {
                    _area = ((Contact) _obj).getName();
                } else if (_obj instanceof String) {
                    _area = _obj.toString();
                }
                // Taps on the placeholder row or on blank names open nothing.
                if (_area.toLowerCase().indexOf("no result") > -1) {
                    // do nothing
                } else if (_area.trim().length() < 1) {
                    // do nothing
                } else {
                    showBranchInfo(_area, s_brand);
                }

            }

        });

        // Runs before the POI filter pages exist. The branch list is filled later by
        // ListBranchTask.
        loadDataOnMap();

        // In this row entry animation, each row fades in over 150 ms while sliding down from one
        // own-height above over 250 ms.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(150);
        set.addAnimation(animation);

        animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(250);
        set.addAnimation(animation);

        // A delay of 0.5 starts each row half an animation duration after the row before it.
        LayoutAnimationController controller = new LayoutAnimationController(
                set, 0.5f);
        leftList.setLayoutAnimation(controller);

        ArrayList<PoiSubMaster> poiList = loadPoiFilter();

        // Set before rebuildPoiLayout, which derives the page count from it.
        poiTotalSize = poiList.size();
        rebuildPoiLayout();

        TableLayout tl = null;
        vf_poi_filter = (ViewFlipper) findViewById(R.id.vf_poi_filter);
        for (int i = 0; i < poiList.size(); i++) {

            // A new page starts whenever i is a multiple of poiMaxRow. For example, 19 categories
            // with 8 per page open pages at i = 0, 8 and 16, holding 8, 8 and 3 checkboxes. That
            // matches the 3 pages rebuildPoiLayout computes.
            if (i % poiMaxRow == 0) {
                tl = new TableLayout(this);
                TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.WRAP_CONTENT,
                        TableLayout.LayoutParams.WRAP_CONTENT);
                tl.setLayoutParams(tlp);
                vf_poi_filter.addView(tl);
                TableRow tr = new TableRow(this);
                cb = new CheckBox(this);
                allCb.add(cb);
                // Category ids must be numeric. A non-numeric id makes parseInt throw out of
                // onCreate.
                cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
                cb.setText(poiList.get(i).getSubMasterPoiName());
                TableRow.LayoutParams llp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                tr.addView(cb, llp);

                tl.addView(tr);
            } else {
                // At i = 0 the branch above always runs first, so tl already refers to the current
                // page here.
                TableRow tr = new TableRow(this);
                cb = new CheckBox(this);
                allCb.add(cb);
                cb.setId(Integer.parseInt(poiList.get(i).getSubMasterPoiID()));
                cb.setText(poiList.get(i).getSubMasterPoiName());
                TableRow.LayoutParams llp = new TableRow.LayoutParams(
                        TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.WRAP_CONTENT);
                tr.addView(cb, llp);
                tl.addView(tr);
            }
        }

    }

    /**
     * Flips the call panel between visible and invisible. isShown then reports the new state,
     * which decides whether the show or the hide animation plays.
     */
    private void toggleCallAWO() {
        RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);
        rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE
                : View.VISIBLE);

        // Animasi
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

    // TextWatcher digunakan untuk menyimpan sementara kata yang diketikan pada
    // kolom edit text. Digunakan untuk search
    public TextWatcher filterTextWatcher = new TextWatcher() {

        int textlength = 0;
        // Reused across keystrokes. It is cleared at the start of each change and handed to a
        // fresh adapter at the end.
        List<Contact> arr_sort = new ArrayList<Contact>();

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        // Matches branches whose name has any space-separated word starting with the typed text,
        // ignoring case. For example, "har" matches "North Harbor" because the word "Harbor" cut
        // to 3 characters is "Har". The break adds each branch at most once.
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            textlength = et_search_branch.getText().length();
            arr_sort.clear();
            // pengecekan
            if (branchList != null) {
                for (int i = 0; i < branchList.size(); i++) {
                    // Names shorter than the query cannot contain a longer matching word, so they
                    // are skipped early.
                    if (textlength <= branchList.get(i).getName().length()) {
                        // Splits on runs of spaces, so repeated spaces produce no empty words.
                        String delims = "[ ]+";
                        String[] tokens = branchList.get(i).getName()
                                .split(delims);
                        for (int k = 0; k < tokens.length; k++) {
                            if (textlength <= tokens[k].length()) {
                                if (et_search_branch
                                        .getText()
                                        .toString()
                                        .equalsIgnoreCase(
                                                (String) tokens[k].subSequence(
                                                        0, textlength))) {
                                    arr_sort.add(branchList.get(i));
                                    break;
                                }

                            }
                        }
                    }
                }
            }
            // When nothing matches, the list shows the placeholder row instead of an empty list.
            if (arr_sort.size() < 1) {
                arr_sort.add(noResult);
            }
            // An empty query shows the full branchList with icons rather than the filtered list.
            if (textlength == 0) {
                ContactAdapter _adapter = new ContactAdapter(MapBranchActivity.this, R.layout.contact_row, branchList);
                _adapter.showIcon = true;
                _adapter.icon_logo = icon_logo;
                leftList.setAdapter(_adapter);
            } else {
                ContactAdapter _adapter = new ContactAdapter(MapBranchActivity.this, R.layout.contact_row, arr_sort);
                _adapter.showIcon = true;
                _adapter.icon_logo = icon_logo;
                leftList.setAdapter(_adapter);
            }

        }
    };

    /**
     * Builds a dialog that cannot be dismissed by touching outside it. Its positive button opens
     * the system location settings, and its negative button only closes it.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(
                        "GPS is disabled in your device. Would you like to enable it?")
                .setCancelable(false)
                .setPositiveButton("Go to Settings Page to Enable GPS",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // For example, St. Mary's becomes St. Mary''s. A null value stays null, which string
        // concatenation then writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    // Builds a numeric SQL list such as "(1, 2, 3)" from a POI id filter
    private static String toIdList(String filter) {
        // For example, "(3, abc, 12)" loses its parentheses and splits into "3", " abc" and " 12".
        // Only 3 and 12 parse, giving "(3, 12)". Input with no numeric tokens yields "()".
        StringBuilder sb = new StringBuilder("(");
        for (String token : filter.replace("(", "").replace(")", "").split(",")) {
            String t = token.trim();
            if (t.length() == 0) {
                continue;
            }
            try {
                long id = Long.parseLong(t);
                // The separator is added only once the builder holds more than the opening
                // parenthesis, so the first id has no leading comma.
                if (sb.length() > 1) {
                    sb.append(", ");
                }
                sb.append(id);
            } catch (NumberFormatException e) {
                // not an id, leave it out of the list
            }
        }
        return sb.append(")").toString();
    }

    /**
     * Rebuilds all markers for the current area, brand and s_poiFilter, then refreshes the side
     * list. It runs from onCreate and again after each filter change. Any exception is printed and
     * leaves whatever was placed so far.
     */
    private void loadDataOnMap() {
        try {
            googleMap.clear();
            poiMarkerArea.clear();
            // Picks the list-row logo by brand, ignoring case. An unlisted brand leaves icon_logo
            // as it was, which is null on the first call.
            if ("astraworld".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_awo);
            } else if ("bmw".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_bmw);
            } else if ("daihatsu".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_daihatsu);
            } else if ("isuzu".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_isuzu);
            } else if ("other".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_other);
            } else if ("peugeot".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_peugeot);
            } else if ("toyota".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_toyota);
            } else if ("ud trucks".equalsIgnoreCase(s_brand)) {
                icon_logo = this.getResources().getDrawable(R.drawable.icon_logo_udtrucks);
            }
            map_marker = LoadImageFromWebOrCache(s_markerLogo);
            String fileCache = Utility.startAndGetCacheFileBinary(this, s_markerLogo);
            // Every branch marker below is drawn with this bitmap, decoded from the same cached
            // file as map_marker.
            Bitmap markerBitmap = BitmapFactory.decodeFile(fileCache);
            DBHelper dbHelper = DBHelper
                    .getDBAdapterInstance(ctx);
            // Area name must match exactly, while brand is compared in upper case on both sides.
            // The column order fixes the indexes 0 to 4 read from each row below.
            String query = "select latitude, longitude, branchName, address, branchSiaga from t_contact where areaname = '"
                    + escapeSqlLiteral(s_area)
                    + "' and upper(brand) = upper('"
                    + escapeSqlLiteral(s_brand)
                    + "')";

            ArrayList<String> arr_ll = new ArrayList<String>();
            ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
            try {
                dbHelper.openDataBase();
                arr_res = dbHelper.selectRecordsArrayList(query, null);
            } catch (Exception e1) {
                // Rethrown to the outer catch. The finally block still closes the database first.
                throw e1;
            } finally {
                dbHelper.close();
            }

            // onApplyFilter stores a list string such as "[3, 12]", which becomes "(3, 12)" here.
            s_poiFilter = s_poiFilter.replace('[', '(');
            s_poiFilter = s_poiFilter.replace(']', ')');

            ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
            // No categories selected means no POI query is run at all.
            if ("".equalsIgnoreCase(s_poiFilter)
                    || "()".equalsIgnoreCase(s_poiFilter)) {
                // do nothing
            } else {
                poiDataList = loadPoiData();
            }
            // Running sums of latitude and longitude, plus the count of placed markers, covering
            // branches and POIs alike.
            double avg_lat = 0;
            double avg_lon = 0;
            int counter = 0;
            if (arr_res.size() > 0) {
                for (int i = 0; i < arr_res.size(); i++) {
                    try {

                        // Values are read by column position in the order of the select above.
                        arr_ll = arr_res.get(i);
                        s_lat = arr_ll.get(0);
                        s_lon = arr_ll.get(1);
                        s_branchName = arr_ll.get(2);
                        s_address = arr_ll.get(3);
                        s_branchSiaga = arr_ll.get(4);

                        // jadikan string ke double untuk lat lng
                        String[] coordinates = {s_lat, s_lon};

                        // A malformed coordinate throws into the per-row catch. That row is then
                        // skipped before counter is incremented, and the loop moves on.
                        double lat = Double.parseDouble(coordinates[0]);
                        double lon = Double.parseDouble(coordinates[1]);
                        avg_lat = avg_lat + lat;
                        avg_lon = avg_lon + lon;
                        counter++;
                        // Picks a drawable from keywords in the upper-cased branch name, and the
                        // first match wins. With no match, map_marker keeps its previous value.
                        if (s_branchName.toUpperCase().indexOf("TRAC") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_trac);
                        } else if (s_branchName.toUpperCase().indexOf("RENTAL") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_trac);
                        } else if (s_branchName.toUpperCase().indexOf(
                                "TA FINANCE") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_taf);
                        } else if (s_branchName.toUpperCase().indexOf(
                                "MOBIL88") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_mobil88);
                        } else if (s_branchName.toUpperCase().indexOf(
                                "DAIHATSU U") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_mobil88);
                        } else if (s_branchName.toUpperCase().indexOf("IBID") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_ibid);
                        } else if (s_branchName.toUpperCase().indexOf("O-RENZ") != -1) {
                            map_marker = getResources().getDrawable(
                                    R.drawable.map_marker_other_orenz);
                        } else {
                            // gunakan default marker
                        }
                        LatLng latLng = new LatLng(lat, lon);

                        // Buat marker pada map

                        googleMap.addMarker(new MarkerOptions()
                                .position(latLng)
                                .title(s_branchName)
                                .snippet(s_address)
                                .icon(BitmapDescriptorFactory
                                        .fromBitmap(markerBitmap)));
                        // The listener is set again for every row. Only the last assignment stays,
                        // so one listener serves all markers, including the POI markers added
                        // afterwards.
                        googleMap
                                .setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

                                    @Override
                                    public void onInfoWindowClick(Marker marker) {
                                        // POI markers open PoiInfo with their title and city. The
                                        // parent receives the result under ContactsGroup.POI_INFO.
                                        if (poiMarkerArea.containsKey(marker)) {
                                            Intent poiIntent = new Intent(getApplicationContext(), PoiInfo.class);
                                            poiIntent.putExtra("poiName", marker.getTitle());
                                            poiIntent.putExtra("poiArea", poiMarkerArea.get(marker));
                                            getParent().startActivityForResult(poiIntent, ContactsGroup.POI_INFO);
                                            return;
                                        }

                                        // Any marker not in poiMarkerArea is treated as a branch,
                                        // and its title is used as the branch name.
                                        Intent intent = new Intent(
                                                getApplicationContext(),
                                                BranchInfo.class);
                                        intent.putExtra("branch",
                                                marker.getTitle());
                                        intent.putExtra("brand", s_brand);
                                        getParent().startActivityForResult(
                                                intent, BRANCH_INFO);

                                    }
                                });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                if (arr_res.size() > 0) {

                    // The camera framing uses only the first and the last returned rows, not every
                    // row.
                    ArrayList<String> poiList = arr_res.get(arr_res.size() - 1);

                    String lt, ln;

                    ArrayList<String> poiCurrent = arr_res.get(0);
                    String currLt = poiCurrent.get(0);
                    String currLn = poiCurrent.get(1);
                    double currLat = Double.parseDouble(currLt);
                    double currlon = Double.parseDouble(currLn);
                    LatLng currlatLng = new LatLng(currLat, currlon);
                    // A single branch gets a plain centre move at the current zoom, since bounds
                    // around one point would have no extent.
                    if (arr_res.size() == 1) {
                        googleMap.moveCamera(CameraUpdateFactory
                                .newLatLng(currlatLng));
                    } else {
                        lt = poiList.get(0);
                        ln = poiList.get(1);

                        double lat = Double.parseDouble(lt);
                        double lon = Double.parseDouble(ln);
                        LatLng latLng = new LatLng(lat, lon);
                        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                        boundsBuilder.include(currlatLng);
                        boundsBuilder.include(latLng);
                        LatLngBounds bounds = boundsBuilder.build();
                        // Fits the two points into a 200 by 300 pixel box with 10 pixels of
                        // padding.
                        googleMap.moveCamera(CameraUpdateFactory
                                .newLatLngBounds(bounds, 200, 300, 10));
                    }

                }
                // POI markers are placed only when the area returned at least one branch row,
                // because this block sits inside that check.
                if (poiDataList.size() > 0) {
                    for (int x = 0; x < poiDataList.size(); x++) {
                        try {
                        s_poiLat = poiDataList.get(x).getPoiLatitude();
                        s_poiLon = poiDataList.get(x).getPoiLongitude();
                        s_poiAddress = poiDataList.get(x).getPoiAddress();
                        s_poiArea = poiDataList.get(x).getPoiArea();
                        s_poiName = poiDataList.get(x).getPoiName();
                        s_poiIcon = poiDataList.get(x).getPoiIcon();

                        // jadikan string ke double untuk lat lng
                        String[] coordinates = {s_poiLat, s_poiLon};

                        double lat = Double.parseDouble(coordinates[0]);
                        double lon = Double.parseDouble(coordinates[1]);
                        avg_lat = avg_lat + lat;
                        avg_lon = avg_lon + lon;
                        counter++;
                        // Uses the default marker icon, unlike branch markers.
                        Marker poiMarker = googleMap.addMarker(new MarkerOptions()
                                .position(new LatLng(lat, lon))
                                .title(s_poiName)
                                .snippet(s_poiAddress));
                        // Recording the area here is what routes this marker's info-window tap to
                        // PoiInfo.
                        poiMarkerArea.put(poiMarker, s_poiArea);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            // Mean of all placed markers. For example, latitudes -6.1 and -6.3 give -6.2. With no
            // markers, counter is zero and double division yields NaN rather than throwing.
            double centerLat = avg_lat / counter;
            double centerLong = avg_lon / counter;

            // Starts a load only when none is pending. onPostExecute resets the field so a later
            // reload can start another.
            if (_listBranchTask == null) {
                _listBranchTask = new ListBranchTask();
                _listBranchTask.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    /**
     * Opens BranchInfo for a branch name and brand. Like the marker path, it routes the result
     * through the parent activity under BRANCH_INFO.
     */
    public void showBranchInfo(String area, String brand) {

        Intent intent = new Intent(getApplicationContext(), BranchInfo.class);
        intent.putExtra("branch", area);
        intent.putExtra("brand", brand);

        getParent().startActivityForResult(intent, BRANCH_INFO);

    }

    /**
     * Loads the distinct branch names and addresses off the UI thread. It then swaps them into
     * branchList on the UI thread, so the text filter only ever sees a complete list.
     */
    private class ListBranchTask extends AsyncTask<String, Integer, Void> {

        /**
         * Stays null when the query returns nothing or fails. onPostExecute then keeps the
         * previous branchList contents.
         */
        private List<Contact> loaded;

        @Override
        protected Void doInBackground(String... args) {
            DBHelper dbHelper = DBHelper.getDBAdapterInstance(ctx);
            try {
                dbHelper.openDataBase();
                // Distinct name and address pairs, sorted by name, filtered the same way as the
                // map query.
                String query = "select distinct "
                        + "branchName,address "
                        + "from t_contact "
                        + "where areaName = '"
                        + escapeSqlLiteral(s_area)
                        + "' and upper(brand) = upper('" + escapeSqlLiteral(s_brand) + "') "
                        + "order by branchName ASC";
                Cursor c = dbHelper.selectRecordsCursor(query, null);

                // An empty result makes moveToFirst return false, so the cursor is only closed.
                if (c.moveToFirst()) {
                    try {
                        if (c.getCount() > 0) {
                            List<Contact> rows = new ArrayList<Contact>();
                            do {
                                rows
                                        .add(new Contact(
                                                c.getString(c
                                                        .getColumnIndex("branchName")),
                                                c.getString(c
                                                        .getColumnIndex("address"))));
                            } while (c.moveToNext());
                            // Assigned only after every row has been read. An exception midway
                            // leaves loaded null.
                            loaded = rows;

                        }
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

                return null;
            } finally {
                dbHelper.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Cleared first so loadDataOnMap can start a new task from now on.
            _listBranchTask = null;
            if (loaded != null) {
                branchList.clear();
                branchList.addAll(loaded);
            }
            // The placeholder adapter is built without the brand icon.
            if (branchList.size() < 1) {
                List<Contact> noList = new ArrayList<Contact>();
                noList.add(noResult);
                ContactAdapter _adapter = new ContactAdapter(MapBranchActivity.this, R.layout.contact_row, noList);
                leftList.setAdapter(_adapter);
            } else {
                ContactAdapter _adapter = new ContactAdapter(MapBranchActivity.this, R.layout.contact_row, branchList);
                _adapter.showIcon = true;
                _adapter.icon_logo = icon_logo;
                leftList.setAdapter(_adapter);
            }
        }

    }

    /**
     * Opens a mail chooser with a fixed recipient, subject and body. The body ends with the device
     * model from Build.MODEL.
     */
    private void contactMail() {
        String mail_content = "Dear ExampleCo, \n\nI need further information of products and services related to ExampleCo.\n\nYour immediate reply is much appreciated.\n\n\n\nSent from " + Build.MODEL;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("plain/text");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{CONTACT_MAIL});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Need Information About ExampleCo");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, mail_content);
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Takes a View so it can serve as a layout click handler, but the view is not used, and the
     * code here passes null. It finishes with RESULT_OK and no data intent.
     */
    public void backToAreas(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Flips the side list panel, sliding right when it appears and left when it hides.
     */
    private void toggleList() {
        RelativeLayout rl_menu_content = (RelativeLayout) findViewById(R.id.rl_menu_content);
        rl_menu_content.setVisibility(rl_menu_content.isShown() ? View.INVISIBLE
                : View.VISIBLE);
        if (rl_menu_content.isShown()) {
            rl_menu_content.clearAnimation();
            rl_menu_content.startAnimation(animShowSlideRight);
        } else {
            rl_menu_content.clearAnimation();
            rl_menu_content.startAnimation(animShowSlideLeft);
        }

    }

    /**
     * Flips the filter panel, then ticks every checkbox whose id is in the saved selection and
     * saves that selection back. It only ticks boxes and never unticks them. When called from
     * onApplyFilter, it re-ticks the ids that were just saved.
     */
    private void togglePoiFilter() {
        RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_poi_filter);
        rl_poi_filter.setVisibility(rl_poi_filter.isShown() ? View.INVISIBLE
                : View.VISIBLE);
        if (rl_poi_filter.isShown()) {
            rl_poi_filter.clearAnimation();
            rl_poi_filter.startAnimation(animShowSlideBottom);
        } else {
            rl_poi_filter.clearAnimation();
            rl_poi_filter.startAnimation(animShowSlideTop);
        }

        _alPoiID = Utility.getPoiSelection(this);
        for (int i = 0; i < allCb.size(); i++) {
            // Each checkbox is looked up through the view tree by its category id.
            CheckBox _cb = (CheckBox) findViewById(allCb.get(i).getId());
            for (int j = 0; j < _alPoiID.size(); j++) {
                if (_cb.getId() == _alPoiID.get(j)) {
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

    /**
     * A BRANCH_INFO result whose data action is "service.login" is rebroadcast as "action.alltabs"
     * with action "service.update". For that result code, data and its action must be non-null,
     * because equals is called on the action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == BRANCH_INFO) {
            System.out.println("Branch Detail");
            if (data.getAction().equals("service.login")) {
                Intent i = new Intent();
                i.setAction("action.alltabs");
                i.putExtra("action", "service.update");
                sendBroadcast(i);
            }

        } else if (resultCode == Activity.RESULT_OK
                && requestCode == NATIONAL_MAP) {
            System.out.println("Map Area");
        }
    }

    /**
     * Reads every POI category in ascending id order, by column index. On error, the stack trace
     * is printed and the rows read so far are returned, or an empty list.
     */
    private ArrayList<PoiSubMaster> loadPoiFilter() {
        ArrayList<PoiSubMaster> poiList = new ArrayList<PoiSubMaster>();
        DBHelper dbHelper = DBHelper
                .getDBAdapterInstance(getApplicationContext());
        try {
            dbHelper.openDataBase();

            String query = "select distinct subMasterPoiID, subMasterPoiName, subMasterPoiImage from t_poi_submaster order by subMasterPoiID" +
                    " ASC";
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
            cursor.close();
        } catch (Exception e) {

            e.printStackTrace();

        } finally {
            dbHelper.close();
        }

        return poiList;
    }

    /**
     * Keeps poiPageNum in step with the flipper. rebuildPoiLayout hides Prev on the first page and
     * Next on the last, which keeps the counter within 1 to the page count.
     */
    public void onPrev(View v) {
        poiPageNum--;
        vf_poi_filter.showPrevious();
        rebuildPoiLayout();
    }

    public void onNext(View v) {
        poiPageNum++;
        vf_poi_filter.showNext();
        rebuildPoiLayout();
    }

    /**
     * Only changes the checkboxes on screen. Nothing is saved or reloaded until onApplyFilter
     * runs.
     */
    public void onSelectAll(View v) {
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

    /**
     * Collects the ticked ids in allCb order, so s_poiFilter becomes a list string such as "[3,
     * 12]". An empty selection gives "[]", which loadDataOnMap turns into "()" and treats as no
     * POIs.
     */
    public void onApplyFilter(View v) {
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

    /**
     * Shows Prev and Next, then hides each at its end of the range. For example, 19 categories at
     * 8 per page give (19 + 7) / 8 = 3 pages: page 1 hides Prev and page 3 hides Next. With no
     * categories there are 0 pages, so page 1 hides both.
     */
    private void rebuildPoiLayout() {
        Button btnPrev = (Button) findViewById(R.id.btnPrev);
        Button btnNext = (Button) findViewById(R.id.btnNext);
        TextView labelRows = (TextView) findViewById(R.id.labelRows);

        btnPrev.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        // a partly filled last page still counts as a page
        int poiTotalPage = (poiTotalSize + poiMaxRow - 1) / poiMaxRow;

        if (poiPageNum <= 1) {
            btnPrev.setVisibility(View.GONE);
        }
        if (poiPageNum >= poiTotalPage) {
            btnNext.setVisibility(View.GONE);
        }

        labelRows.setText("- " + poiPageNum + " -");
    }

    /**
     * Joins POIs to their city and category, keeping rows whose city name equals s_area and whose
     * category id is in the parsed filter. Column 4, the city name, becomes the POI area, and the
     * info-window tap passes it on as "poiArea".
     */
    private ArrayList<PoiData> loadPoiData() {
        ArrayList<PoiData> poiDataList = new ArrayList<PoiData>();
        DBHelper dbHelper = DBHelper
                .getDBAdapterInstance(getApplicationContext());
        try {
            dbHelper.openDataBase();

            // The address joins each non-empty part followed by a space. For example, building
            // "Tower A", empty floor, street "Main St", number "5" and empty zip give "Tower A
            // Main St 5 ".
            String query = "select p.[poiLatitude], p.[poiLongitude], "
                    + "p.[poiName], case when length(p.[poiBuilding])<1 then '' else p.[poiBuilding]||' ' end|| "
                    + "case when length(p.[poiFloor])<1 then '' else p.[poiFloor]||' ' end|| "
                    + "case when length(p.[poiAddress])<1 then '' else p.[poiAddress]||' ' end|| "
                    + "case when length(p.[poiAddressNo])<1 then '' else p.[poiAddressNo]||' ' end|| "
                    + "case when length(p.[poiZipCode])<1 then '' else p.[poiZipCode]||' ' end as poiAddress, "
                    + "c.[cityName], ps.[subMasterPoiImage] "
                    + "from t_poi p, t_city c, t_poi_submaster ps "
                    + "where p.[indonesianCityId] = c.[cityID] and p.[subMasterPoiID] = ps.[subMasterPoiID] "
                    + "and c.[cityName] =  '" + escapeSqlLiteral(s_area) + "' and p.[subMasterPoiID] in " + toIdList(s_poiFilter);
            Cursor cursor = dbHelper.selectRecordsCursor(query, null);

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
     * Asks Utility for the cached file of the given image and builds a drawable from that path.
     * Any exception is printed and yields null.
     */
    private Drawable LoadImageFromWebOrCache(String url) {
        Drawable d = null;
        try {
            String fileCache = Utility.startAndGetCacheFileBinary(this, url);
            d = Drawable.createFromPath(fileCache);
        } catch (Exception e) {
            System.out.println("Exc=" + e);
            d = null;
        }
        return d;
    }

    /**
     * Passes the phone number from the string resources to Utility.callPhone.
     */
    public void onCallAWO(View v) {
        Utility.callPhone(v.getContext(), getResources().getString(R.string.phone_callus));
    }

    /**
     * Starts the hide animation, then sets the panel to GONE straight away. The next toggleCallAWO
     * sees it as not shown and makes it visible again.
     */
    public void onCloseCall(View v) {
        RelativeLayout rl_poi_filter = (RelativeLayout) findViewById(R.id.rl_call_awo);
        Animation hidePOI = AnimationUtils.loadAnimation(this, R.anim.poi_hide);
        rl_poi_filter.startAnimation(hidePOI);
        rl_poi_filter.setVisibility(View.GONE);
    }
}
