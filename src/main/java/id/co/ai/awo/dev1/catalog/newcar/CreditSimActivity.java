/*
 * Shows the brands stored in the local t_brand table as a sliding cover gallery with a matching
 * row of page dots, and downloads the brand list from a web service when no shown brand is stored.
 * onCreate wires the views and calls prepareBrands, which reads and filters the table through
 * getBrandList; when that list is empty, getBrandList starts a TaskDownloadBrandAWO, whose
 * background step inserts the fetched rows and whose onPostExecute re-reads the table and builds
 * the gallery the same way. The task field doubles as a busy flag: while it is non-null, no second
 * download starts and the refresh item is disabled. Selecting a gallery item updates the static
 * selectedBrand and the dots, and clicking the centered item pushes a VehiclesActivity intent onto
 * the parent group.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.creditsim.adapter.CoverBrandAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditSimActivity extends AWOBasicActivity {
    public static final int PAGE_SPLASH = 0;
    public static final int PAGE_SELECTBRANDLIST = 1;
    /**
     * Static, so the last brand selected or clicked outlives this instance and can be read by
     * other classes; reload sets it back to null.
     */
    public static T_Brand selectedBrand = null;
    /**
     * Static flag that stays true until a download has finished and built the gallery in
     * onPostExecute; while it is true, onResume leaves the gallery where it is.
     */
    public static boolean firstTime = true;
    /**
     * Static and replaced on each prepareBrands call; onResume and onPostExecute read it, so
     * prepareBrands must have run before either of them.
     */
    public static CoverBrandAdapter coverBrandAdapter = null;
    public Typeface fontHeader;
    public ViewFlipper layout_tab_one;
    public ViewFlipper layout_dots_brands;
    private CoverBrandGallery coverBrandGallery;
    private TextSwitcher labelBrandTitle;
    /**
     * The running download, or null when none runs; getBrandList and isDownloadComplete test it
     * for null so that only one download runs at a time.
     */
    private TaskDownloadBrandAWO _taskDownloadBrandAWO = null;
    public int lastPage = PAGE_SPLASH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalog_creditsim);


        // The font must be loaded before setFactory below, because the switcher builds its views
        // with makeView as soon as the factory is set, and makeView uses fontHeader.
        fontHeader = Typeface.createFromAsset(getAssets(), "fonts/sneakers.ttf");

        this.layout_tab_one = (ViewFlipper) findViewById(R.id.layout_tab_one);
        this.layout_dots_brands = (ViewFlipper) findViewById(R.id.layout_dots_brands);

        TextView tv_brand0 = (TextView) findViewById(R.id.tv_header);
        tv_brand0.setTypeface(null, Typeface.BOLD);

        labelBrandTitle = (TextSwitcher) findViewById(R.id.TextBrandTitle);
        labelBrandTitle.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView t = new TextView(getBaseContext());
                t.setTextSize(24);
                t.setTextColor(getResources().getColor(android.R.color.black));
                t.setTypeface(fontHeader, Typeface.BOLD);
                t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                t.setShadowLayer(1f, -0.5f, -0.5f, getResources().getColor(android.R.color.white));
                return t;
            }
        });
        labelBrandTitle.clearAnimation();
        labelBrandTitle.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        labelBrandTitle.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));

        // The gallery must be found before prepareBrands, which clears it and sets its layout and
        // adapter.
        coverBrandGallery = (CoverBrandGallery) findViewById(R.id.BrandGallery01);

        prepareBrands();

    }

    /**
     * Builds a new adapter from the filtered rows and, when at least one brand remains, fills the
     * gallery and the dots and shows the brand page. With an empty list, the gallery is only
     * cleared and the page stays as it was, while the download that getBrandList may have started
     * builds it later.
     */
    private void prepareBrands() {

        coverBrandAdapter = new CoverBrandAdapter(this);
        coverBrandAdapter.list = getBrandList();

        coverBrandGallery.removeAllViewsInLayout();

        if (coverBrandAdapter.list.size() >= 1) {
            // The same initiate, reflected images, layout and dots sequence runs in onPostExecute;
            // a failure while making reflected images is only logged, and the gallery is still
            // built.
            coverBrandAdapter.initiate();

            try {
                coverBrandAdapter.createReflectedImages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setLayoutBrands();

            // One dot row per brand, so five brands give five rows of five dots each.
            buildDots_Brands(coverBrandAdapter.list.size());

            layout_tab_one.setDisplayedChild(PAGE_SELECTBRANDLIST);
            lastPage = PAGE_SELECTBRANDLIST;

        }

    }


    /**
     * Returns the stored brands minus those whose name matches an entry of forbid, ignoring case.
     * When nothing is left and no download runs, it also starts a download; the list it returns is
     * still empty then, and the task refills the adapter later.
     */
    private ArrayList<T_Brand> getBrandList() {
        ArrayList<T_Brand> _buf = getBrandListAWOFromDB();
        ArrayList<T_Brand> result = new ArrayList<T_Brand>();

        // Brand names that are not shown in the gallery
        String[] forbid = {"astra world", "astraworld", "other", "others"};

        for (int i = 0; i < _buf.size(); i++) {
            boolean ada = false;
            for (int j = 0; j < forbid.length; j++) {
                // equalsIgnoreCase returns false for a null name, so a row without a brand name is
                // kept.
                if (forbid[j].equalsIgnoreCase(_buf.get(i).brandName)) {
                    ada = true;
                    break;
                }
            }

            if (!ada) {
                result.add(_buf.get(i));
            }
        }


        // Nothing cached locally: fetch the brands from the server
        if (result.size() < 1 && _taskDownloadBrandAWO == null) {
            _taskDownloadBrandAWO = new TaskDownloadBrandAWO();
            _taskDownloadBrandAWO.execute();
        }

        return result;
    }


    /**
     * Reads every row of t_brand, sorted by name, into T_Brand objects. Any exception is swallowed
     * and the rows read so far are returned, so a failed open or query gives an empty list; the
     * cursor and helper are closed in finally either way.
     */
    private ArrayList<T_Brand> getBrandListAWOFromDB() {
        ArrayList<T_Brand> t_brand = new ArrayList<T_Brand>();
        DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
        Cursor c = null;
        try {
            dbHelper.openDataBase();
            String sql = "select * from t_brand order by brandName";
            c = dbHelper.selectRecordsCursor(sql, null);
            if (c.getCount() > 0)
                if (c.moveToFirst())
                    do {
                        t_brand.add(new T_Brand(c));
                    } while (c.moveToNext());


        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
            try {
                dbHelper.close();
            } catch (Exception e) {
            }
        }
        return t_brand;

    }

    /**
     * Posts an empty JSON object to GetBrandListAWO under CallJSON's base URL. On any exception it
     * logs and returns null, and doInBackground's length call on that null then throws into its
     * outer catch, giving a result of 0.
     */
    private JSONArray getBrandListAWOFromWS() {
        JSONArray response = null;
        try {
            JSONObject _request = new JSONObject();
            CallJSON js = CallJSON.getInstance();
            response = js.getResponseAsArrayAfter_d(js.URL + "/GetBrandListAWO", _request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    private void setCoverBrandTitle(String title) {
        labelBrandTitle.setText(title.toUpperCase());
    }

    /**
     * On screens of at least normal size whose width is 1024 or more, or exactly 600, 640 or 800,
     * the gallery gets a fixed height of 360 and a top margin of 15 below the dots; at any other
     * width (720, say) it keeps its XML layout. It then attaches the adapter and listeners and
     * picks the starting item.
     */
    private void setLayoutBrands() {

        // Device size
        int screenType = getScreenType();
        int screenWidth = getScreenWidth();

        if (screenType >= Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            if ((screenWidth >= 1024) || (screenWidth == 600) || (screenWidth == 640)
                    || (screenWidth == 800)) {
                RelativeLayout.LayoutParams cg = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, 360);

                cg.setMargins(0, 15, 0, 0);
                cg.addRule(RelativeLayout.BELOW, this.layout_dots_brands.getId());
                coverBrandGallery.setLayoutParams(cg);
            }

        }

        coverBrandGallery.setAdapter(coverBrandAdapter);

        // The negative spacing makes neighbouring covers overlap by 30.
        coverBrandGallery.setSpacing(-30);
        coverBrandGallery.setAnimationDuration(1000);
        coverBrandGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // Gallery positions differ from list indexes: getPosition maps the clicked
                // position to the list index used with adapter.list.
                CoverBrandAdapter adapter = ((CoverBrandAdapter) arg0.getAdapter());
                // Only open the brand that is already centered in the gallery
                if (coverBrandGallery.getSelectedItemPosition() == arg2) {

                    int brandPosition = adapter.getPosition(arg2);
                    selectedBrand = adapter.list.get(brandPosition);

                    // The brand's fields travel as extras, and the intent goes to the parent
                    // group's push under "VEHICLES_CODE" rather than being started directly.
                    Intent intent = new Intent();
                    intent.putExtra("brandId", selectedBrand.brandId);
                    intent.putExtra("brandName", selectedBrand.brandName);
                    intent.putExtra("imageUrl", selectedBrand.imageUrl);
                    intent.putExtra("isServiceAvailable", selectedBrand.isServiceAvailable);
                    intent.putExtra("isShowInCatalogue", selectedBrand.isShowInCatalogue);

                    if (getParent() == null)
                        intent.setClass(getApplicationContext(), VehiclesActivity.class);
                    else
                        intent.setClass(getParent(), VehiclesActivity.class);
                    ((CatalogueGroup) getParent()).push("VEHICLES_CODE", intent);

                }

            }

        });
        // With callbacks during a fling, onItemSelected fires as each item passes the center, so
        // the dots and selectedBrand follow the gallery while it moves.
        coverBrandGallery.setCallbackDuringFling(true);
        coverBrandGallery
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {

                        CoverBrandAdapter adapter = ((CoverBrandAdapter) arg0.getAdapter());
                        int brandPosition = adapter.getPosition(arg2);
                        // buildDots_Brands adds one dots row per brand in list order, so the list
                        // index picks the row that highlights this brand.
                        layout_dots_brands.setDisplayedChild(brandPosition);

                        selectedBrand = adapter.list.get(brandPosition);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }

                });

        // The index looked up for a fixed brand name is added to the start offset below, which
        // picks the position the gallery opens on.
        int xSelected = coverBrandAdapter.seekBrandName("Toyota");

        // Start far into the circular adapter so the gallery can scroll both ways
        coverBrandGallery.setSelection(1073741825 + xSelected);

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    /**
     * Once a download has built the gallery, each resume jumps with animation to a random item.
     * nextInt's bound is one more than what getPosition returns for the last list index, so
     * xSelected runs from 0 to that value inclusive.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!firstTime) {
            int xSelected = Utility.random.nextInt(coverBrandAdapter
                    .getPosition(coverBrandAdapter.list.size() - 1) + 1);
            coverBrandGallery
                    .setSelection(1073741825 + xSelected, true);
        }
    }

    /**
     * An exception while dispatching is logged, and the event is reported as not handled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return super.onTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (firstTime) {
        }
    }

    /**
     * Sets the slide animations for the direction before switching, because the flipper uses
     * whatever animations are set when the child changes, and it records the page in lastPage.
     */
    public void movePage(int index, boolean moveFromRightToLeft) {
        layout_tab_one.clearAnimation();
        if (moveFromRightToLeft) {
            layout_tab_one.setInAnimation(GUI.inFromRightAnimation());
            layout_tab_one.setOutAnimation(GUI.outToLeftAnimation());
        } else {
            layout_tab_one.setInAnimation(GUI.inFromLeftAnimation());
            layout_tab_one.setOutAnimation(GUI.outToRightAnimation());
        }
        layout_tab_one.setDisplayedChild(index);
        lastPage = index;
    }

    // One row of dots per brand, with the dot of that brand drawn larger
    private void buildDots_Brands(int maxDot) {
        // Rows from an earlier build are removed first, so reload and the download do not stack
        // extra rows.
        layout_dots_brands.removeAllViews();
        for (int i = 0; i < maxDot; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    14);
            params.gravity = Gravity.CENTER;
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(params);

            for (int j = 0; j < maxDot; j++) {
                ImageView dot = new ImageView(this);
                dot.setScaleType(ImageView.ScaleType.FIT_XY);
                dot.setImageResource(R.drawable.dot_dark_1);
                LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(9, 9);
                pDot.setMargins(10, 0, 10, 0);
                pDot.gravity = Gravity.CENTER;

                // In each row, the dot at the row's own index is drawn at 14 by 14 instead of 9 by
                // 9, filling the row's height of 14; with three brands, row 0 enlarges its first
                // dot, row 1 its second, and so on.
                if (j == i) {
                    pDot.width = 14;
                    pDot.height = 14;

                }

                dot.setLayoutParams(pDot);
                ll.addView(dot);
            }
            layout_dots_brands.addView(ll);

        }
    }


    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return super.onMenuItemSelected(featureId, item);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (menu != null) {
            // The refresh item is enabled only while no download task exists.
            menu.findItem(R.id.item_refresh).setEnabled(isDownloadComplete());
        }
        return true;
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.catalog_dtl_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.item_refresh) {
            // Every item counts as handled, since the method returns true for any item, refresh or
            // not.
            reload();
        }

        return true;
    }


    /**
     * Does nothing while a download runs; otherwise it clears the selection and rebuilds from the
     * table, which starts a new download if no shown brand is stored.
     */
    private void reload() {
        if (isDownloadComplete()) {


            selectedBrand = null;
            clearAllCache();
            prepareBrands();
        }
    }

    private void clearAllCache() {

    }

    private boolean isDownloadComplete() {
        return _taskDownloadBrandAWO == null;
    }

    /**
     * Downloads the brand list on a background thread and stores it in t_brand. On cancel, the
     * field is cleared so that a later download can start.
     */
    public class TaskDownloadBrandAWO extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onCancelled() {
            _taskDownloadBrandAWO = null;
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            d("Downloading Brand from server");
        }

        @Override
        protected Integer doInBackground(Void... params) {

            try {
                JSONArray brandListAWO = getBrandListAWOFromWS();
                if (brandListAWO.length() > 0) {
                    // Storing runs while holding the activity's monitor, so other blocks
                    // synchronized on this activity cannot run at the same time.
                    synchronized (CreditSimActivity.this) {
                        DBHelper dbHelper = DBHelper.getDBAdapterInstance(CreditSimActivity.this);
                        try {
                            dbHelper.openDataBase();
                            for (int i = 0; i < brandListAWO.length(); i++) {
                                T_Brand _t_brand = new T_Brand(brandListAWO.getJSONObject(i));
                                if (DEBUG)
                                    d(_t_brand.toString());
                                // Each fetched object is converted and inserted into t_brand; this
                                // method deletes no earlier rows before inserting.
                                dbHelper.insertRecordsInDB("t_brand", null,
                                        _t_brand.getContentValues());
                            }
                            // If an insert fails partway, the catch logs it and the method falls
                            // through to 0, but the rows inserted before the failure stay in the
                            // table.
                            return brandListAWO.length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                dbHelper.close();
                            } catch (Exception e) {
                            }
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // 0 covers an empty response, a null response and any failure.
            return Integer.valueOf(0);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The list is refilled only when rows were stored. If every stored brand is filtered
            // out, the list stays empty and no further download starts.
            coverBrandAdapter.list.clear();
            if (result > 0) {
                coverBrandAdapter.list = getBrandList();
            }
            // Clearing the task field makes isDownloadComplete true again, which re-enables the
            // refresh item and lets reload run.
            _taskDownloadBrandAWO = null;
            if (coverBrandAdapter.list.size() < 1)
                return;

            // Builds the gallery as prepareBrands does, but slides to the brand page with
            // movePage, and it marks firstTime false so that onResume starts picking random items.
            coverBrandAdapter.initiate();
            try {
                coverBrandAdapter.createReflectedImages();
            } catch (Exception e) {
                e.printStackTrace();
            }

            setLayoutBrands();
            buildDots_Brands(coverBrandAdapter.list.size());
            movePage(PAGE_SELECTBRANDLIST, true);
            firstTime = false;

        }

    }
}
