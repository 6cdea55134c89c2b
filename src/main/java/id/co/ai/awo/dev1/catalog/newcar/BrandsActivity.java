/*
 * Shows a gallery of brand logos and, below it, paged grids of the selected brand's models that
 * have action images. Brands are read from the database through Utility and filtered; if none
 * remain, TaskDownloadBrandAWO fetches them from the web service and rebuilds the gallery when it
 * finishes. Selecting a brand calls setBrandInAction, which either builds the grid from stored
 * model-action rows after a delay or starts a per-brand TaskDownloadBIA, whose completion builds
 * the grid through setBIALayout. The static coverBrandAdapter and selectedBrand, the field
 * last_active_brandName and the "active_brandName" shared preference carry the current brand
 * between gallery events, resume, refresh and the download tasks.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher.ViewFactory;

import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.Transition;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetBrandWS;
import com.zenvevex.android.table.T_Brand;
import com.zenvevex.android.table.T_Model;
import com.zenvevex.android.table.T_Model_Action;
import com.ocpsoft.pretty.time.PrettyTime;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.CatalogueGroup;
import id.co.ai.awo.dev1.catalog.adapter.CoverBrandAdapter;
import id.co.ai.awo.dev1.catalog.bean.BrandInAction;
import id.co.ai.awo.dev1.catalog.webservice.GetBIA;

import java.util.ArrayList;
import java.util.Date;

/**
 * The delayed handler in setBrandInAction is an anonymous inner Handler, which lint reports as a
 * possible leak; the annotation silences that warning for the whole activity.
 */
@SuppressLint("HandlerLeak")
public class BrandsActivity extends AWOBasicActivity {

	/**
	 * Delay in milliseconds before a grid is built from stored rows; the handler then checks that
	 * the gallery still shows the same brand, so covers passed during a scroll build nothing.
	 */
	private static final long BRAND_ACTIONTIME = 3000;

	/**
	 * Message.what value by which the delayed handler in setBrandInAction recognises its own
	 * message.
	 */
	private static final int BRAND_ACTION_CODE = 9;

	/**
	 * Child indexes of layout_tab_one: the splash page, shown until brands exist, and the brand
	 * gallery page.
	 */
	public static final int PAGE_SPLASH = 0;

	public static final int PAGE_SELECTBRANDLIST = 1;

	private CoverBrandGallery coverBrandGallery;

	/**
	 * Static, so listeners and both download tasks reach the same adapter; prepareBrands replaces
	 * it, and TaskDownloadBrandAWO replaces its list.
	 */
	public static CoverBrandAdapter coverBrandAdapter = null;

	/**
	 * Brand currently centred in the gallery; TaskDownloadBIA compares its brandId with its own id
	 * to decide whether its result still belongs on screen.
	 */
	public static T_Brand selectedBrand;

	public ViewFlipper layout_tab_one;

	/**
	 * Holds one TableLayout page of model tiles per MAX_ROW rows; onPrevBIA and onNextBIA flip
	 * between the pages.
	 */
	public ViewFlipper layout_bia;

	private ImageView btnBIAPrev;

	private ImageView btnBIANext;

	/**
	 * One slot per brand id, holding that brand's running download or null; a non-null slot stops
	 * a second download of the same brand from starting.
	 */
	private TaskDownloadBIA[] taskDownloadBIA;

	public Animation animBIASlideTop;
	public Animation animBIASlideDown;
	private TextSwitcher labelBrandTitle;
	public Typeface fontHeader;

	/**
	 * Page indicators: each child is a row of dots with one dot enlarged, so showing child n
	 * highlights dot n.
	 */
	public ViewFlipper layout_dots_bia;
	public ViewFlipper layout_dots_brands;
	/**
	 * Brand last selected or restored; onResume compares it with the stored preference to decide
	 * whether to move the gallery, and reload refreshes this brand.
	 */
	public String last_active_brandName = "";
	public boolean isAuto2000 = false;
	public int lastPage = PAGE_SPLASH;

	private ArrayList<BrandInAction> listBrandInAction = null;

