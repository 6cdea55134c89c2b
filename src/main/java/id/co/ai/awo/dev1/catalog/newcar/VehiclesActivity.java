/*
 * Shows a brand's vehicle models in a cover-flow gallery and, for the model that stays selected, a
 * panel of six pictures of that model. onCreate builds the brand from the launching intent and
 * starts TaskDownloadModelList. That task reads and syncs the model list in the background,
 * pre-caches cover images, fills a new CoverModelAdapter and flips the ViewFlipper from the splash
 * page to the gallery page. Selecting a gallery item posts a delayed message; if the gallery is
 * still on that item when it fires, TaskDownloadModelAction loads pictures from the t_model_action
 * table or the web service and setMIALayout lays them out. The two task fields act as busy flags,
 * and refresh is enabled only while both are null.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.cyrotor.android.lib.APicture;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.CarGallery;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.StopWatch;
import com.cyrotor.android.lib.Transition;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Action;
import com.ocpsoft.pretty.time.PrettyTime;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.catalog.PictureDialog;
import id.co.ai.awo.dev1.catalog.adapter.CoverModelAdapter;
import id.co.ai.awo.dev1.catalog.bean.ModelInAction;
import id.co.ai.awo.dev1.catalog.webservice.GetModelListCoverFlow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Silences the lint warning raised by the anonymous Handler subclasses that setModelAction and
 * setModelActionOld create inside this activity.
 */
@SuppressLint("HandlerLeak")
public class VehiclesActivity extends AWOBasicActivity {
	
	
	/**
	 * Message code for the delayed picture load; arg1 carries the numeric model id and arg2 the
	 * gallery position it was posted for.
	 */
	private static final int MODELACTION = 9;
	/**
	 * Delay in milliseconds (3 s) between a gallery selection and the picture load, so flinging
	 * past many items does not start a download for each one.
	 */
	private static final long MODELACTIONWAITTIME = 3000;
	private CarGallery carGallery;
	
	/**
	 * Its displayed child index is always PAGE_SPLASH or PAGE_SELECTMODELLIST, set through
	 * movePage.
	 */
	public ViewFlipper layout_tab_one;
	
	private T_Model selectedModel;
	
	private TextView tv_last_upd_date;
	
	public static final int PAGE_SPLASH = 0;
	public static final int PAGE_SELECTMODELLIST = 1;
	/**
	 * Overwritten by the gallery's onItemSelected with the id and name of the most recently
	 * selected model.
	 */
	public String LAST_GALLERY_MODELID= "";
	public String LAST_GALLERY_MODELNAME= "";
	private final int CREDIT_CALC= 200;
	/**
	 * Mirrors the ViewFlipper child last shown by movePage; onBackPressed branches on it.
	 */
	public int lastPage = PAGE_SPLASH;
	/**
	 * A non-null reference means a task is pending; startDownloadModelList refuses to start a
	 * second list task while this is set.
	 */
	private TaskDownloadModelList _taskDownloadModelList = null;
	private TaskDownloadModelAction _taskDownloadModelAction = null;
	private CoverModelAdapter coverModelAdapter = null;
	public Typeface fontHeader;
	
	private TextSwitcher labelCarTitle;

	private Animation fadeImage1;
	private Animation fadeImage2;
	private Animation fadeImage3;
	
	/**
	 * One detector is shared by every picture slot; each touch listener first points
	 * miaGestureListener at its own list and name before feeding the event.
	 */
	private GestureDetector miaGestureDetector = null;
	private MIAGestureListener miaGestureListener = new MIAGestureListener();
	
	private LinearLayout LayoutMIA   = null;
	private LinearLayout LayoutMIASmall = null;
	/**
	 * Written by getModelInAction, including from TaskDownloadModelAction.doInBackground, and read
	 * by onPostExecute to lay out the pictures.
	 */
	private ArrayList<ModelInAction> listModelInAction = null;
	/**
	 * Equals the six picture slots in each layout and the "limit 6" in getModelInAction;
	 * setMIALayout only fills slots when the list has at least this many entries.
	 */
	private static final int MAXMODELINACTION = 6;
	