	/**
	 * Non-null while a brand-list download runs; getBrandList checks it so that only one download
	 * starts, and isDownloadComplete reads it to gate refresh.
	 */
	private TaskDownloadBrandAWO _taskDownloadBrandAWO = null;
	private int MAX_BIA_BUFFER_COUNT = 15;
	private TextView tv_last_upd_date;
	private BIAGestureListener biaGestureListener = new BIAGestureListener();
	private GestureDetector biaGestureDetector = null;
	/**
	 * Set by the gallery's touch listener and cleared by the next selection, so only selections
	 * that follow a touch are saved to preferences; setSelection calls in code leave the stored
	 * brand unchanged.
	 */
	private boolean userTouchBrand = false;
	/**
	 * String form of isAuto2000, passed to GetBrandWS.
	 */
	private String isAuto2000String = "false";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_brands);

		// The result of Constan.getApp() is kept both as a boolean, for the database query, and as
		// a string, for the brand web service.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			isAuto2000 = true;
			isAuto2000String = "true";
		} else {
			isAuto2000 = false;
			isAuto2000String = "false";
		}
		fontHeader = Typeface.createFromAsset(getAssets(),
				"fonts/sneakers.ttf");

		animBIASlideTop = AnimationUtils.loadAnimation(this,
				R.anim.popup_show_to_top);
		animBIASlideDown = AnimationUtils.loadAnimation(this,
				R.anim.popup_show_to_down);

		// Create a simple gesture detector, by
		// extending GestureDetector.SimpleOnGestureListener and overriding
		// onFling()
		biaGestureDetector = new GestureDetector(biaGestureListener);

		this.layout_tab_one = (ViewFlipper) this
				.findViewById(R.id.layout_tab_one);
		this.layout_dots_bia = (ViewFlipper) this
				.findViewById(R.id.layout_dots_bia);
		this.layout_dots_brands = (ViewFlipper) this
				.findViewById(R.id.layout_dots_brands);

		TextView tv_header2 = (TextView) findViewById(R.id.tv_header);
		tv_header2.setTypeface(null, Typeface.BOLD);

		// -----------------------------------------------------------------------------------
		this.labelBrandTitle = (TextSwitcher) this
				.findViewById(R.id.TextBrandTitle);
		// Builds each child of the TextSwitcher the same way (24, bold header font, black with a
		// white shadow, bottom-centred), so the title changes by animating between two views that
		// look alike.
		this.labelBrandTitle.setFactory(new ViewFactory() {
			public View makeView() {
				TextView t = new TextView(getBaseContext());
				t.setTextSize(24);
				t.setTextColor(getResources().getColor(android.R.color.black));
				t.setTypeface(fontHeader, Typeface.BOLD);
				t.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				t.setShadowLayer(1, -.5f, -.5f,
						getResources().getColor(android.R.color.white));
				return t;
			}
		});

		this.labelBrandTitle.clearAnimation();
		this.labelBrandTitle.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_in));
		this.labelBrandTitle.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_up_out));
		// ----------------------------------------------------------------------------------

		this.layout_bia = (ViewFlipper) this.findViewById(R.id.layout_bia);
		// Returning false lets touches pass on; swipes over the grid are detected in
		// dispatchTouchEvent instead.
		this.layout_bia.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		this.btnBIAPrev = (ImageView) this.findViewById(R.id.btnBIAPrev);
		this.btnBIANext = (ImageView) this.findViewById(R.id.btnBIANext);

		// Allocated before prepareBrands, because the gallery setup leads to getBrandInAction,
		// which indexes this array.
		this.taskDownloadBIA = new TaskDownloadBIA[MAX_BIA_BUFFER_COUNT];

		this.coverBrandGallery = (CoverBrandGallery) this
				.findViewById(R.id.BrandGallery01);
		prepareBrands();

		setLastUpdateToLayout();
	}

	/**
	 * Shows the newest lastSynchDate over all t_model rows (empty where clause) as relative time;
	 * setBIALayout calls it again after each rebuild.
	 */
	private void setLastUpdateToLayout() {
		this.tv_last_upd_date = (TextView) findViewById(R.id.tv_last_upd_date);
		this.tv_last_upd_date.setText("Last sync date : "
				+ prettyDate(Utility.getLastUpdateDateFromTable(this,
						"t_model", "lastSynchDate", "")));
	}

	/**
	 * Turns a "yyyy-MM-dd HH:mm:ss" string into PrettyTime's wording measured from now; a
	 * 10-character date-only value gets " 00:00:00" appended so one pattern parses both forms.
	 * Null input returns null.
	 */
	private String prettyDate(String sDate) {
		String s = null;
		if (sDate == null)
			return s;
		if (sDate.length() == 10)
			sDate += " 00:00:00";

		Utility.getDayName(sDate, "yyyy-MM-dd HH:mm:ss");
		PrettyTime t = new PrettyTime(new Date());
		Date then = Utility.String2Date(sDate, "yyyy-MM-dd HH:mm:ss");
		t.approximateDuration(then);

		s = t.format(then);

		return s;
	}

	/**
	 * Builds a fresh adapter from getBrandList; only with at least one brand does it prepare
	 * covers, wire the gallery, build one dot row per brand and switch to the gallery page. With
	 * no brands the splash page stays while the download started by getBrandList runs.
	 */
	private void prepareBrands() {
		coverBrandAdapter = new CoverBrandAdapter(this);
		coverBrandAdapter.list = getBrandList();

		// Drops the gallery's old child views before it is given the new adapter.
		this.coverBrandGallery.removeAllViewsInLayout();

		if (coverBrandAdapter.list.size() >= 1) {
			coverBrandAdapter.initiate();
			// A failure while making reflected covers is only logged; the gallery is still set up.
			try {
				coverBrandAdapter.createReflectedImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			setLayoutBrands();
			buildDots_Brands(coverBrandAdapter.list.size());
			this.layout_tab_one.setDisplayedChild(PAGE_SELECTBRANDLIST);
			lastPage = PAGE_SELECTBRANDLIST;
		}

	}

	/**
	 * Reads brands from the database and drops each one whose name equals a forbidden entry,
	 * ignoring case; e.g. rows "X", "Others" and "ASTRA WORLD" give a list holding only "X". If
	 * nothing is left and no download runs, TaskDownloadBrandAWO starts, yet the empty list is
	 * still returned.
	 */
	private ArrayList<T_Brand> getBrandList() {
		ArrayList<T_Brand> _buf = Utility.getBrandListAWOFromDB(this, isAuto2000);
		ArrayList<T_Brand> result = new ArrayList<T_Brand>();

		String[] forbid = { "astra world", "astraworld", "other", "others" };

		boolean ada;
		for (int i = 0; i < _buf.size(); i++) {
			// ada is reset for each brand and set when its name matches any forbidden entry.
			ada = false;
			for (int j = 0; j < forbid.length; j++) {
				if (forbid[j].equalsIgnoreCase(_buf.get(i).brandName)) {
					ada = true;
					break;
				}
			}

			if (!ada) {
				result.add(_buf.get(i));
			}
		}

		if (result.size() < 1 && _taskDownloadBrandAWO == null) {
			_taskDownloadBrandAWO = new TaskDownloadBrandAWO();
			_taskDownloadBrandAWO.execute();
		}
		return result;
	}

	/**
	 * Formats the string resource progress_specificdata with the brand name followed by the
	 * progress in brackets, e.g. "X[40]"; when hiding, the message is empty.
	 */
	private void showBIAProgress(boolean show, String brandName, int progress) {
		showBIAProgress(show, (show == false ? "" : getString(
				R.string.progress_specificdata, brandName + "[" + progress
						+ "]")));
	}

	/**
	 * Shows or hides the progress bar and its label together; both views are looked up on every
	 * call.
	 */
	private void showBIAProgress(boolean show, String msg) {
		ProgressBar pb_bia = (ProgressBar) this.findViewById(R.id.pb_bia);
		pb_bia.setVisibility((show ? View.VISIBLE : View.GONE));

		TextView LabelBIAProgress = (TextView) this
				.findViewById(R.id.LabelBIAProgress);
		LabelBIAProgress.setVisibility((!show ? View.GONE : View.VISIBLE));
		LabelBIAProgress.setText(msg);

	}

	private void setCoverBrandTitle(String title) {
		this.labelBrandTitle.setText(title.toUpperCase());
	}

	/**
	 * main thread
	 */
	private void setBrandInAction(final String brandId, final int pos,
			final String brandName, boolean _refreshFlag) {
		// An empty id or name changes nothing: no title, progress or grid update.
		if (Utility.isEmpty(brandId) || Utility.isEmpty(brandName))
			return;

		setCoverBrandTitle(brandName);

		// With no stored model-action rows, getBrandInAction starts a download and returns null
		// here, so hiding progress and building the grid are left to
		// TaskDownloadBIA.onPostExecute.
		if (getCountModelInAction(brandName) < 1) {
			showBIAProgress(true, "Loading " + brandName);
			listBrandInAction = getBrandInAction(brandName, _refreshFlag);
			if (listBrandInAction != null) {
				setBIALayout(listBrandInAction, brandName);
				showBIAProgress(false, "");
			}
		} else {
			// if data is still available in table model action, show data after
			// 3 sec
			if (!"".equalsIgnoreCase(brandId)) {
				// brandId must parse as an int; the message carries it and the list index of the
				// selected brand.
				Message msg = new Message();
				msg.what = BRAND_ACTION_CODE;
				msg.arg1 = Integer.parseInt(brandId);
				msg.arg2 = pos;
				// The new Handler is bound to the main thread's looper, because this method runs
				// on the main thread, and it receives the message after BRAND_ACTIONTIME.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case BRAND_ACTION_CODE:
							// The grid is built only if the gallery still shows the same list
							// index, or if the message was sent for index 0. E.g. index 2
							// selected, then index 3 within three seconds: pos 3 differs from arg2
							// 2 and arg2 is not 0, so the message is dropped.
							int pos = coverBrandAdapter
									.getPosition(coverBrandGallery
											.getSelectedItemPosition());
							if (pos != msg.arg2)
								if (msg.arg2 != 0)
									break;
							showBIAProgress(true, "Loading " + brandName);
							listBrandInAction = getBrandInAction(brandName,
									false);
							if (listBrandInAction != null) {
								setBIALayout(listBrandInAction, brandName);
								showBIAProgress(false, "");
								break;
							}
							// When getBrandInAction returns null, this returns without calling
							// super.handleMessage and leaves the progress shown.
							return;
						}
						super.handleMessage(msg);
					}
				}.sendMessageDelayed(msg, BRAND_ACTIONTIME);
			}
		}
	}

	/**
	 * Counts the stored model-action rows for the brand's models; an empty name counts as zero.
	 */
	private int getCountModelInAction(String brandName) {
		if (Utility.isEmpty(brandName))
			return 0;

		ArrayList<T_Model> t_model = CatalogueGroup.getModelListFromDB(this,
				brandName);
		ArrayList<T_Model_Action> t_model_action = CatalogueGroup
				.getModelInActionFromDB(this, t_model);
		return t_model_action.size();
	}

	/**
	 * Returns the stored action tiles of a brand, or null. With isRefresh it starts a download for
	 * the brand (unless one already runs) and always returns null; otherwise it returns tiles when
	 * both model and action rows exist, and starts a download when either is empty. Downloaded
	 * data reaches the screen through TaskDownloadBIA.onPostExecute, not through this return
	 * value.
	 */
	public ArrayList<BrandInAction> getBrandInAction(String brandName,
			boolean isRefresh) {
		if (Utility.isEmpty(brandName))
			return null;

		ArrayList<T_Model> t_model = CatalogueGroup.getModelListFromDB(this,
				brandName);
		ArrayList<T_Model_Action> t_model_action = CatalogueGroup
				.getModelInActionFromDB(this, t_model);

		// The brand id doubles as the index into taskDownloadBIA.
		int bid = T_Brand.getBrandID(this.getBaseContext(), brandName);
		if (isRefresh) {
			try {
				// The null check keeps one download per brand; onPostExecute and onCancelled clear
				// the slot.
				if (taskDownloadBIA[bid] == null) {
					// The last sync date is read only from this brand's rows; single quotes in the
					// name are doubled so it stays a valid SQL string literal.
					taskDownloadBIA[bid] = new TaskDownloadBIA(bid, brandName,
							Utility.getLastUpdateDateFromTable(this, "t_model",
									"lastSynchDate", "where upper(brandName) = upper('"
											+ brandName.replace("'", "''") + "')"), t_model,
							t_model_action);
					taskDownloadBIA[bid].execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		if (t_model.size() >= 1 && t_model_action.size() >= 1) {
			return getBrandInAction(t_model, t_model_action);
		} else {
			try {
				if (taskDownloadBIA[bid] == null) {
					taskDownloadBIA[bid] = new TaskDownloadBIA(bid, brandName,
							Utility.getLastUpdateDateFromTable(this, "t_model",
									"lastSynchDate", "where upper(brandName) = upper('"
											+ brandName.replace("'", "''") + "')"), t_model,
							t_model_action);
					taskDownloadBIA[bid].execute();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Turns action rows into BrandInAction beans. The brand name comes from the last model row and
	 * the id from T_Brand; each bean gets that id and name plus the action's thumbnail and
	 * modelId. With no model rows the name stays empty.
	 */
	private ArrayList<BrandInAction> getBrandInAction(
			ArrayList<T_Model> t_model, ArrayList<T_Model_Action> t_model_action) {
		ArrayList<BrandInAction> _buffer = new ArrayList<BrandInAction>();
		BrandInAction _b;
		T_Model t;
		T_Model_Action t_;
		String brandName = "";
		for (int i = 0; i < t_model.size(); i++) {
			t = t_model.get(i);
			brandName = t.brandName;
		}

		int bid = T_Brand.getBrandID(getBaseContext(), brandName);
		for (int i = 0; i < t_model_action.size(); i++) {
			t_ = t_model_action.get(i);
			_b = new BrandInAction(String.valueOf(bid), brandName,
					t_.maThumbnailImg, t_.modelId);

			_buffer.add(_b);
		}

		return _buffer;
	}

	/**
	 * Loads the brand's models from the database, one tile per model, before the layout is built.
	 */
	private void setBIALayout(ArrayList<BrandInAction> list, String brandName) {
		ArrayList<T_Model> models = CatalogueGroup.getModelListFromDB(this,
				brandName);
		setBIALayout(list, models, brandName);
	}

	/**
	 * Rebuilds the grid with one tile per model, not per action, each tile given that model's
	 * actions. Tiles go MAX_COL to a row and MAX_ROW rows to a page, each page a TableLayout child
	 * of layout_bia.
	 */
	private void setBIALayout(ArrayList<BrandInAction> list,
			ArrayList<T_Model> models, String brandName) {
		int screenType = getScreenType();
		int screenWidth = getScreenWidth();
		getScreenHeight();

		// Clears and hides everything first, so a null or empty list leaves the area blank with
		// both arrows hidden.
		this.layout_bia.removeAllViews();
		this.layout_bia.setVisibility(View.INVISIBLE);
		this.btnBIAPrev.setVisibility(View.INVISIBLE);
		this.btnBIANext.setVisibility(View.INVISIBLE);

		if (list == null)
			return;
		if (list.size() < 1)
			return;

		d(brandName + " preparing layout for " + list.size()
				+ " items for " + models.size() + " vehicles");

		BrandInAction _b;

		int MAX_COL = 2;
		int MAX_ROW = 1;
		int bia_width = 140;
		int bia_height = 110;

		int left_margin = 10;
		int top_margin = 5;
		int bottom_margin = 5;
		// Screen types below 2 keep the defaults, with smaller tiles at width 240 and three
		// columns at width 480; larger types get bigger tiles in pages of 3 columns by 2 rows,
		// with four columns from width 700.
		if (screenType < 2) {
			if (screenWidth == 240) {
				bia_width = 110;
				bia_height = 80;
				left_margin = 4;
			}

			if (screenWidth == 480) {
				MAX_COL = 3;
			}
		} else {
			MAX_COL = 3;
			MAX_ROW = 2;
			bia_width = 190;
			bia_height = 160;

			left_margin = 5;
			top_margin = 5;
			bottom_margin = 5;
			if (screenWidth >= 700) {
				MAX_COL = 4;
			}
		}

		// In landscape each page holds one row, and six columns from width 800.
		if (Utility.isLandscape(this)) {
			if (screenWidth >= 800)
				MAX_COL = 6;
			MAX_ROW = 1;
		}

		// Number of the row being filled on the current page, starting at 1.
		int rowCount = 1;
		TableLayout table_bia = new TableLayout(this);
		TableLayout.LayoutParams tlp = new TableLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tlp.gravity = Gravity.CENTER;
		table_bia.setLayoutParams(tlp);
		table_bia.setGravity(Gravity.CENTER);
		this.layout_bia.addView(table_bia);
		d(">>>>>>>>>>adding page of " + this.layout_bia.getChildCount());

		TableRow row = new TableRow(this);
		TableRow.LayoutParams l1;
		// BIAView.PAUSE is set while tiles are created and cleared afterwards; onPause and
		// onResume set the same flag.
		BIAView.PAUSE = true;
		int MODELCOUNT = models.size();
		for (int i = 0; i < MODELCOUNT; i++) {
			// Column of this tile; e.g. with MAX_COL 3, models 0 to 4 get columns 0, 1, 2, 0, 1.
			int y = i % MAX_COL;
			// A new page starts once the current page has taken MAX_ROW rows; e.g. MAX_COL 2,
			// MAX_ROW 1 and 5 models give pages of 2, 2 and 1 tiles.
			if (rowCount > MAX_ROW) {
				table_bia = new TableLayout(this);
				table_bia.setLayoutParams(tlp);
				table_bia.setGravity(Gravity.CENTER);
				this.layout_bia.addView(table_bia);
				d(">>>>>>>>>>adding page of "
						+ this.layout_bia.getChildCount());
				rowCount = 1;
			}

			String _modelId = models.get(i).modelId;
			// ambil semua s_model_action where modelId
			ArrayList<BrandInAction> aModelList = new ArrayList<BrandInAction>();
			for (int p = 0; p < list.size(); p++) {
				_b = list.get(p);
				if (_b.modelId.equalsIgnoreCase(_modelId)) {
					aModelList.add(_b);
				}
			}
			BIAView _v = new BIAView(this, aModelList, models.get(i).modelName);
			_v.setId(99 + i);
			_v.setModel(models.get(i));
			_v.setClickable(true);
			// Opens the model detail screen with the tile's model fields under request code 65,
			// through the parent activity when there is one, so both the result and the zoom
			// transition belong to the hosting activity.
			_v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BIAView _v = (BIAView) v;
					Intent i = new Intent(getBaseContext(),
							Catalog_Model_Dtl_Act.class);
					if (DEBUG)
						_v.getModel().printVar();
					// imageUrl
					i.putExtra("imageUrl", _v.getModel().mainImageUrl);
					i.putExtra("modelId", _v.getModel().modelId);
					i.putExtra("modelName", _v.getModel().modelName);
					i.putExtra("brandId", String.valueOf(T_Brand.getBrandID(
							getBaseContext(), _v.getModel().brandName)));
					i.putExtra("brandName", _v.getModel().brandName);
					if (getParent() != null)
						getParent().startActivityForResult(i, 65);
					else
						startActivityForResult(i, 65);
					if (getParent() != null)
						Transition.set(getParent(), R.anim.zoom_enter,
								R.anim.zoom_exit);
					else
						Transition.set(BrandsActivity.this, R.anim.zoom_enter,
								R.anim.zoom_exit);
				}
			});

			l1 = new TableRow.LayoutParams(bia_width, bia_height);
			// Only tiles in a page's last row get a bottom margin.
			l1.setMargins(left_margin, top_margin, 0,
					(rowCount == MAX_ROW ? bottom_margin : 0));
			row.addView(_v, l1);

			d("(models=" + i + ")" + "table_bia.getChildCount()="
					+ table_bia.getChildCount() + ", y=" + y + ",rowCount="
					+ rowCount + ",MAX_ROW=" + MAX_ROW);
			// A row is added to the page when it fills its last column or holds the last model, so
			// a partial final row is kept.
			if (y == (MAX_COL - 1)) {
				row.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this,
						R.anim.layout_animation_table));

				table_bia.addView(row);
				row = new TableRow(this);
				rowCount++;
			} else {
				if (i == (MODELCOUNT - 1)) {
					row.setLayoutAnimation(AnimationUtils
							.loadLayoutAnimation(this,
									R.anim.layout_animation_table));

					table_bia.addView(row);
				}
			}
		}
		BIAView.PAUSE = false;

		// Only the next arrow is shown, when there is more than one page; the previous arrow stays
		// hidden from the reset above, since page 0 is showing.
		this.btnBIANext
				.setVisibility((layout_bia.getChildCount() > 1 ? View.VISIBLE
						: View.INVISIBLE));

		// One dot row per page, so the dots follow the grid through the same flips.
		this.buildDots_BIA(this.layout_bia.getChildCount());
		this.layout_bia.setVisibility(View.VISIBLE);
		this.layout_bia.clearAnimation();
		this.layout_bia.startAnimation(animBIASlideDown);
		setLastUpdateToLayout();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * On large screens of the listed widths the gallery gets a fixed height of 360 below the brand
	 * dots; every screen gets the adapter, a negative spacing so covers overlap, the listeners and
	 * a starting selection.
	 */
	private void setLayoutBrands() {
		int screenType = getScreenType();
		int screenWidth = getScreenWidth();

		if (screenType >= 2 && (screenWidth >= 1024 || screenWidth == 600
				|| screenWidth == 640 || screenWidth == 800)) {
			RelativeLayout.LayoutParams cg = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 360);
			cg.setMargins(0, 15, 0, 0);
			cg.addRule(RelativeLayout.BELOW, this.layout_dots_brands.getId());
			coverBrandGallery.setLayoutParams(cg);
		}
		coverBrandGallery.setAdapter(coverBrandAdapter);
		coverBrandGallery.setSpacing(-30);
		coverBrandGallery.setAnimationDuration(1000);
		coverBrandGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						final CoverBrandAdapter adapter = (CoverBrandAdapter) parent
								.getAdapter();

						// we find out if the touched view is centered
						if (coverBrandGallery.getSelectedItemPosition() == position) {
							// Gallery positions are mapped to list indexes by adapter.getPosition.
							position = adapter.getPosition(position);
							selectedBrand = adapter.list.get(position);
							Intent intent = new Intent();
							intent.putExtra("brandId", selectedBrand.brandId);
							intent.putExtra("brandName",
									selectedBrand.brandName);
							intent.putExtra("imageUrl",
									selectedBrand.imageUrl);
							intent.putExtra("isServiceAvailable",
									selectedBrand.isServiceAvailable);
							intent.putExtra("isShowInCatalogue",
									selectedBrand.isShowInCatalogue);
							if (getParent() == null)
								intent.setClass(getApplicationContext(),
										VehiclesActivity.class);
							else
								intent.setClass(getParent(),
										VehiclesActivity.class);

							// The intent is pushed on the parent under "VEHICLES_CODE", which
							// needs the activity to be hosted by a CatalogueGroup.
							last_active_brandName = selectedBrand.brandName;
							((CatalogueGroup) getParent()).push(
									"VEHICLES_CODE", intent);
						}
					}
				});

		// Selection events also fire as covers pass the centre during a fling; each one runs
		// setBrandInAction, and the position check in the delayed handler stops grids from being
		// built for brands that were passed.
		coverBrandGallery.setCallbackDuringFling(true);

		// Returning false lets the gallery handle the touch itself; the flag only marks the next
		// selection as the user's.
		coverBrandGallery.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userTouchBrand = true;
				return false;
			}
		});

		coverBrandGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {

						CoverBrandAdapter adapter = (CoverBrandAdapter) arg0
								.getAdapter();
						// The mapped list index picks both the dot row and the selected brand.
						position = adapter.getPosition(position);
						layout_dots_brands.setDisplayedChild(position);
						selectedBrand = adapter.list.get(position);

						// Only a selection that follows a touch is saved as the active brand.
						if (userTouchBrand) {
							SharedPreferences sp_user = getApplicationContext()
									.getSharedPreferences(
											"USER_PREF",
											Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = sp_user.edit();
							editor.putString("active_brandName",
									selectedBrand.brandName);
							editor.commit();
							userTouchBrand = false;
						}
						last_active_brandName = selectedBrand.brandName;
						// Passes the list index, which the delayed handler compares with the
						// mapped current selection.
						setBrandInAction(selectedBrand.brandId, position,
								selectedBrand.brandName, false);

					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Starts on the last active brand: its offset from seekBrandName is added to a large base;
		// e.g. 5 covers give 1073741823 % 5 = 3, so the selection is 3 + 1073741823 + xSelected.
		int xSelected = coverBrandAdapter.seekBrandName(last_active_brandName);
		int logoCount = coverBrandAdapter.getCoverCount();
		this.coverBrandGallery.setSelection(1073741823 % logoCount
				+ 1073741823 + xSelected);

	}

	@Override
	protected void onPause() {
		// Sets the same BIAView flag that setBIALayout sets while building tiles.
		BIAView.PAUSE = true;

		super.onPause();
	}

	@Override
	protected void onResume() {
		BIAView.PAUSE = false;

		super.onResume();

		// Brand saved by the last touched selection, or empty when none was saved.
		String active_brandName = getApplicationContext()
				.getSharedPreferences("USER_PREF", Context.MODE_PRIVATE)
				.getString("active_brandName", "");

		int logoCount = coverBrandAdapter.getCoverCount();
		// A stored "astra world" name is never in the gallery, since getBrandList filters it, so a
		// random cover is chosen; the bound is the mapped index of the last brand plus one.
		if (active_brandName.equalsIgnoreCase("astraworld")
				|| active_brandName.equalsIgnoreCase("astra world")) {
			int xSelected = Utility.random.nextInt(coverBrandAdapter
					.getPosition(coverBrandAdapter.list.size() - 1) + 1);
			this.coverBrandGallery.setSelection(1073741823 % logoCount
					+ 1073741823 + xSelected, true);
			// Recording the stored name makes the check below skip a second move.
			this.last_active_brandName = active_brandName;
		}

		// Otherwise the gallery moves only when the stored brand differs from the current one and
		// is not one of the filtered names.
		if (!this.last_active_brandName.equalsIgnoreCase(active_brandName))
			if (!active_brandName.equalsIgnoreCase("astraworld")
					&& !active_brandName.equalsIgnoreCase("astra world")
					&& !active_brandName.equalsIgnoreCase("other")
					&& !active_brandName.equalsIgnoreCase("others")) {
				int xSelected = coverBrandAdapter.seekBrandName(active_brandName);
				this.coverBrandGallery.setSelection(1073741823 % logoCount
						+ 1073741823 + xSelected);

				this.last_active_brandName = active_brandName;
			}
	}

	/**
	 * Flips the grid and its dots back one page together, keeping their displayed children in
	 * step; moving back from page 1 to page 0 hides the previous arrow.
	 */
	public void onPrevBIA(View v) {
		this.layout_bia.clearAnimation();
		this.layout_bia.setInAnimation(GUI.inFromLeftAnimation());
		this.layout_bia.setOutAnimation(GUI.outToRightAnimation());

		int _currentPage = this.layout_bia.getDisplayedChild();
		int pageCount = this.layout_bia.getChildCount();
		this.layout_bia.showPrevious();
		this.layout_dots_bia.showPrevious();

		if (_currentPage == 1)
			this.btnBIAPrev.setVisibility(View.INVISIBLE);
		if (pageCount > 0)
			this.btnBIANext.setVisibility(View.VISIBLE);
	}

	/**
	 * Flips the grid and its dots forward together; arriving at the last page hides the next
	 * arrow, e.g. with 3 pages, moving from page 1 (pageCount - 2) to page 2.
	 */
	public void onNextBIA(View v) {
		this.layout_bia.clearAnimation();
		this.layout_bia.setInAnimation(GUI.inFromRightAnimation());
		this.layout_bia.setOutAnimation(GUI.outToLeftAnimation());

		int _currentPage = this.layout_bia.getDisplayedChild();
		int pageCount = this.layout_bia.getChildCount();
		this.layout_bia.showNext();
		this.layout_dots_bia.showNext();

		if (_currentPage == pageCount - 2)
			this.btnBIANext.setVisibility(View.INVISIBLE);
		if (pageCount > 0)
			this.btnBIAPrev.setVisibility(View.VISIBLE);
	}

	/**
	 * Every touch is fed to the gesture detector before normal dispatch, so flings are seen even
	 * when a child view consumes them; an exception during dispatch is logged and the event
	 * reported unhandled.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (biaGestureDetector != null)
			biaGestureDetector.onTouchEvent(ev);

		try {
			return super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Turns horizontal flings into arrow clicks: more than 120 px across, faster than 200 px/s,
	 * with vertical drift of at most 250 px. E.g. x 400 to x 250 moves 150 to the left, so next is
	 * clicked; the isShown checks stop flips past either end.
	 */
	class BIAGestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Check movement along the Y-axis. If it is too large,
			// then dismiss the swipe.
			if (Math.abs(e1.getY() - e2.getY()) > 250)
				return false;

			// Swipe from right to left.
			// The swipe needs to exceed a certain distance
			// and a certain velocity.
			if (e1.getX() - e2.getX() > 120
					&& Math.abs(velocityX) > 200) {
				if (btnBIANext.isShown())
					btnBIANext.performClick();
			} else

			// Swipe from left to right.
			if (e2.getX() - e1.getX() > 120
					&& Math.abs(velocityX) > 200) {
				if (btnBIAPrev.isShown())
					btnBIAPrev.performClick();
			}

			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Rebuilds the grid for the selected brand, since column and row counts depend on orientation
	 * and width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int position = coverBrandAdapter.getPosition(coverBrandGallery
				.getSelectedItemPosition());
		setBrandInAction(coverBrandAdapter.list.get(position).brandId,
				position, coverBrandAdapter.list.get(position).brandName, false);
	}

	/**
	 * Shows the page at index of layout_tab_one, sliding in the given direction, and records it in
	 * lastPage.
	 */
	public void movePage(int index, boolean moveFromRightToLeft) {
		this.layout_tab_one.clearAnimation();
		if (moveFromRightToLeft) {
			this.layout_tab_one.setInAnimation(GUI.inFromRightAnimation());
			this.layout_tab_one.setOutAnimation(GUI.outToLeftAnimation());
		} else {
			this.layout_tab_one.setInAnimation(GUI.inFromLeftAnimation());
			this.layout_tab_one.setOutAnimation(GUI.outToRightAnimation());
		}
		this.layout_tab_one.setDisplayedChild(index);
		lastPage = index;
	}

	/**
	 * Runs GetBIA.reqGetBIASync for one brand on a background thread, passing the brand's last
	 * sync date and its model and action lists. Progress shows before it starts; afterwards the
	 * slot is freed and the grid is rebuilt from the task's lists only if that brand is still
	 * selected.
	 */
	public class TaskDownloadBIA extends AsyncTask<Void, Void, Void> {
		private int brandId = -1;
		private String brandName = "";
		private String lastSyncDate = "";

		private ArrayList<T_Model> t_model;
		private ArrayList<T_Model_Action> t_model_action;

		public TaskDownloadBIA(int brandId, String brandName,
				String lastSyncDate, ArrayList<T_Model> t_model,
				ArrayList<T_Model_Action> t_model_action) {
			this.brandId = brandId;
			this.brandName = brandName;
			this.lastSyncDate = lastSyncDate;
			this.t_model = t_model;
			this.t_model_action = t_model_action;
		}

		@Override
		protected void onCancelled() {
			// Freeing the slot on cancel lets a later call start a new download for this brand.
			taskDownloadBIA[this.brandId] = null;

			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			showBIAProgress(true, "Loading " + this.brandName);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			GetBIA gb = new GetBIA(BrandsActivity.this, String.valueOf(brandId),
					this.lastSyncDate, this.brandName, this.t_model,
					this.t_model_action);
			gb.reqGetBIASync();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			taskDownloadBIA[this.brandId] = null;

			// selectedBrand.brandId is a string, so it is compared with the number as text;
			// results for a brand that was scrolled away from are not shown.
			if (selectedBrand.brandId.equals(String.valueOf(this.brandId))) {
				setBIALayout(getBrandInAction(t_model, t_model_action), t_model,
						this.brandName);
				showBIAProgress(false, "");
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * True when no brand-list download runs; it gates the refresh menu item and reload.
	 */
	private boolean isDownloadComplete() {
		return (_taskDownloadBrandAWO == null);
	}

	/**
	 * Fetches the brand list through GetBrandWS; doInBackground returns the count, or 0 on any
	 * exception. onPostExecute empties the adapter list, re-reads the database only when brands
	 * were received, and for a non-empty list rebuilds covers, gallery and dots and slides to the
	 * gallery page.
	 */
	public class TaskDownloadBrandAWO extends
			AsyncTask<Void, Void, Integer> {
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
				GetBrandWS brandList = new GetBrandWS(BrandsActivity.this,
						isAuto2000String);
				return brandList.getBrands().size();
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			// The list is emptied first, so a failed or empty download leaves no stale brands in
			// the adapter.
			coverBrandAdapter.list.clear();
			if (result > 0)
				coverBrandAdapter.list = getBrandList();
			// Cleared after the re-read, so that an empty re-read starts no further download, and
			// so isDownloadComplete() turns true and refresh is enabled again.
			_taskDownloadBrandAWO = null;
			// With an empty list the splash page stays.
			if (coverBrandAdapter.list.size() < 1)
				return;
			coverBrandAdapter.initiate();
			try {
				coverBrandAdapter.createReflectedImages();
			} catch (Exception e) {
				e.printStackTrace();
			}

			setLayoutBrands();
			buildDots_Brands(coverBrandAdapter.list.size());
			movePage(PAGE_SELECTBRANDLIST, true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.catalog_dtl_menu, menu);
		return true;
	}

	/**
	 * Refresh is enabled only while no brand-list download runs.
	 */
	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		if (menu != null)
			menu.findItem(R.id.item_refresh).setEnabled(isDownloadComplete());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.item_refresh)
			reload();
		return true;
	}

	/**
	 * Does nothing while brands are still downloading. The refresh call starts a download for the
	 * current brand and returns null; the non-refresh call then builds the grid from stored rows
	 * at once, and when it also returns null, setBIALayout leaves the grid hidden.
	 */
	private void reload() {
		if (isDownloadComplete()) {
			showBIAProgress(true, "Refresh - Loading " + last_active_brandName);
			listBrandInAction = getBrandInAction(last_active_brandName, true);
			if (listBrandInAction == null)
				listBrandInAction = getBrandInAction(last_active_brandName,
						false);

			setBIALayout(listBrandInAction, last_active_brandName);
			showBIAProgress(false, "");
		}
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Pushes the credit simulation screen on the parent CatalogueGroup under "CREDITSIM_CODE".
	 */
	public void viewCreditSim(View v) {
		Intent i = new Intent(this, CreditSimActivity.class);
		((CatalogueGroup) getParent()).push("CREDITSIM_CODE", i);
	}

	/**
	 * Builds maxDot rows of maxDot dots, with dot i in row i enlarged from 9 to 14; e.g. 3 pages
	 * give 3 rows, and showing row 1 highlights the middle dot. The arrow handlers flip it with
	 * showNext and showPrevious alongside the grid.
	 */
	private void buildDots_BIA(int maxDot) {
		this.layout_dots_bia.removeAllViews();
		for (int i = 0; i < maxDot; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 14);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);

			for (int j = 0; j < maxDot; j++) {
				ImageView dot = new ImageView(this);
				dot.setScaleType(ScaleType.FIT_XY);
				dot.setImageResource(R.drawable.dot_dark_1);
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(
						9, 9);
				pDot.setMargins(10, 0, 10, 0);
				pDot.gravity = Gravity.CENTER;
				if (j == i) {
					pDot.width = 14;
					pDot.height = 14;
				}
				dot.setLayoutParams(pDot);
				ll.addView(dot);
			}
			this.layout_dots_bia.addView(ll);
		}
	}

	/**
	 * Same dot rows as buildDots_BIA, one per brand; the gallery's selection listener picks the
	 * row by list index with setDisplayedChild.
	 */
	private void buildDots_Brands(int maxDot) {
		this.layout_dots_brands.removeAllViews();
		for (int i = 0; i < maxDot; i++) {
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, 14);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);

			for (int j = 0; j < maxDot; j++) {
				ImageView dot = new ImageView(this);
				dot.setScaleType(ScaleType.FIT_XY);
				dot.setImageResource(R.drawable.dot_dark_1);
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(
						9, 9);
				pDot.setMargins(10, 0, 10, 0);
				pDot.gravity = Gravity.CENTER;
				if (j == i) {
					pDot.width = 14;
					pDot.height = 14;
				}
				dot.setLayoutParams(pDot);
				ll.addView(dot);
			}
			this.layout_dots_brands.addView(ll);
		}
	}
}