	private T_Brand selectedBrand = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_vehicles);
		// The back button is hidden when Constan.getApp() equals one specific app name, compared
		// ignoring case.
		Button backBtn = (Button) findViewById(R.id.btnBack01);
		if(Constan.getApp().equalsIgnoreCase("Auto2000")){
			backBtn.setVisibility(View.GONE);
		}
		Intent i = getIntent();
		// Missing extras arrive as null; the six trailing constructor arguments are filled with
		// empty strings.
		selectedBrand = new T_Brand(i.getStringExtra("brandId"), 
				i.getStringExtra("brandName"), i.getStringExtra("imageUrl"), 
				i.getStringExtra("isServiceAvailable"), i.getStringExtra("isShowInCatalogue"),
				"", "", "", "", "", "");
		
		fontHeader = Typeface.createFromAsset(getAssets(), "fonts/sneakers.ttf");
		
		layout_tab_one = (ViewFlipper) findViewById(R.id.layout_tab_one);	
		
		// The three fade animations are loaded once here and handed out at random by
		// getRandomFade.
		this.fadeImage1 = AnimationUtils.loadAnimation(this, R.anim.fade_mia1);
		this.fadeImage2 = AnimationUtils.loadAnimation(this, R.anim.fade_mia2);
		this.fadeImage3 = AnimationUtils.loadAnimation(this, R.anim.fade_mia3);
		
		miaGestureDetector = new GestureDetector(miaGestureListener);
		
    	TextView tv_menu_header;
    	tv_menu_header =  (TextView) findViewById(R.id.LabelCatHeader);
    	tv_menu_header.setTypeface(this.fontHeader, Typeface.NORMAL);
    	this.labelCarTitle = (TextSwitcher)findViewById(R.id.TextCarTitle);
    	// Builds each of the TextViews the switcher alternates between: 24-size white bold serif
    	// text, bottom-centred, with a one-pixel black shadow.
    	this.labelCarTitle.setFactory(new ViewSwitcher.ViewFactory() {
			
			@Override
			public View makeView() {
				TextView t = new TextView(getBaseContext());
				t.setTextSize(24);
				t.setTextColor(getResources().getColor(android.R.color.white));
				t.setTypeface(Typeface.SERIF, Typeface.BOLD);
				t.setGravity(Gravity.CENTER|Gravity.BOTTOM);
								
				t.setShadowLayer(1, 1, 1, getResources().getColor(android.R.color.black));
				return t;
			}
		});
    	this.labelCarTitle.clearAnimation();
    	// With these in and out animations, every setText on the switcher cross-fades the old
    	// title into the new one.
    	this.labelCarTitle.setInAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_in));
    	this.labelCarTitle.setOutAnimation(AnimationUtils.loadAnimation(this,android.R.anim.fade_out));
    	
		this.LayoutMIA      = (LinearLayout)findViewById(R.id.LayoutMIA);
		this.LayoutMIASmall = (LinearLayout)findViewById(R.id.LayoutMIASmall);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		// Passes true so the first load syncs from the server when a connection is available.
		startDownloadModelList(true);
	}
		
	/**
	 * moveFromRightToLeft picks the in-from-right/out-to-left pair; false picks the mirrored pair.
	 */
	public void movePage(int index, boolean moveFromRightToLeft) {
		layout_tab_one.clearAnimation();
		
		if(moveFromRightToLeft){
			layout_tab_one.setInAnimation(GUI.inFromRightAnimation());
			layout_tab_one.setOutAnimation(GUI.outToLeftAnimation());
		} else {
			layout_tab_one.setInAnimation(GUI.inFromLeftAnimation());
			layout_tab_one.setOutAnimation(GUI.outToRightAnimation());
		}
		layout_tab_one.setDisplayedChild(index);
		lastPage = index;
		
		// Reaching the model list page forgets both task references without cancelling them, so
		// isDownloadComplete reports true and startDownloadModelList may run again.
		if(lastPage == PAGE_SELECTMODELLIST) {
			_taskDownloadModelList = null;
			_taskDownloadModelAction = null;
		}
	}

	/**
	 * nextInt(3) gives 0, 1 or 2, mapped to the three fades in order; all three are reset so
	 * whichever is returned plays from its start even if it ran recently.
	 */
	private Animation getRandomFade() {
		int i = Utility.random.nextInt(3);
		
		this.fadeImage1.reset();
		this.fadeImage2.reset();
		this.fadeImage3.reset();
		
		return ((i==0) ? this.fadeImage1 : ((i == 1) ? this.fadeImage2 : this.fadeImage3));
	}

	
	/**
	 * Every entry's urlOriginalImage becomes one APicture, and the dialog opens at initIndex; when
	 * this activity is embedded in a parent, the parent is used as the dialog's context.
	 */
	private void showPictures2(final ArrayList<ModelInAction> acc, final int initIndex, final String title) {
		APicture[] pics;
		
		pics = new APicture[acc.size()];
		
		for(int i=0; i < acc.size(); i++)
			pics[i] = new APicture(acc.get(i).urlOriginalImage, "");
			
		PictureDialog d;
    		
		
		if (getParent() != null) {
			d = new PictureDialog(getParent(),pics,initIndex);
		} else {
			d = new PictureDialog(this,pics,initIndex);
		}
    	
    	
     	d.setTitle(title);
    	
        // Touching outside the dialog dismisses it.
        d.setCanceledOnTouchOutside(true);
        d.getWindow().setBackgroundDrawableResource(R.drawable.filled_box_cat);
        
    	d.show();
    		
	}	
	
	/**
	 * Wires one picture slot to entry listIndex of list; callers must pass an index below
	 * list.size(). A null slot is ignored.
	 */
	private void assignMIA(final LoaderImageViewCache thumbMIA, final String vehicleName, 
							final ArrayList<ModelInAction> list, final int listIndex) { 

		if (thumbMIA == null) return;
		
		thumbMIA.mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		thumbMIA.mImage.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
		
		// Each call restarts a randomly chosen fade on the slot, so re-laying out the panel
		// animates every picture again.
		thumbMIA.bitmapSample  = 2;
		thumbMIA.clearAnimation();
		thumbMIA.startAnimation(getRandomFade());						
		// The fallback image is registered before the thumbnail URL is set.
		thumbMIA.setImageDrawableIfNotFound("nophoto.png");
		thumbMIA.setImageDrawable(list.get(listIndex).urlThumbnail);
		
		// Tapping a slot opens the full-size dialog starting at this slot's picture.
		thumbMIA.mImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showPictures2(list, listIndex, vehicleName);
			}
			
		});
		 
		// Points the shared gesture listener at this slot's list and name before passing the event
		// on, so a fling reshuffles the pictures of the slot that was touched.
		thumbMIA.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				miaGestureListener.list = list;
				miaGestureListener.vehicleName = vehicleName;
				return miaGestureDetector.onTouchEvent(event);
			}
		});
		
		// A long press shuffles the shared list in place and re-lays out all six slots, which also
		// rebinds each slot's click index to the new order.
		thumbMIA.mImage.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Collections.shuffle(list);
				setMIALayout(list, vehicleName);
				return true;
			}
		});
		
	}
	
	/**
	 * Hiding clears the text; showing formats progress_specificdata with the name and progress in
	 * brackets, e.g. name "X" and progress 40 give "X[40]".
	 */
	private void showMIAProgress(boolean show, String vehicleName, int progress) {
		showMIAProgress(show,!show? "" : 
							getString(R.string.progress_specificdata, 
								vehicleName+"["+String.valueOf(progress)+"]"));
	}
	
	/**
	 * The label is looked up on each call, so this works before or after the layouts are set up.
	 */
	private void showMIAProgress(boolean show, String msg) {
		TextView LabelMIAProgress = (TextView)findViewById(R.id.LabelMIAProgress);
		
		LabelMIAProgress.setVisibility(show? View.VISIBLE : View.GONE);		
		LabelMIAProgress.setText(msg);	
	}
	
	/**
	 * Holds the list and name of the slot last touched; assignMIA's touch listener updates both
	 * before each event.
	 */
	class MIAGestureListener extends GestureDetector.SimpleOnGestureListener {
		public ArrayList<ModelInAction> list = null;
		public String                   vehicleName = "";
		
		@Override 
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A mostly horizontal, fast enough fling in either direction
				// reshuffles the pictures.
				if (Math.abs(e1.getY() - e2.getY()) > 250){
					// Vertical drift over 250 px is not treated as a swipe. For example, e1.x =
					// 300, e2.x = 150 with velocityX = -800 moves 150 px (over 120) at a speed
					// over 200, so the list is shuffled.
					return false;
				} else if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) { 
					Collections.shuffle(list);
					setMIALayout(list, vehicleName);
				} else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) { 
					Collections.shuffle(list);
					setMIALayout(list, vehicleName);
				}
			
			// The superclass result is returned even after a reshuffle.
			return super.onFling(e1, e2, velocityX, velocityY);
		}	
		
		
	}
	
	/**
	 * A null list hides both panels; fewer than MAXMODELINACTION pictures shows a not-available
	 * message; otherwise screen type below 2 fills the six-slot small grid and larger types fill
	 * the two-big, four-small layout.
	 */
	private void setMIALayout(final ArrayList<ModelInAction> list, final String vehicleName) {
		int scrType   = getScreenType();
		int scrWidth  = getScreenWidth();
		int scrHeight = getScreenHeight();
		
		if (list == null) {
			LayoutMIA.setVisibility(View.GONE);
			LayoutMIASmall.setVisibility(View.GONE);
		} else if (list.size() < MAXMODELINACTION) {
			showMIAProgress(true, "Sorry, Pictures for current vehicle are not currently available.");
			LayoutMIA.setVisibility(View.GONE);
			LayoutMIASmall.setVisibility(View.GONE);	
		} else {
			showMIAProgress(false, "");
			// Each branch calls assignMIA for indices 0 to 5, which is valid because the size
			// check above guarantees at least six entries.
			if (scrType<2) {
				LayoutMIA.setVisibility(View.GONE);
				
				LoaderImageViewCache livcSmall11 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall11);
				LoaderImageViewCache livcSmall12 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall12);
				LoaderImageViewCache livcSmall21 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall21);
				LoaderImageViewCache livcSmall22 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall22);
				LoaderImageViewCache livcSmall31 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall31);
				LoaderImageViewCache livcSmall32 = 
					(LoaderImageViewCache)findViewById(R.id.livcSmall32);
				
				// Default slot size is 160 x 90; width 240 uses 110 x 60 and width 480 uses 240 x
				// 170, with every other width keeping the default.
				int w_bia=160;
				int h_bia=90;
				if (scrWidth==240) {
					w_bia=110; //setting manually
					h_bia=60;  //setting manually
				} else if (scrWidth==480) {
					w_bia=240; //setting manually
					h_bia=170;  //setting manually
				}
				livcSmall11.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
				livcSmall12.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
				livcSmall21.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
				livcSmall22.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
				livcSmall31.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
				livcSmall32.setLayoutParams(new LinearLayout.LayoutParams(w_bia, h_bia));
						
				livcSmall11.setPadding(1,1,1,1);
				livcSmall12.setPadding(1,1,1,1);
				livcSmall21.setPadding(1,1,1,1);
				livcSmall22.setPadding(1,1,1,1);
				livcSmall31.setPadding(1,1,1,1);
				livcSmall32.setPadding(1,1,1,1);
				
				assignMIA(livcSmall11, vehicleName, list, 0);
				assignMIA(livcSmall12, vehicleName, list, 1);
				assignMIA(livcSmall21, vehicleName, list, 2);
				assignMIA(livcSmall22, vehicleName, list, 3);
				assignMIA(livcSmall31, vehicleName, list, 4);
				assignMIA(livcSmall32, vehicleName, list, 5);
				
				LayoutMIASmall.setVisibility(View.VISIBLE);
				
			} else {
				LoaderImageViewCache livcLeftBigImg = 
					(LoaderImageViewCache)findViewById(R.id.livcLeftBigImg);
				LoaderImageViewCache livcRightImg1 = 
					(LoaderImageViewCache)findViewById(R.id.livcRightImg1);
				LoaderImageViewCache livcRightImg2 = 
					(LoaderImageViewCache)findViewById(R.id.livcRightImg2);
				LoaderImageViewCache livcRightImg3 = 
					(LoaderImageViewCache)findViewById(R.id.livcRightImg3);
				LoaderImageViewCache livcRightImg4 = 
					(LoaderImageViewCache)findViewById(R.id.livcRightImg4);
				LoaderImageViewCache livcRightBigImg = 
					(LoaderImageViewCache)findViewById(R.id.livcRightBigImg);
				
				// Both big slots are 250 x 200 and the four side slots 175 x 100.
				livcLeftBigImg.setLayoutParams(new LinearLayout.LayoutParams(250, 200));
				livcRightImg1.setLayoutParams(new LinearLayout.LayoutParams(175, 100));
				livcRightImg2.setLayoutParams(new LinearLayout.LayoutParams(175, 100));
				livcRightImg3.setLayoutParams(new LinearLayout.LayoutParams(175, 100));
				livcRightImg4.setLayoutParams(new LinearLayout.LayoutParams(175, 100));
				livcRightBigImg.setLayoutParams(new LinearLayout.LayoutParams(250, 200));
				
				livcLeftBigImg.setPadding(1,1,1,1);
				livcRightImg1.setPadding(1,1,1,1);
				livcRightImg2.setPadding(1,1,1,1);
				livcRightImg3.setPadding(1,1,1,1);
				livcRightImg4.setPadding(1,1,1,1);
				livcRightBigImg.setPadding(1,1,1,1);
				
				assignMIA(livcLeftBigImg, vehicleName, list, 0);
				assignMIA(livcRightImg1, vehicleName, list, 1);
				assignMIA(livcRightImg2, vehicleName, list, 2);
				assignMIA(livcRightImg3, vehicleName, list, 3);
				assignMIA(livcRightImg4, vehicleName, list, 4);
				assignMIA(livcRightBigImg, vehicleName, list, 5);
				
				// This must come after assignMIA, which sets every slot to FIT_XY; only the two
				// big slots keep their aspect ratio.
				livcLeftBigImg.mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				livcRightBigImg.mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
				LayoutMIA.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	/**
	 * Runs only after coverModelAdapter is built in TaskDownloadModelList.onPostExecute, since it
	 * writes cover sizes on that adapter and attaches it to the gallery.
	 */
	private void setLayoutModelList(){
		TextView LabelCatHeader = (TextView)findViewById(R.id.LabelCatHeader);
		LabelCatHeader.setText(selectedBrand.brandName);
		
		int scrType  = getScreenType();
		int scrWidth = getScreenWidth();
		
		carGallery = (CarGallery)findViewById(R.id.CarGallery01);
		// On small screens only width 240 changes anything: a 220-high gallery, 140 x 140 covers
		// and -10 spacing; other small widths keep the layout defaults.
		if(scrType < 2){
			if (scrWidth==240) {
				FrameLayout.LayoutParams cg = 
								new FrameLayout.LayoutParams(
										FrameLayout.LayoutParams.FILL_PARENT, 220);
				carGallery.setLayoutParams(cg);
				
				coverModelAdapter.coverWidth  = 140;
				coverModelAdapter.coverHeight = 140;
				
				carGallery.setSpacing(-10); //setting manually
			}			
		}else{
			// Negative spacing makes neighbouring covers overlap; a height of 390 is applied only
			// for widths of 1024 or more, or exactly 600, 640 or 800.
			carGallery.setSpacing(-72); // setting manually
			if (scrWidth >= 1024 || scrWidth == 600 || scrWidth == 640 || scrWidth == 800) {
				FrameLayout.LayoutParams cg = 
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.FILL_PARENT, 390); // setting manually
				carGallery.setLayoutParams(cg);
			}
			
		}
		carGallery.setAdapter(coverModelAdapter);
		carGallery.setAnimationDuration(1000);
		
		carGallery.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long itemId) {
				// Only a tap on the item that is already selected opens the detail screen; a tap
				// on another item does not.
				if (carGallery.getSelectedItemPosition() == position) {
					CoverModelAdapter adapter = (CoverModelAdapter)parent.getAdapter();
					selectedModel = adapter.list.get(position);
					showVehicleDetail(selectedModel);
				}			
			}
		});
		
		
		// Selection callbacks also fire while flinging; the delay in setModelAction keeps that
		// from starting a download for every item passed.
		carGallery.setCallbackDuringFling(true);
		carGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				CoverModelAdapter adapter = (CoverModelAdapter) parent.getAdapter();
				T_Model _item = adapter.list.get(position);
				String _modelId = _item.modelId;
				String _modelName = _item.modelName; 
				
				LAST_GALLERY_MODELID = _modelId;
				LAST_GALLERY_MODELNAME = _modelName;
				
				// Schedules a delayed picture load for this position rather than loading now.
				setModelAction(_modelId, position, _modelName, false);
			}
	
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				
			}
		});
		
		// The gallery starts on the first model.
		carGallery.setSelection(0, true);
		
		
		// A failure to read or format the sync date is logged and does not stop the gallery setup.
		try {
			refreshLastUpdateDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" string and formats it with PrettyTime relative to the current
	 * time, as a phrase such as "3 days ago".
	 */
	private String prettyDate(String sDate){
    	PrettyTime t = new PrettyTime(new Date()); 
		Date then = Utility.String2Date(sDate,"yyyy-MM-dd HH:mm:ss");
		t.approximateDuration(then);
		return t.format(then);
	}
	
	/**
	 * The empty where clause makes this the sync date across the whole t_model table, not just the
	 * current brand.
	 */
	public void refreshLastUpdateDate() throws Exception{
		tv_last_upd_date = (TextView) findViewById(R.id.tv_last_upd_date);
		tv_last_upd_date.setText("Last sync date : "+prettyDate(
				Utility.getLastUpdateDateFromTable(this, "t_model", "lastSynchDate", "")));
	}
	
	/**
	 * Launches the detail screen for one model with request code 65; the brand id is looked up
	 * from the model's brand name.
	 */
	public void showVehicleDetail(T_Model model) {
				
		Intent i = new Intent(getBaseContext(), Catalog_Model_Dtl_Act.class);
		
		if (DEBUG) model.printVar();
		
		i.putExtra("imageUrl", model.mainImageUrl);
		i.putExtra("modelId", model.modelId);
		i.putExtra("modelName", model.modelName);
		i.putExtra("brandId", String.valueOf(T_Brand.getBrandID(getBaseContext(), model.brandName)));
		i.putExtra("brandName", model.brandName);
		
		// When embedded, both the launch and the zoom transition go through the parent activity so
		// they act on the same window.
		if (getParent() != null) {
			getParent().startActivityForResult(i, 65);
		} else {
			this.startActivityForResult(i, 65);
		}
		
		
		if (getParent() != null) {
			Transition.set(getParent(), R.anim.zoom_enter, R.anim.zoom_exit);	
		} else {
			Transition.set(this, R.anim.zoom_enter, R.anim.zoom_exit);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
				case -2: {
					TabActivity parent = (TabActivity) getParent();
					parent.getTabHost().setCurrentTab(3);
				}
			}
		}
	}
	
	
	/**
	 * cancel(true) may interrupt the running background work; the reference is cleared so a new
	 * task can start.
	 */
	private void cancelDownloadModelAction() {
		if (_taskDownloadModelAction != null) {
			_taskDownloadModelAction.cancel(true);
			_taskDownloadModelAction = null;
		}
	}

	private void cancelDownloadModelList() {
		if (_taskDownloadModelList != null) {
			_taskDownloadModelList.cancel(true);
			_taskDownloadModelList = null;
		}
	}	

	/**
	 * Any pending picture task is cancelled first, which also nulls the field, so only the most
	 * recent selection's pictures load. vehicleName is set before execute because onPreExecute
	 * already shows it.
	 */
	private void startDownloadModelAction(final String modelId, String vehicleName) {
		cancelDownloadModelAction();
		
		if (_taskDownloadModelAction == null) {
			_taskDownloadModelAction = new TaskDownloadModelAction();
			_taskDownloadModelAction.vehicleName = vehicleName;
			_taskDownloadModelAction.execute(modelId);
		}
	}

	/**
	 * Does nothing while a list task is pending; refreshFlag decides whether the background work
	 * contacts the server.
	 */
	public void startDownloadModelList(boolean refreshFlag) {
		if (_taskDownloadModelList == null) {
			_taskDownloadModelList = new TaskDownloadModelList();
			_taskDownloadModelList.refreshFlag = refreshFlag;
			_taskDownloadModelList.execute();
		}
	}
	
	private void setCoverCarTitle(final String title) {
		labelCarTitle.setText(title);
	}
	
	/**
	 * An empty id is ignored; a non-numeric id makes Integer.parseInt throw. The title changes at
	 * once, while the load waits MODELACTIONWAITTIME.
	 */
	private void setModelAction(final String modelId, final int pos, final String modelName, final boolean _refreshFlag) {
		if (!"".equalsIgnoreCase(modelId)) {
			setCoverCarTitle(modelName);
			Message msg1 = new Message();
			msg1.what   = MODELACTION;
			msg1.arg1   = Integer.parseInt(modelId);
			msg1.arg2   = pos;
			
			// A new Handler is created on each call, bound to the calling thread's looper, so
			// handleMessage runs on that thread after the delay.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					boolean refreshFlag = _refreshFlag;
					
					switch (msg.what) {
					case MODELACTION: {
						// only load pictures if the gallery still shows the same model
						if ((carGallery.getSelectedItemPosition() == msg.arg2) ||
							(msg.arg2 == 0)){
							startDownloadModelAction(Integer.toString(msg.arg1), modelName);
						}
					}
					}
					
					super.handleMessage(msg);
				}
			}; //end of handler
			
    		handler.sendMessageDelayed(msg1, MODELACTIONWAITTIME);
		}
	}	
	
	/**
	 * Same delayed check as setModelAction, but it first reads stored pictures and downloads only
	 * when refreshing or when fewer than six are stored.
	 */
	private void setModelActionOld(final String modelId, final int pos, final String modelName, final boolean _refreshFlag) {
		if (!"".equalsIgnoreCase(modelId)) {
			Message msg1 = new Message();
			msg1.what   = MODELACTION;
			msg1.arg1   = Integer.parseInt(modelId);
			msg1.arg2   = pos;
			
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					boolean refreshFlag = _refreshFlag;
					
					switch (msg.what) {
					case MODELACTION: {
						if ((carGallery.getSelectedItemPosition() == msg.arg2) ||
							(msg.arg2 == 0)){
							//check database first
							listModelInAction = getModelInAction(modelId);
							// Combined with the size check below, stored pictures are used only
							// when there are at least six.
							boolean getFromCache = (listModelInAction.size() < 1) ? false : true;
							
							if ((!refreshFlag) && (getFromCache) && (listModelInAction.size() >= 6)) {
								setMIALayout(listModelInAction, modelName);
							} else {
								startDownloadModelAction(Integer.toString(msg.arg1), modelName);
							}
						}
					}
					}
					
					super.handleMessage(msg);
				}
			}; //end of handler
			
    		handler.sendMessageDelayed(msg1, MODELACTIONWAITTIME);
		}
	}	
	
	/**
	 * Loads the pictures for one model id. lastUpdDate is read from the database when the task
	 * object is constructed, before execute.
	 */
	class TaskDownloadModelAction extends AsyncTask<String, Integer, String>{
		String lastUpdDate = getLastUpdateDateModelAction();
		public String vehicleName = "";
		
		
		/**
		 * Clears the busy flag and hides the progress label when the task is cancelled.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			_taskDownloadModelAction = null;
			showMIAProgress(false, vehicleName, 100);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			showMIAProgress(true, vehicleName, values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showMIAProgress(true, vehicleName, 0);		
		}
		
		/**
		 * Returns "ok" when pictures are available and null when the request fails or brings no
		 * response, which onPostExecute shows as an error.
		 */
		@Override
		protected String doInBackground(String... params) {
			String funcCall = "/GetModelInActionImage";
			String modelId = params[0];
			
			// check database first
			listModelInAction = getModelInAction(modelId);
			// Any stored row for this model short-circuits the server call.
			if (listModelInAction.size() >= 1) {
				return "ok";
			}
			
			CallJSON ws = new CallJSON();
			String wsURL = ws.getURL()+funcCall;

			//prepare request
			JSONObject j= new JSONObject ();

			try {
				j.put("lastSynchronizeDate", lastUpdDate);
				j.put("modelId", modelId);
				
				JSONObject response = ws.getResponseAsObjectAfter_dWcf(wsURL, j, "modelInActionPicture");

				// A null response skips all database work and ends in the null result below.
				if (response != null) {
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(VehiclesActivity.this);
					try {
						modelId = params[0];
						JSONArray jsonModelAction       = response.getJSONArray("ImageCollection");
						JSONArray jsonModelActionDelete = response.getJSONArray("deletedInActionId");
						
						dbHelper.openDataBase();
						
						for (int i=0; i < jsonModelAction.length();i++){
							Cursor c_exist = null;
							
							// Progress is the share of items done, e.g. the 3rd of 4 items gives
							// (3 / 4) x 100 = 75.
							this.publishProgress((int)((float)(i+1)/jsonModelAction.length()*100));
							String _s = "select count(1) from t_model_action "
									+ "where maImageId = ?";
							
							// Each image is handled in its own try, so one bad entry is logged and
							// the rest still sync; the cursor is closed in every case.
							try {
								c_exist = dbHelper.selectRecordsCursor(_s, new String[] {
										jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString()});
								
								if (c_exist.moveToFirst()) {
									ContentValues cv_model_action = new ContentValues();
									cv_model_action.put("modelId", modelId);
									cv_model_action.put("maImageId", jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString());
									cv_model_action.put("maThumbnailImg", jsonModelAction.getJSONObject(i).getString("ModelInActionThumbnailImg").toString());
									cv_model_action.put("maImg", jsonModelAction.getJSONObject(i).getString("ModelInActionImg").toString());
									cv_model_action.put("lastSynchDate", lastUpdDate);
									// Upserts by maImageId: a count above zero updates the
									// existing row, otherwise a new row is inserted.
									if (c_exist.getInt(0) > 0)
										dbHelper.updateRecordsInDB("t_model_action", cv_model_action,
												"maImageId = ?", new String[] {
												jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString()});
									else
										dbHelper.insertRecordsInDB("t_model_action", null, cv_model_action);
									
									cv_model_action.clear();
								}								
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (c_exist != null) c_exist.close();
							}
							
						}
						
						// Ids listed under deletedInActionId are removed after the inserts and
						// updates.
						for (int i=0; i < jsonModelActionDelete.length(); i++) {
							dbHelper.deleteRecordInDB("t_model_action",
									"maImageId = ?", new String[] {jsonModelActionDelete.getString(i)});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dbHelper.close();
					}
					
					// re-read from database
					listModelInAction = getModelInAction(modelId);					
					
					return "ok";
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// The progress label is hidden first; on failure it is shown again with the error
			// text.
			showMIAProgress(false, vehicleName, 100);
			if (result == null) {
				showMIAProgress(true, getResources().getString(R.string.msg_somethingwrong));
			} else {
				try {
					setMIALayout(listModelInAction, vehicleName);	
				} catch (Exception e) {
					e.printStackTrace();
					// If laying out fails, both picture panels are hidden.
					setMIALayout(null, null);
				}
			}
			
			// Clearing the reference re-enables refresh once both tasks are done.
			_taskDownloadModelAction = null;		
		}			
	}
	
	/**
	 * Same sync as TaskDownloadModelAction, except that it always calls the server, reads deleted
	 * ids from "ModelInActionDeletedId", and returns the response object instead of a status
	 * string.
	 */
	class TaskDownloadModelActionOld extends AsyncTask<String, Integer, JSONObject>{
		String lastUpdDate = getLastUpdateDateModelAction();
		public String vehicleName = "";
		
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			_taskDownloadModelAction = null;
			showMIAProgress(false, vehicleName, 100);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			showMIAProgress(true, vehicleName, values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showMIAProgress(true, vehicleName, 0);		
		}
		
		@Override
		protected JSONObject doInBackground(String... params) {
			String modelId = params[0];
			
			CallJSON ws = new CallJSON();
			String wsURL = ws.getURL()+"/GetModelInActionImage";

			//prepare request
			JSONObject j= new JSONObject ();

			try {
				j.put("lastSynchronizeDate", lastUpdDate);
				j.put("modelId", modelId);
				
				JSONObject response = ws.getResponseAsObjectAfter_dWcf(wsURL, j, "modelInActionPicture");

				if (response != null) {
					DBHelper dbHelper = DBHelper.getDBAdapterInstance(VehiclesActivity.this);
					try {
						modelId = params[0];
						JSONArray jsonModelAction       = response.getJSONArray("ImageCollection");
						JSONArray jsonModelActionDelete = response.getJSONArray("ModelInActionDeletedId");
						
						dbHelper.openDataBase();
						
						for (int i=0; i < jsonModelAction.length();i++){
							Cursor c_exist = null;
							
							this.publishProgress((int)((float)(i+1)/jsonModelAction.length()*100));
							String _s = "select count(1) from t_model_action "
									+ "where maImageId = ?";
							
							try {
								c_exist = dbHelper.selectRecordsCursor(_s, new String[] {
										jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString()});
								
								if (c_exist.moveToFirst()) {
									ContentValues cv_model_action = new ContentValues();
									cv_model_action.put("modelId", modelId);
									cv_model_action.put("maImageId", jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString());
									cv_model_action.put("maThumbnailImg", jsonModelAction.getJSONObject(i).getString("ModelInActionThumbnailImg").toString());
									cv_model_action.put("maImg", jsonModelAction.getJSONObject(i).getString("ModelInActionImg").toString());
									cv_model_action.put("lastSynchDate", lastUpdDate);
									if (c_exist.getInt(0) > 0)
										dbHelper.updateRecordsInDB("t_model_action", cv_model_action,
												"maImageId = ?", new String[] {
												jsonModelAction.getJSONObject(i).getString("ModelInActionImageId").toString()});
									else
										dbHelper.insertRecordsInDB("t_model_action", null, cv_model_action);
									
									cv_model_action.clear();
								}								
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (c_exist != null) c_exist.close();
							}
							
						}
						
						for (int i=0; i < jsonModelActionDelete.length(); i++) {
							dbHelper.deleteRecordInDB("t_model_action",
									"maImageId = ?", new String[] {jsonModelActionDelete.getString(i)});
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						dbHelper.close();
					}
					
					// re-read from database
					listModelInAction = getModelInAction(modelId);
					
					return response;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			if (result == null) {
				showMIAProgress(true, getResources().getString(R.string.msg_somethingwrong));
			} else {
				try {
					setMIALayout(listModelInAction, vehicleName);	
				} catch (Exception e) {
					e.printStackTrace();
					setMIALayout(null, null);
				}
			}
			
			// Here the progress label is hidden after the layout step rather than before it.
			showMIAProgress(false, vehicleName, 100);
			
			_taskDownloadModelAction = null;		
		}			
	}
		
	/**
	 * Loads the brand's model list, pre-caches each cover image with progress, then builds the
	 * gallery and shows the model list page.
	 */
	public class TaskDownloadModelList extends AsyncTask<Void, Integer, Void> {
		public boolean refreshFlag = false;
		ArrayList<T_Model> modelList = new ArrayList<T_Model>();

		@Override
		protected void onCancelled() {
			// Only cancellation clears the reference here; after a normal run
			// movePage(PAGE_SELECTMODELLIST) clears it.
			super.onCancelled();
			_taskDownloadModelList = null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
			// The splash page, with its progress label, stays visible while the list loads.
			movePage(PAGE_SPLASH, true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Locking on the activity keeps the background work of two list tasks from running at
			// the same time.
			synchronized (VehiclesActivity.this) {		
				try {
					
					//get from local db
					ArrayList<T_Model> t_model = CatalogueGroup.getModelListFromDB(VehiclesActivity.this, selectedBrand.brandName);
	
					// The last sync date is taken only from this brand's rows, matched
					// case-insensitively with the name quoted by sqlEscapeString.
					GetModelListCoverFlow gmlcf = new GetModelListCoverFlow(
							VehiclesActivity.this, 
							selectedBrand.brandId,
							Utility.getLastUpdateDateFromTable(VehiclesActivity.this, "t_model", "lastSynchDate", 
									"where upper(brandName) = upper("
									+ DatabaseUtils.sqlEscapeString(String.valueOf(selectedBrand.brandName)) + ")"),
							selectedBrand.brandName,
							t_model);
					
					// Refresh with a connection syncs from the server. Without one it falls back
					// to all local rows, and an empty result leaves the screen through
					// onBackPressed, which with the toast runs on the UI thread.
					if(this.refreshFlag){
						if(Utility.checkConnection(VehiclesActivity.this)){
							modelList = gmlcf.reqGetModelListCoverFlowSync();
						}else{
							//from local db
							modelList = gmlcf.reqGetModelListCoverFlowAll();
							runOnUiThread(new Runnable() { public void run() {
							if(modelList == null || modelList.size() < 1){
								onBackPressed();
							}
							Toast.makeText(VehiclesActivity.this, "No Internet connection. Please turn on your internet akses to get data", Toast.LENGTH_SHORT).show();
							}});
						}
					}else{
						modelList = gmlcf.reqGetModelListCoverFlowAll();
					}
					
					// preload cover picture before loading coverflow
		            for(int i=0; i < modelList.size(); i++) {
		            	this.publishProgress((int)((float)(i+1)/modelList.size()*100));
		        		String _url = Utility.sNVL(modelList.get(i).imageCoverFlowUrl);
		        		
		        		// Models whose cover URL comes back empty from Utility.sNVL are not
		        		// pre-cached.
		        		if (_url.length() >= 1) {
		        			// Each download is timed and logged with the model name; a failed
		        			// download is logged and the loop moves on.
		        			StopWatch sw = StopWatch.AutoStart();
			        		try {
								Utility.startAndGetCacheFileBinary(getBaseContext(), _url);
							} catch (Exception e) {
								e.printStackTrace();
							}
					
							d("Elapsed cached picture for "+modelList.get(i).modelName+" "
				                + sw.stopAndGetAsString());								
		        		}
		            }
				} catch (Exception e) {
					// Errors are logged so onPostExecute still runs with whatever modelList holds,
					// which starts as an empty list.
					e.printStackTrace();
				}	
				
				return null;
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Resets the progress label for the next load.
			updateProgress("0%");

			// A fresh adapter is built on every load, so a reload replaces the gallery contents
			// rather than appending to them.
			coverModelAdapter = new CoverModelAdapter(VehiclesActivity.this.getBaseContext());
			if (coverModelAdapter.list != null) 
				coverModelAdapter.list.clear();
			else 
				coverModelAdapter.list = new Vector<T_Model>();
			
			for(int i=0; i<modelList.size(); i++){
				coverModelAdapter.list.add(modelList.get(i));
			}
			// initiate runs before createReflectedImages, and a failure while creating reflections
			// is logged without stopping the gallery setup.
			coverModelAdapter.initiate();
			
			try {
				coverModelAdapter.createReflectedImages();	
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// The order matters: the adapter must be filled before setLayoutModelList attaches it,
			// and movePage then clears both task references.
			setLayoutModelList();
			
			movePage(PAGE_SELECTMODELLIST, true);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows the percentage published by doInBackground, e.g. "40%".
			updateProgress(values[0].toString()+"%");
		}
	}

	
	/**
	 * Posts brandId and the last sync date to GetModelListWithCoverFlow through the shared
	 * CallJSON instance; an empty date is replaced by a fixed default date. Any exception yields
	 * null.
	 */
	public JSONObject getModelListWithCoverFlowFromWS(
			String brandId, String lastSynchDate) {
		String wsURL;
		JSONObject responseAsObject = null;
		
		try {
			JSONObject _request = new JSONObject();		
			_request.put("brandId", brandId);
			_request.put("lastSynchDate", Utility.isEmpty(lastSynchDate) ? "2011-01-01" : lastSynchDate);

			CallJSON js = CallJSON.getInstance();

			wsURL = js.URL+"/GetModelListWithCoverFlow";

			responseAsObject = js.getResponseAsObjectAfter_d(wsURL, _request);
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
		return responseAsObject;
	}
	
	/**
	 * Same request shape as the model list call, keyed by modelId, to GetModelInActionImage; it
	 * sends "lastSynchDate" where TaskDownloadModelAction sends "lastSynchronizeDate".
	 */
	public JSONObject getModelInActionImageFromWS(String modelId,
			String lastSynchDate) {
		String wsURL;
		JSONObject responseAsObject = null;
		
		try {
			JSONObject _request = new JSONObject();		
			_request.put("modelId", modelId);
			_request.put("lastSynchDate", Utility.isEmpty(lastSynchDate) ? "2011-01-01" : lastSynchDate);

			CallJSON js = CallJSON.getInstance();

			wsURL = js.URL+"/GetModelInActionImage";

			responseAsObject = js.getResponseAsObjectAfter_d(wsURL, _request);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return responseAsObject;
	}	

	/**
	 * Returns the latest lastSynchDate over the whole t_model_action table, or a fixed default
	 * when the table is empty; returns "" if the query fails.
	 */
	private String getLastUpdateDateModelAction() {
		String lastSynchDate = "";
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(getApplicationContext());
		try{
			dbHelper.openDataBase();
			String sql;
			Cursor c;
			
			// An aggregate query always yields one row, and ifnull supplies the default when there
			// are no rows to aggregate.
			sql = "select ifnull(max(lastSynchDate),'2011-01-01') lastSynchDate from t_model_action";
			c = dbHelper.selectRecordsCursor(sql, null);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					lastSynchDate = c.getString(0);
				}
			}
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			dbHelper.close();
		}
		return lastSynchDate;
	}	
	
	/**
	 * Returns null for an empty id, otherwise up to six randomly ordered rows for the model, so
	 * successive calls can differ in order and subset. The list is empty when nothing is stored or
	 * the query fails.
	 */
	private ArrayList<ModelInAction> getModelInAction(String modelId) {
		ArrayList<ModelInAction> _buffer = null;
		
		if (!Utility.isEmpty(modelId)) {
			_buffer = new ArrayList<ModelInAction>();		
			DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);			
			Cursor c = null;	
			
			try {
				dbHelper.openDataBase();
				String sql;
				
				// "order by random() limit 6" picks at most MAXMODELINACTION rows.
				sql = "select * from t_model_action "
						+ "where modelId=? "
						+ "order by random() "
						+ "limit 6";
				
				c = dbHelper.selectRecordsCursor(sql, new String[] {modelId});
				
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							_buffer.add(new ModelInAction(
												c.getString(c.getColumnIndex("_id")),
												c.getString(c.getColumnIndex("modelId")),
												c.getString(c.getColumnIndex("maImageId")),
												c.getString(c.getColumnIndex("maThumbnailImg")),
												c.getString(c.getColumnIndex("maImg")),
												c.getString(c.getColumnIndex("lastSynchDate"))));
						} while (c.moveToNext());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null) c.close();
				try {
					dbHelper.close();
				} catch(Exception e) {}
			}
		}
		
		return _buffer;
	}
	//get data from local db
	public ArrayList<T_Model> getModelListFromDB(String brandName){
		ArrayList<T_Model> t_model = new ArrayList<T_Model>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);			
		Cursor c = null;		
		try {
			dbHelper.openDataBase();
			String sql = "select * from t_model where UPPER(brandName)=?";
			c = dbHelper.selectRecordsCursor(sql, new String[] {brandName.toUpperCase().trim()});
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						t_model.add(new T_Model(c));
					} while (c.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally { 
			if (c != null) c.close();
			try {
				dbHelper.close();
			} catch(Exception e) {}
		}
		
		return t_model;
	}
	
	/**
	 * Runs one query per model and concatenates the rows; if a query fails midway, the rows
	 * gathered so far are returned.
	 */
	public ArrayList<T_Model_Action> getModelInActionFromDB(ArrayList<T_Model> t_model){
		ArrayList<T_Model_Action> t_model_action = new ArrayList<T_Model_Action>();
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		Cursor c = null;
		
		try{
			dbHelper.openDataBase();
			String _sql;
			for(int i=0;i<t_model.size();i++){
				_sql = "select * from t_model_action where modelId=?";
				c = dbHelper.selectRecordsCursor(_sql, new String[] {t_model.get(i).modelId});			
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							t_model_action.add(new T_Model_Action(c));
						} while (c.moveToNext());
					}
				}
				// Closing and nulling the cursor each pass leaves the finally block to close only
				// a cursor left open by an exception.
				c.close();
				c = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally { 
			if (c != null) c.close();
			try {
				dbHelper.close();
			} catch(Exception e) {}
		}
		
		return t_model_action;
	}
	
	/**
	 * Loads the brand's models first; getModelListFromDB opens and closes its own helper before
	 * this method opens one.
	 */
	public ArrayList<T_Model_Action> getModelInActionFromDB(String brandName){
		ArrayList<T_Model_Action> t_model_action = new ArrayList<T_Model_Action>();
		ArrayList<T_Model> t_model = getModelListFromDB(brandName);
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		Cursor c = null;
		
		try{
			dbHelper.openDataBase();
			String _sql;
			for(int i=0;i<t_model.size();i++){
				_sql = "select * from t_model_action where modelId=?";
				c = dbHelper.selectRecordsCursor(_sql, new String[] {t_model.get(i).modelId});			
				if (c.getCount() > 0) {
					if (c.moveToFirst()) {
						do {
							t_model_action.add(new T_Model_Action(c));
						} while (c.moveToNext());
					}
				}
				c.close();
				c = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally { 
			if (c != null) c.close();
			try {
				dbHelper.close();
			} catch(Exception e) {}
		}
		
		return t_model_action;
	}
	
	@Override
	public void onBackPressed() {
		// backTo always returns true, so on the model list page the activity finishes with
		// RESULT_OK; confirmExit is reached only from the splash page.
		if (lastPage == PAGE_SELECTMODELLIST) {
			if (backTo(null)) return;
			confirmExit(Constan.getApp().toString());
		}else{
			confirmExit(Constan.getApp().toString());	
		}
    }
        
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is routed to onBackPressed and consumed.
    	if ((keyCode == KeyEvent.KEYCODE_BACK)) {
    		onBackPressed();
    		return true;
    	} else {
    		return super.onKeyDown(keyCode,event);
    	}	
    }
	
	/**
	 * Finishes with RESULT_OK and reports the back action as handled.
	 */
	public boolean backTo(View v) {
		setResult(Activity.RESULT_OK);
		finish();
		return true;
	}

	protected void updateProgress(String msg) {
		TextView labelProgress =  (TextView) findViewById(R.id.labelProgress);
		labelProgress.setText(msg);		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Refresh is greyed out while either download task reference is set.
		if (menu != null) {
			MenuItem mi = menu.findItem(R.id.item_refresh);
			mi.setEnabled(isDownloadComplete());
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.catalog_dtl_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the refresh item has an action; every selection is reported as handled.
		if (item.getItemId() == R.id.item_refresh) {
			reload();
		}
		return true;
	}
	
	/**
	 * Ignored while a download is pending; otherwise it clears the chosen model and the gallery's
	 * views and reloads with a server sync.
	 */
	private void reload() {
		if (isDownloadComplete()) {		
			selectedModel  = null;
			if (carGallery != null) carGallery.removeAllViewsInLayout();
			startDownloadModelList(true);
		}
	}
	
	private void clearAllCache() {
	}
	
	/**
	 * True only when neither task reference is set, which also happens once movePage reaches the
	 * model list page.
	 */
	private boolean isDownloadComplete() {
		if ((_taskDownloadModelList == null) && 
			(_taskDownloadModelAction == null))
			return true;
		return false;		
	}
}
