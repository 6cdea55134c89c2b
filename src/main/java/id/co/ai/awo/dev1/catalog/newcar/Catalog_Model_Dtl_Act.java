/*
 * Shows the catalog detail screen for one car model. The screen has color and variant galleries, a
 * main image, accessory grids, price and specification dialogs, a 360-degree viewer launch, a
 * call-back request form and a hand-off to the credit calculator. Data comes from AsyncTask
 * subclasses that fill static handler objects in the background and then build views on the UI
 * thread in onPostExecute. Each task field is non-null only while its task runs and is nulled when
 * it ends, and isDownloadComplete reads these fields to gate reload and the refresh menu item.
 * onCreate reads the model and brand extras, loads the user profile and starts the model download,
 * whose completion calls setLayout; static fields keep the selected color, variant, gallery
 * positions and page indexes across instances until resetValues clears them.
 */
package id.co.ai.awo.dev1.catalog.newcar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyrotor.android.json.catalog.detail.Accessories;
import com.cyrotor.android.json.catalog.detail.CarVariantAWO;
import com.cyrotor.android.json.catalog.detail.ColorImage;
import com.cyrotor.android.json.catalog.detail.Get360Handler;
import com.cyrotor.android.json.catalog.detail.GetAccessoriesHandler;
import com.cyrotor.android.json.catalog.detail.GetModelDetailAWOHandler;
import com.cyrotor.android.json.catalog.detail.GetVariantDetailsHandler;
import com.cyrotor.android.json.catalog.detail.M_SpecDtl;
import com.cyrotor.android.json.catalog.detail.Model360;
import com.cyrotor.android.json.catalog.detail.VarPrice;
import com.cyrotor.android.json.catalog.detail.VarSpec;
import com.cyrotor.android.lib.APicture;
import com.cyrotor.android.lib.AWOBasicActivity;
import com.cyrotor.android.lib.CallJSON;
import com.cyrotor.android.lib.Constan;
import com.cyrotor.android.lib.DBHelper;
import com.cyrotor.android.lib.GUI;
import com.cyrotor.android.lib.LoaderImageViewCache;
import com.cyrotor.android.lib.RupiahWatcher;
import com.cyrotor.android.lib.SafeViewFlipper;
import com.cyrotor.android.lib.Utility;
import com.zenvevex.android.json.catalog.GetModelListHandler;
import com.zenvevex.android.json.catalog.Model;
import com.zenvevex.android.table.T_Brand;

import id.co.ai.awo.dev1.R;
import id.co.ai.awo.dev1.catalog.PictureDialog;
import id.co.ai.awo.dev1.catalog.See360;
import id.co.ai.awo.dev1.catalog.adapter.M_SpecExpandableListAdapter;
import id.co.ai.awo.dev1.catalog.user.User;
import id.co.ai.awo.dev1.creditsim.activity.CalculatorEdit;
import id.co.cyrotor.ai.dev1.global.AstraApplication;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Helpers such as d, showMsg, showDialogMsg, showDialogError, getScreenType and getScreenWidth are
 * called unqualified and come from AWOBasicActivity.
 */
public class Catalog_Model_Dtl_Act extends AWOBasicActivity {
	/**
	 * This flag is static, so it outlives a single instance. While it is true, setHeader installs
	 * the push-up header animations and setLayout loads the selected color's image once.
	 * TaskDownloadModel sets it false after the first layout, and resetValues sets it true again.
	 */
	public static boolean firstTime = true;
	/**
	 * Holds the variant last tapped in the variant gallery. viewDetail, viewPrices and onCreditCal
	 * refuse to act while it is null, and TaskDownloadVariants fetches details for its variantId.
	 */
	private static CarVariantAWO selectedCarVariant;
	/**
	 * Holds the current color. setDefaultHeader appends its name to the header, and
	 * TaskDownload360 requests frames for its colorId.
	 */
	private static ColorImage selectedColor;
	private ViewFlipper layoutHeader;
	private ViewFlipper layoutTwo;
	private ViewFlipper layoutAcc;
	/**
	 * Index of the child shown in layout_two, either PAGE_VEHICLES or PAGE_ACCESSORIES.
	 * moveMainPage skips the flip when asked for this same index, and viewAccessories uses it to
	 * decide whether to download.
	 */
	private static int lastPageV_A = 0;
	/**
	 * Index of the child shown in layout_acc, either PAGE_ACC_EXT or PAGE_ACC_INT, compared by
	 * moveSubPageAcc before flipping.
	 */
	private static int lastPageAcc = 0;
	private LoaderImageViewCache mainImage;
	/**
	 * Gallery positions that setLayout restores with setSelection, so a rebuilt screen reopens on
	 * the last tapped variant and color. The color position is saved only on a tap, not on a
	 * swipe.
	 */
	private static int LAST_SPEC_POSITION = 0;
	private static int LAST_COLOR_POSITION = 0;
	
	public String modelId, modelName, brandName, brandId, imageUrl;
	
	private Spinner _spinModel;
	private Gallery galleryColor;
	private Gallery galleryCarVariant;
	private GridView gridViewExt;
	private GridView gridViewInt;
	private TextView specText;
	private TextView labelProgress360;
	private RelativeLayout layout360;
	
	private ViewFlipper layout_dots;
	
	/**
	 * These handlers are static and shared by every instance. Background tasks fill them, and UI
	 * methods later read their lists: colors, variants, spec and price lists, exterior and
	 * interior accessories, and 360 frames.
	 */
	public static GetModelDetailAWOHandler dataModelHandler = new GetModelDetailAWOHandler();
	public static GetModelListHandler dataModelListHandler = new GetModelListHandler();
	
	public static GetVariantDetailsHandler dataVariantDetailsHandler = new GetVariantDetailsHandler();
	public static GetAccessoriesHandler dataAccessoriesHandler = new GetAccessoriesHandler();
	public static Get360Handler data360Handler = new Get360Handler();
	ProgressDialog progressDialog;
	
	/**
	 * Set by onActivityResult once the credit calculator returns RESULT_OK. onBackPressed then
	 * reports back to its caller instead of resetting the static state.
	 */
	public boolean isFromCalculator = false;
	/**
	 * Price text shown in the details dialog. It starts as "-" and takes a tapped variant's
	 * indicatorPrice, except when that price is "call".
	 */
	public String txtPrice = "-";
	
	//
	// Page index
	private final int PAGE_VEHICLES = 0;
	/**
	 * Child indexes of layout_two; lastPageV_A always holds one of these after resetValues or
	 * moveMainPage.
	 */
	private final int PAGE_ACCESSORIES = 1;
    /**
     * Request code passed to startActivityForResult in onCreditCal and matched in
     * onActivityResult.
     */
    private final int CREDIT_CALC = 200;
    
	// Acc sub page index
	private final int PAGE_ACC_EXT = 0;
	/**
	 * Child indexes of layout_acc, tracked through lastPageAcc.
	 */
	private final int PAGE_ACC_INT = 1;
	
	//
	// Async tasks
	private TaskDownloadModel _taskDownloadModel = null;
	/**
	 * Each task field is null when its task is idle. The start methods check it to avoid a second
	 * parallel run, onDestroy cancels whatever is non-null, and isDownloadComplete requires them
	 * all to be null.
	 */
	private TaskDownloadVariants _taskDownloadVariants = null;
	private TaskDownloadAccessories _taskDownloadAcc = null;
	private TaskDownload360 _taskDownload360 = null;
	/**
	 * Models of the brand chosen in the call-back dialog, read from the local database and copied
	 * into the model spinner.
	 */
	public Vector<Model> _list = null;
	private TaskLucy _taskLucy = null;
	private LoadModelList _taskModelList = null;
	
	/**
	 * Filled by loadUserProfile during onCreate; viewLucy reads it to prefill the call-back form.
	 */
	User user = new User();
	
	/**
	 * Adapter behind the call-back dialog's model spinner. It is recreated each time the dialog
	 * opens and refilled on every brand selection or LoadModelList result.
	 */
	private ArrayAdapter<Model> _dummyModelAdapter = null;
	
	/**
	 * Limits setLayout's automatic reload on an empty variant list to one attempt per instance.
	 */
	private int refreshCountVariant = 0;
	
	/**
	 * The extras imageUrl, modelId, modelName, brandId and brandName are read straight from
	 * getExtras(), so the starting intent must carry a bundle. The header is set first so
	 * TaskDownloadModel.onPreExecute can flip it to the progress text.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catalog_model_dtl);
		
		imageUrl = getIntent().getExtras().getString("imageUrl");
		modelId = getIntent().getExtras().getString("modelId");
		modelName = getIntent().getExtras().getString("modelName");
		brandId = getIntent().getExtras().getString("brandId");
		brandName = getIntent().getExtras().getString("brandName");
		
		mainImage = (LoaderImageViewCache) findViewById(R.id.MainImage01);
		layout_dots = (ViewFlipper) findViewById(R.id.layout_dots);
		setDefaultHeader();
		
		loadUserProfile();
		// Start download
		startDownloadModel();
		
		// Sizes the image area for the current orientation. onConfigurationChanged runs it again.
		reCheckLayout();
	}
	
	/**
	 * The header is the model name, or the model name plus " - " and the color name when a color
	 * is chosen; for example model "X" with color "Red" gives "X - Red".
	 */
	private void setDefaultHeader() {
		if (selectedColor != null) {
			setHeader(modelName + " - " + selectedColor.colorImageName);
		} else {
			setHeader(modelName);
		}
	}
	
	/**
	 * Creates and starts a fresh TaskDownloadModel on every call and replaces the stored
	 * reference. It is called from onCreate, reload and the refresh menu item.
	 */
	private void startDownloadModel() {
		{
			_taskDownloadModel = new TaskDownloadModel();
			_taskDownloadModel.execute();
		}
	}
	
	/**
	 * Callers check _taskDownloadModel for null first, as onDestroy does, because this
	 * dereferences it.
	 */
	private void cancelDownloadModel() {
		_taskDownloadModel.cancel(true);
		_taskDownloadModel = null;
	}
	
	/**
	 * Same contract as cancelDownloadModel, for the 360 task.
	 */
	private void cancelDownload360() {
		_taskDownload360.cancel(true);
		_taskDownload360 = null;
	}
	
	/**
	 * flag is "details" or "prices". doInBackground returns it unchanged so onPostExecute can pick
	 * the dialog. A tap while a variant download is running is ignored.
	 */
	private void startDownloadVariants(String flag) {
		if (_taskDownloadVariants == null) {
			_taskDownloadVariants = new TaskDownloadVariants();
			_taskDownloadVariants.execute(flag);
		}
	}
	
	/**
	 * Ignored while an accessory download is running; TaskDownloadAccessories clears the field in
	 * onPostExecute.
	 */
	private void startDownloadAccessories() {
		if (_taskDownloadAcc == null) {
			_taskDownloadAcc = new TaskDownloadAccessories();
			_taskDownloadAcc.execute();
		}
	}
	
	/**
	 * Ignored while a 360 download is running; TaskDownload360 clears the field in onPostExecute.
	 */
	private void startDownload360() {
		if (_taskDownload360 == null) {
			_taskDownload360 = new TaskDownload360();
			_taskDownload360.execute();
		}
	}
	
	/**
	 * Returns every static navigation and selection value to its start state. The next instance
	 * then opens on the vehicles and exterior pages at gallery position 0, with no color or
	 * variant chosen and firstTime true.
	 */
	private void resetValues() {
		lastPageV_A = -1;
		lastPageAcc = -1;
		firstTime = true;
		
		lastPageV_A = PAGE_VEHICLES;
		lastPageAcc = PAGE_ACC_EXT;
		LAST_SPEC_POSITION = 0;
		LAST_COLOR_POSITION = 0;
		selectedColor = null;
		selectedCarVariant = null;
	}
	
	
	/**
	 * After a credit-calculator round trip, the caller gets result code -2 with extra
	 * isFromCatalogue=true, and the static state is kept. Otherwise the static state is reset
	 * before finishing.
	 */
	@Override
	public void onBackPressed() {
	    if(isFromCalculator){
	        Intent i = new Intent();
	        i.putExtra("isFromCatalogue", true);
	        setResult(-2, i);
	        this.finish();
	    } else {
	        resetValues();
	        this.finish();
	    }
	}
	
	/**
	 * The back key is routed through onBackPressed so both of its branches apply; every other key
	 * goes to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			res = true;
		} else
			res = super.onKeyDown(keyCode, event);
		return res;
	}
	
	/**
	 * Layout click handler that does the same reset-and-finish as a plain back press.
	 */
	public void onBackToCoverFlow(View view) {
		resetValues();
		this.finish();
	}
	
	public void viewCallUs(View v) {
		// The message text depends on which app flavor Constan.getApp() reports; Ok dials the
		// phone_callus resource through Utility.callPhone.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(getResources().getString(android.R.string.dialog_alert_title))
				.setMessage((Constan.getApp().equalsIgnoreCase("Auto2000"))?getResources().getString(R.string.call_us_auto2000):
				getResources().getString(R.string.call_us_awo)).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Utility.callPhone(Catalog_Model_Dtl_Act.this, getResources().getString(R.string.phone_callus));
					}
				}).setNegativeButton("Cancel", null).create();
		
		alertDialog.show();
	}
	
	/**
	 * Opens the call-back request form. Only one request runs at a time: while _taskLucy is
	 * non-null the user gets a wait message instead of the form.
	 */
	public void viewLucy(View v) {
		if (_taskLucy != null) {
			showDialogMsg(getResources().getString(R.string.msg_serverwait), R.drawable.lucywhite32,
					getResources().getString(R.string.label_lucy));
			return;
		}
		String loggedFlag = AstraApplication.getLoggedFlag(getApplicationContext());
		String isLogged = AstraApplication.getIsLogged(getApplicationContext());
		
		if ("N".equalsIgnoreCase(loggedFlag) || "".equalsIgnoreCase(loggedFlag)) {
			if (!"N".equalsIgnoreCase(isLogged)) {
				if (!"".equalsIgnoreCase(isLogged)) {
				}
			}
		}
		
		final Dialog _dialog = new Dialog(this);
		
		_dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		_dialog.setContentView(R.layout.cat_lucy);
		_dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.lucywhite32);
		_dialog.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);
		
		final EditText email = (EditText) _dialog.findViewById(R.id.email);
		final EditText phone = (EditText) _dialog.findViewById(R.id.phone);
		final EditText name = (EditText) _dialog.findViewById(R.id.name);
		
		
		// Prefilled from the profile loaded in onCreate. The name is first and last name joined by
		// a space and trimmed, so an empty last name leaves no trailing space.
		email.setText(user.getEmail());
		phone.setText(user.getPhone1());
		name.setText((user.getFirstName() + " " + user.getLastName()).trim());
		
		// The model spinner starts empty; the brand spinner's listener below fills it.
		_dummyModelAdapter = new ArrayAdapter<Model>(this, android.R.layout.simple_spinner_item);
		_dummyModelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_spinModel = (Spinner) _dialog.findViewById(R.id.SpinnerModel);
		_spinModel.setAdapter(_dummyModelAdapter);
		
		ArrayAdapter<T_Brand> adapter = null;
		
		// In one app flavor the brand spinner holds only the current brand, built from this
		// screen's extras. Otherwise it lists the brands held by BrandsActivity.coverBrandAdapter.
		if (Constan.getApp().equalsIgnoreCase("Auto2000")) {
			List<T_Brand> listbrand = new ArrayList<T_Brand>();
			T_Brand brand = new T_Brand(brandId, brandName, imageUrl, "", "", "", "", "", "", "", "");
			listbrand.add(brand);
			
			adapter = new ArrayAdapter<T_Brand>(this, android.R.layout.simple_spinner_item, listbrand);
		}
		else{
			adapter = new ArrayAdapter<T_Brand>(this, android.R.layout.simple_spinner_item, BrandsActivity.coverBrandAdapter.list);
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner _spinBrand = (Spinner) _dialog.findViewById(R.id.SpinnerBrand);
		_spinBrand.setAdapter(adapter);
		_spinBrand.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				T_Brand _selectedBrand = (T_Brand) ((Adapter) arg0.getAdapter()).getItem(position);
				d("_spinBrand.position:" + position + ",id:" + id);
				
				// Models are read from the local database first. Only when none are stored does
				// LoadModelList fetch them; its onPostExecute fills the spinner later.
				_list = GetModelListHandler.getModelListFromDB(Catalog_Model_Dtl_Act.this, _selectedBrand.brandName);
				
				if (_list.size() >= 1) {
					_dummyModelAdapter.clear();
					
					for (int i = 0; i < _list.size(); i++) {
						_dummyModelAdapter.add(_list.get(i));
					}
					
					// Preselects the model this screen shows. pos_model stays -1 when no listed
					// model has this modelId.
					int pos_model = -1;
					for (int i = 0; i < _dummyModelAdapter.getCount(); i++) {
						Model spinModel = (Model) _spinModel.getItemAtPosition(i);
						if (spinModel.modelId.equals(modelId)) {
							pos_model = i;
							break;
						}
					}
					
					_spinModel.setSelection(pos_model);
					
				} else {
					LoadModelList taskModelList = new LoadModelList(arg1.getContext(), _selectedBrand.brandName);
					// Stored so onDestroy can cancel the fetch if the activity goes away first.
					_taskModelList = taskModelList;
					taskModelList.execute();
				}
				
				d("_list.size:" + _list.size());
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
		
		// Preselects the brand whose brandId matches this screen's brand. The spinner's listener
		// then receives that brand and loads its models.
		int pos = -1;
		for (int i = 0; i < _spinBrand.getCount(); i++) {
			T_Brand spinBrand = (T_Brand) _spinBrand.getItemAtPosition(i);
			if (spinBrand.brandId.equals(brandId)) {
				pos = i;
				break;
			}
		}
		
		_spinBrand.setSelection(pos);

		Button done = (Button) _dialog.findViewById(R.id.done);
		done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Animation shake = AnimationUtils.loadAnimation(Catalog_Model_Dtl_Act.this, R.anim.shake);
				
				// All three fields must be non-empty after trimming. Otherwise each empty field
				// shakes and an incomplete-fields message is shown, and the dialog stays open.
				if (email.getText().toString().trim().length() >= 1 && name.getText().toString().trim().length() >= 1
						&& phone.getText().toString().trim().length() >= 1) {
					if (!Utility.isValidEmail(email.getText().toString().trim())) {
						showDialogError(getResources().getString(R.string.msg_invalidemailformat));
					} else {
						// A model must be selected. The request carries the chosen model's
						// modelId, which may differ from this screen's modelId.
						Model _selectedModel = (Model) _spinModel.getSelectedItem();
						
						if (_selectedModel == null) {
							showMsg(getResources().getString(R.string.msg_select_model));
						} else {
							// Starts the send only if none is running; with valid input the dialog
							// is dismissed either way.
							if (_taskLucy == null) {
								_taskLucy = new TaskLucy(email.getText().toString().trim(), _selectedModel.modelId, name
										.getText().toString().trim(), phone.getText().toString().trim());
								
								_taskLucy.execute();
							}
							
							_dialog.dismiss();
						}
						
					}
				} else {
					if (email.getText().toString().trim().length() < 1) {
						email.clearAnimation();
						email.startAnimation(shake);
					}
					if (name.getText().toString().trim().length() < 1) {
						name.clearAnimation();
						name.startAnimation(shake);
					}
					if (phone.getText().toString().trim().length() < 1) {
						phone.clearAnimation();
						phone.startAnimation(shake);
					}
					showMsg(getResources().getString(R.string.msg_incompletefields));
				}
			}
		});
		Button cancel = (Button) _dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				_dialog.dismiss();
			}
		});
		
		_dialog.setTitle(getResources().getString(R.string.label_lucy));
		// Title styling applies only when the dialog window contains the platform title view
		// android.R.id.title.
		TextView titleView = (TextView) _dialog.getWindow().findViewById(android.R.id.title);
		if (titleView != null) {
			titleView.setTextColor(Color.BLACK);
			titleView.setTextAppearance(this, R.style.TextViewJustShadow2);
			titleView.setTypeface(null, Typeface.BOLD);
		}
		
		_dialog.setCancelable(true);
		_dialog.show();
	}
	
	/**
	 * Each VarSpec.variantSpecDetail holds entries separated by ";", with key and value separated
	 * by "#". Splitting on "#" without a limit means an entry is kept only if it yields exactly
	 * two parts: "Engine#1.5 L" becomes key Engine and value 1.5 L, while "Bore#75#mm" yields
	 * three parts and is dropped. Each kept pair is tagged with its VarSpec category for the
	 * expandable list.
	 */
	private void showDetailsStyle1() throws Exception {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.cat_model_viewspec, null);
		ExpandableListView listView = (ExpandableListView) textEntryView.findViewById(R.id.listView);
		
		M_SpecExpandableListAdapter adapter = new M_SpecExpandableListAdapter(this, new ArrayList<>(),
				new ArrayList<>());
		listView.setAdapter(adapter);
		
		for (int i = 0; i < dataVariantDetailsHandler.varSpecList.size(); i++) {
			VarSpec _obj = dataVariantDetailsHandler.varSpecList.get(i);
			
			String[] _keyValues = _obj.variantSpecDetail.split(";");
			for (int j = 0; j < _keyValues.length; j++) {
				String[] key_value = _keyValues[j].split("#");
				
				if (key_value.length == 2) {
					M_SpecDtl _item = new M_SpecDtl(_obj.variantSpecCategory, key_value[0], key_value[1]);
					d("adding " + _item);
					
					adapter.addItem(_item);
					adapter.notifyDataSetChanged();
				}
			}
		}
		
		// The title is built from selectedCarVariant.type, so a variant must already be chosen.
		AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(
				getResources().getString(R.string.details_of, selectedCarVariant.type)).setView(textEntryView)
				.setPositiveButton(getResources().getString(R.string.label_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		
		alertDialog.show();
	}
	
	/**
	 * Builds one category block with left and right headings. Each key/value pair goes into a
	 * RelativeLayout with keys aligned left and values aligned right, and each row is placed BELOW
	 * the previous one through its view id. split("#", 2) cuts only at the first "#", so
	 * "Size#10#20" gives key Size and value 10#20.
	 */
	private View writeLeftRight(ViewGroup mainLayout, String left, String right, String[] _keyValues,
			boolean select) {
		View child = getLayoutInflater().inflate(R.layout.cat_model_viewspec_child_simple, mainLayout, false);
		TextView kiri = (TextView) child.findViewById(R.id.TextViewKey);
		kiri.setTypeface(Typeface.SERIF, Typeface.BOLD);
		kiri.setText(left);
		TextView kanan = (TextView) child.findViewById(R.id.TextViewValue);
		kanan.setTypeface(Typeface.SERIF, Typeface.NORMAL);
		kanan.setText(right);

		RelativeLayout RL_SpecDetail = (RelativeLayout) child.findViewById(R.id.RL_SpecDetail);
		TextView[] aa = new TextView[_keyValues.length];
		TextView[] bb = new TextView[_keyValues.length];
		
		for (int j = 0; j < _keyValues.length; j++) {
			
			String[] key_value = _keyValues[j].split("#", 2);
			if (key_value.length == 2) {
				d("adding " + key_value[0]);
				
				aa[j] = new TextView(this);
				
				aa[j].setText(key_value[0]);
				aa[j].setTextSize(11.0f);
				aa[j].setTextColor(getResources().getColor(R.color.cape_cod));
				// The id lets the next key's BELOW rule refer to this view; values use ids from 20
				// upward in the same way.
				aa[j].setId(10 + j);
				
				RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				if (j > 0) {
					lp1.addRule(RelativeLayout.BELOW, aa[j - 1].getId());
				}
				aa[j].setLayoutParams(lp1);
				
				RL_SpecDetail.addView(aa[j]);
				
				bb[j] = new TextView(this);
				
				bb[j].setText(key_value[1]);
				bb[j].setTextSize(11.0f);
				bb[j].setId(20 + j);
				
				bb[j].setTextColor(getResources().getColor(R.color.cape_cod));
				bb[j].setTypeface(null, Typeface.BOLD);
				bb[j].setBackgroundColor(Color.RED);

				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if (j > 0) {
					lp2.addRule(RelativeLayout.BELOW, bb[j - 1].getId());
				}
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				bb[j].setLayoutParams(lp2);
				
				RL_SpecDetail.addView(bb[j]);
			}
		}
		
		return child;
	}
	
	/**
	 * Uses the same entry split as writeLeftRight, but each pair becomes a horizontal LinearLayout
	 * row with two weight-1 columns, so key and value each take half the width. Shading uses the
	 * raw entry index j, so an entry without "#" still counts. For example, with entries 0, 1 and
	 * 2 where entry 1 lacks "#", rows 0 and 2 are shown and both are unshaded.
	 */
	private View writeLeftRightInLL(ViewGroup mainLayout, String left, String right, String[] _keyValues) {
		View child = getLayoutInflater().inflate(R.layout.cat_model_viewspec_child_simple, mainLayout, false);
		TextView kiri = (TextView) child.findViewById(R.id.TextViewKey);
		kiri.setTypeface(Typeface.SERIF, Typeface.BOLD);
		kiri.setText(left);
		TextView kanan = (TextView) child.findViewById(R.id.TextViewValue);
		kanan.setTypeface(Typeface.SERIF, Typeface.NORMAL);
		kanan.setText(right);
		
		LinearLayout LL_SpecDetail = (LinearLayout) child.findViewById(R.id.LL_SpecDetail);
		TextView[] aa = new TextView[_keyValues.length];
		TextView[] bb = new TextView[_keyValues.length];
		
		for (int j = 0; j < _keyValues.length; j++) {
			String[] key_value = _keyValues[j].split("#", 2);
			
			LinearLayout LL01 = new LinearLayout(this);
			// Alternate row shading
			if (j % 2 != 0) {
				LL01.setBackgroundColor(getResources().getColor(R.color.silver));
			}
			LL01.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (key_value.length == 2) {
				aa[j] = new TextView(this);
				
				aa[j].setText(key_value[0]);
				aa[j].setTextSize(11.0f);
				aa[j].setTextColor(getResources().getColor(R.color.cape_cod));
				aa[j].setId(10 + j);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp1.weight = 1;
				lp1.gravity = Gravity.LEFT;
				aa[j].setLayoutParams(lp1);
				
				LL01.addView(aa[j]);
				
				bb[j] = new TextView(this);
				
				bb[j].setText(key_value[1]);
				bb[j].setTextSize(11.0f);
				bb[j].setId(20 + j);
				
				bb[j].setTextColor(getResources().getColor(R.color.cape_cod));
				bb[j].setTypeface(null, Typeface.BOLD);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				lp2.weight = 1;
				lp2.gravity = Gravity.RIGHT;
				bb[j].setLayoutParams(lp2);
				LL01.addView(bb[j]);
				
				LL_SpecDetail.addView(LL01);
			}
			
		}
		
		return child;
	}
	
	/**
	 * Builds the full-screen details dialog used by the details button. It shows a price line,
	 * then one block per VarSpec category, and the title names the selected variant's type.
	 */
	private void showDetailsStyle2() throws Exception {
		View mainView = getLayoutInflater().inflate(R.layout.cat_model_viewspec_simple, null);
		
		LinearLayout LL_Main01 = (LinearLayout) mainView.findViewById(R.id.LL_Main01);
		
		for(VarPrice _obj : dataVariantDetailsHandler.varPriceList){
			
			if (!_obj.area.toLowerCase().trim().startsWith("jakarta")) {
				continue;
			}
			
			try {
				String _harga_asli = RupiahWatcher.parseMoney(_obj.price);
				double userInputValue = Double.parseDouble(_harga_asli);
	
				String convertedUangStr = RupiahWatcher.numberToUang(userInputValue, "Rp");
				String formattedPrice = "Rp. "+ convertedUangStr;
			} catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
			
		// Shows "Rp. " followed by txtPrice. If no priced variant has been tapped this instance,
		// it reads "Rp. -".
		TextView tvPrice = (TextView) mainView.findViewById(R.id.tvPrice);
		tvPrice.setText("Rp. "+ txtPrice);
		
		// Each category becomes a block with an empty right-hand heading and its ";"-separated
		// entries listed beneath.
		for (VarSpec _obj : dataVariantDetailsHandler.varSpecList) {
			
			String[] _keyValues = _obj.variantSpecDetail.split(";");
			LL_Main01.addView(writeLeftRightInLL(LL_Main01, _obj.variantSpecCategory, "", _keyValues));
		}
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(mainView);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.boltedprofilebg1);
		
		TextView bannerDetail = (TextView) dialog.findViewById(R.id.bannerDetail);
		bannerDetail.setText(getResources().getString(R.string.details_of, selectedCarVariant.type));
		dialog.setCancelable(true);
		// The window draws without layout limits and blurs what is behind it. Back or a touch
		// outside closes it.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setAttributes(lp);
		
		dialog.show();
		
	}
	
	/**
	 * Runs on TaskDownload360's background thread. It makes sure every frame in
	 * data360Handler.list is in the local file cache and records newly cached frames in the
	 * database. It returns whether the handler reports the current colorId as rotatable, and false
	 * on any exception.
	 */
	public boolean get360(TaskDownload360 progressTask) {
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		
		try {
			try {
				dbHelper.openDataBase();
				ArrayList<Model360> _cacheList = new ArrayList<Model360>();
				
				for (int i = 0; i < data360Handler.list.size(); i++) {
					if (progressTask != null) {
						// Reports percent done after each frame. With 4 frames, i=0 gives
						// (1/4)*100 = 25 and i=3 gives 100.
						progressTask.setProgress((int) (((float) (i + 1)/(float) data360Handler.list.size()) * 100));
					}
					Model360 _m = data360Handler.list.get(i);
					// A frame already marked "1" is fetched again only if its file is missing from
					// the cache; if the file exists, nothing is done for it.
					if (Utility.sNVL(_m.cacheReady).equals("1")) {
						// marked as cached, but the file may be missing: fetch it again
						if (!Utility.isCacheExists(this, _m.imageUrl)) {
							String temp = Utility.sNVL(Utility.startAndGetCacheFileBinary(this, _m.imageUrl));
							if (temp.length() > 0) {
								_m.cacheReady = "1";
								_cacheList.add(_m);
							}
						}
					} else {
						// Unmarked frames are always fetched. A non-empty returned string counts
						// as success, and the frame is queued for the database update.
						String temp = Utility.sNVL(Utility.startAndGetCacheFileBinary(this, _m.imageUrl));
						// if not empty, the file is cached
						if (temp.length() > 0) {
							// update cache status
							_m.cacheReady = "1";
							_cacheList.add(_m);
						}
					}
				}
				
				// The database is written only when at least one frame changed state in this pass.
				if (_cacheList.size() > 0) {
					// update db
					data360Handler.updateCache(dbHelper, _cacheList);
				}
				
				boolean ret = data360Handler.checkIsCanRotate(dbHelper, new String[] { data360Handler.colorId });
				return ret;
				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		} finally {
			// Close failures are ignored so they cannot replace the value already being returned.
			try {
				dbHelper.close();
			} catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		reCheckLayout();
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Sizes the image flipper and main image by orientation, screen type and screen width. For
	 * example, landscape with screen type 1 and width 480 gives a 300-pixel flipper and a
	 * 280-pixel image. On small screens only width 320 (landscape), 240 (portrait) and 480 get
	 * fixed heights; any other width leaves both parameters null and the current sizes untouched.
	 */
	private void reCheckLayout() {
		
		int screenType = getScreenType();
		int screenWidth = getScreenWidth();

		ViewGroup curViewGroup = (ViewGroup) findViewById(R.id.layoutVariants);
		LinearLayout layoutSpec01 = (LinearLayout) findViewById(R.id.layoutSpec01);
		
		boolean isLandscape = Utility.isLandscape(this);
		
		int st = getScreenType();
		// In landscape on a screen type above 1, clicks the vehicles tab so the vehicles page is
		// shown.
		if (isLandscape && st > 1) {
			Button BtnVehicleTab = (Button) findViewById(R.id.BtnVehicleTab);
			BtnVehicleTab.performClick();
		}
		
		RelativeLayout headerAvailColors = (RelativeLayout) findViewById(R.id.headerAvailColors);
		// The available-colors header is hidden in landscape and shown in portrait.
		headerAvailColors.setVisibility(isLandscape ? View.GONE : View.VISIBLE);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.LLDetail);
		LinearLayout.LayoutParams curParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		SafeViewFlipper layout_one = (SafeViewFlipper) findViewById(R.id.layout_one);
		LinearLayout.LayoutParams pVF1 = null;
		LinearLayout.LayoutParams curParams = null;
		if (isLandscape) {
			if (screenType < 2) {
				if (screenWidth == 320) {
					pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
					curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180);
				} else if (screenWidth == 480) {
					pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
					curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 280);
				}
			} else {
				// Larger screens get a fixed flipper height of 350 in landscape or 400 in
				// portrait, and the main image wraps its content.
				pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 350);
				curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		} else {
			if (screenType < 2) {
				if (screenWidth == 240) {
					pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
					curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 180);
				} else if (screenWidth == 480) {
					pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300);
					curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 280);
				}
			} else {
				pVF1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400);
				curParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}

		if (pVF1 != null) {
			layout_one.setLayoutParams(pVF1);
		}
		
		if (curParams != null) {
			// The main image is centered in whichever size was chosen.
			curParams.gravity = Gravity.CENTER;
			mainImage.setLayoutParams(curParams);
		}
		
		Gallery galleryColor = (Gallery) findViewById(R.id.galleryColor);
		
		// The color gallery background differs between landscape and portrait.
		galleryColor.setBackgroundResource(isLandscape ? R.drawable.backrepeat : R.drawable.backmodeldtlgallerylayer);
	}
	
	@Override
	protected void onDestroy() {
		if (_taskDownloadModel != null) {
			cancelDownloadModel();
		}
		if (_taskDownloadAcc != null) {
			_taskDownloadAcc.cancel(true);
		}
		if (_taskDownloadVariants != null) {
			_taskDownloadVariants.cancel(true);
		}
		if (_taskDownload360 != null) {
			cancelDownload360();
		}
		if (_taskLucy != null) {
			_taskLucy.cancel(true);
		}
		if (_taskModelList != null) {
			_taskModelList.cancel(true);
		}
		
		super.onDestroy();
	}
	
	/**
	 * Runs on the UI thread after the model download. It copies the handler lists into arrays for
	 * the adapters, wires the color gallery, builds the page dots and wires the variant gallery.
	 * It then restores the saved gallery positions and sets the main image.
	 */
	public void setLayout() throws Exception {
		ColorImage[] c = new ColorImage[dataModelHandler.colorImageList.size()];
		for (int i = 0; i < c.length; i++) {
			c[i] = dataModelHandler.colorImageList.get(i);
		}
		CarColorListAdapter _adapter = new CarColorListAdapter(this, R.layout.color_gallery_row, c);
		
		galleryColor = (Gallery) findViewById(R.id.galleryColor);
		galleryColor.setAdapter(_adapter);
		// A tap changes the main image, selectedColor, the saved color position and the header.
		galleryColor.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CarColorListAdapter adapter = (CarColorListAdapter) parent.getAdapter();
				ColorImage _c = adapter.getItem(position);
				LoaderImageViewCache mainImage = (LoaderImageViewCache) findViewById(R.id.MainImage01);
				mainImage.setImageDrawable(_c.colorImageUrl);
				
				LAST_COLOR_POSITION = position;
				selectedColor = _c;
				
				setDefaultHeader();
			
			}
		});
		
		galleryColor.setSelection(LAST_COLOR_POSITION, false);
		// A swipe selection changes the dot row, the main image and selectedColor, but leaves
		// LAST_COLOR_POSITION and the header unchanged.
		galleryColor.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				CarColorListAdapter adapter = (CarColorListAdapter) arg0.getAdapter();
				layout_dots.setDisplayedChild(arg2);
				ColorImage _c = adapter.getItem(arg2);
				mainImage.setImageDrawable(_c.colorImageUrl);
				
				selectedColor = _c;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		galleryColor.setSelection(LAST_COLOR_POSITION, false);
		
		// Builds one dot row per color, so layout_dots child n matches gallery position n.
		buildDots(c.length);
		
		CarVariantAWO[] v = new CarVariantAWO[dataModelHandler.variantsList.size()];
		for (int i = 0; i < v.length; i++) {
			v[i] = dataModelHandler.variantsList.get(i);
		}
		
		// No variants: reload once
		if (v.length < 1) {
			// Reload goes ahead only when no task is active. TaskDownloadModel clears its own
			// field before calling setLayout, so the retry runs whenever the accessory, variant,
			// 360 and call-back tasks are idle. Setting the counter to 1 stops a second empty
			// result from retrying again.
			if(refreshCountVariant == 0){
				refreshCountVariant = 1;
				reload();
			}
		}
		
		galleryCarVariant = (Gallery) findViewById(R.id.gallerySpec);
		galleryCarVariant.setAdapter(new CarSpecListAdapter(this, R.layout.spec_row, v));
		
		galleryCarVariant.setSelection(0);
		// A tap shows the variant's spec and animated price tag and keeps its price in txtPrice
		// unless it is "call". It also remembers the variant and its position for later dialogs
		// and rebuilds.
		galleryCarVariant.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				CarSpecListAdapter adapter = (CarSpecListAdapter) parent.getAdapter();
				CarVariantAWO _c = adapter.getItem(position);
				displaySpec(_c);
				setPriceTag(_c.indicatorPrice); 
				if (!_c.indicatorPrice.equalsIgnoreCase("call")) {
					txtPrice = _c.indicatorPrice;
				} 
                selectedCarVariant = _c;
                LAST_SPEC_POSITION = position;
			}
		});
		
		galleryCarVariant.setSelection(LAST_SPEC_POSITION, false);
		// Passing null makes displaySpec use the gallery's currently selected variant.
		displaySpec(null);
		
		// Used only when the model download set a main image URL; TaskDownloadModel clears this
		// field before each fetch.
		if (dataModelHandler.mainImageUrl != null) {
			mainImage.setImageDrawable(dataModelHandler.mainImageUrl);
		}
		
		// On the first layout the main image switches to the selected color's image, replacing the
		// model image set just above.
		if (firstTime) {
			LoaderImageViewCache mainImage = (LoaderImageViewCache) findViewById(R.id.MainImage01);
			selectedColor = (ColorImage) galleryColor.getSelectedItem();
			
			if (selectedColor != null)
				mainImage.setImageDrawable(selectedColor.colorImageUrl);
			firstTime = false;
		}
	}
	
	/**
	 * Shows the given variant, or the gallery's selected one when value is null. An empty
	 * specification shows " - ". Otherwise the text is rendered as HTML with the variant type bold
	 * and underlined, followed by a colon and the specification.
	 */
	private void displaySpec(CarVariantAWO value) {
		CarVariantAWO selected;
		if (value == null)
			selected = (CarVariantAWO) galleryCarVariant.getSelectedItem();
		else
			selected = value;
		
		specText = (TextView) findViewById(R.id.TextViewSpec);
		if (selected == null) {
			specText.setText(getString(R.string.label_empty));
		} else {
			specText.setText(Utility.sNVL(selected.specification).length() < 1 ? " - " : Html.fromHtml("<b><u>"
					+ selected.type + "</u></b>:" + " " + selected.specification));
		}
	}
	
	/**
	 * The arrays are final so each grid's click listener opens the picture dialog on the same
	 * array at the tapped index, letting the user page through all items of that grid.
	 */
	public void setLayoutAcc() throws Exception {
		final Accessories[] _extItems = new Accessories[dataAccessoriesHandler.exteriorAccList.size()];
		for (int i = 0; i < dataAccessoriesHandler.exteriorAccList.size(); i++) {
			_extItems[i] = dataAccessoriesHandler.exteriorAccList.get(i);
			d("setLayoutAcc.adding exterior " + _extItems[i]);
		}
		
		ExteriorInteriorListAdapter _extAdapter = new ExteriorInteriorListAdapter(this, R.layout.extint_row, _extItems);
		gridViewExt = (GridView) findViewById(R.id.gridViewExt);
		gridViewExt.setAdapter(_extAdapter);
		gridViewExt.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPictures2(_extItems, position, "Exterior");
			}
		});
		
		final Accessories[] _intItems = new Accessories[dataAccessoriesHandler.interiorAccList.size()];
		for (int i = 0; i < dataAccessoriesHandler.interiorAccList.size(); i++) {
			_intItems[i] = dataAccessoriesHandler.interiorAccList.get(i);
			d("setLayoutAcc.adding interior " + _intItems[i]);
		}
		
		ExteriorInteriorListAdapter _intAdapter = new ExteriorInteriorListAdapter(this, R.layout.extint_row, _intItems);
		gridViewInt = (GridView) findViewById(R.id.gridViewInt);
		gridViewInt.setAdapter(_intAdapter);
		gridViewInt.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showPictures2(_intItems, position, "Interior");
			}
		});
		
	}
	
	/**
	 * Fetches a brand's model list when the database has none stored, showing a progress dialog
	 * meanwhile. It then rebuilds the call-back dialog's model spinner from the database.
	 */
	private class LoadModelList extends AsyncTask<Void, Integer, Void> {
		
		private Context ctx;
		private ProgressDialog dialog;
		private String brandName;
		
		public LoadModelList(Context ctx, String brandName) {
			this.ctx = ctx;
			dialog = new ProgressDialog(ctx);
			this.brandName = brandName;
		}
		
		@Override
		protected Void doInBackground(Void... args) {
			try {
				// Errors are only printed; onPostExecute still reads whatever the database holds
				// for the brand.
				dataModelListHandler.populateListEx(Catalog_Model_Dtl_Act.this, brandName, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait..");
			dialog.show();
		}
		
		protected void onCancelled() {
			super.onCancelled();
			dialog.dismiss();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// _list is replaced with a fresh database read. The spinner is then refilled and
			// preselected on this screen's modelId, the same way as in the brand listener.
			_list.clear();
			_list = GetModelListHandler.getModelListFromDB(Catalog_Model_Dtl_Act.this, brandName);
			
			_dummyModelAdapter.clear();
			
			for (int i = 0; i < _list.size(); i++) {
				_dummyModelAdapter.add(_list.get(i));
			}
			
			int pos_model = -1;
			for (int i = 0; i < _dummyModelAdapter.getCount(); i++) {
				Model spinModel = (Model) _spinModel.getItemAtPosition(i);
				if (spinModel.modelId.equals(modelId)) {
					pos_model = i;
					break;
				}
			}
			_spinModel.setSelection(pos_model);
			
			dialog.dismiss();
		}
		
	}
	
	/**
	 * An empty value clears the tag. Otherwise parseMoney's output is parsed as a double and
	 * formatted by numberToUang with the prefix "Price Rp. ". If parseMoney yields text that is
	 * not a number, the tag reads "Call".
	 */
	private void setPriceTag(String money) {
		final TextView priceTag = (TextView) findViewById(R.id.priceTag);
		String str = "";
		
		try {
			if (Utility.isEmpty(money)) {
				str = "";
			} else {
				String _harga_asli = RupiahWatcher.parseMoney(money);
				double userInputValue = Double.parseDouble(_harga_asli);

				String convertedUangStr = RupiahWatcher.numberToUang(userInputValue, "Rp");
				str = "Price Rp. "+ convertedUangStr;

			}
			
			priceTag.setText(str);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			priceTag.setText("Call");
		}
		
		// A 250 ms fade-in that keeps full opacity after it ends; clearing first restarts it on
		// every tap.
		final AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
		aa.setDuration(250);
		aa.setFillAfter(true);
		
		priceTag.clearAnimation();
		priceTag.startAnimation(aa);
	}
	
	/**
	 * Turns accessories into APicture items and opens the swipeable picture dialog at initIndex.
	 * The caption is "Exterior" or "Interior" followed by the accessories label.
	 */
	private void showPictures2(Accessories[] acc, int initIndex, String caption) {
		APicture pics[] = new APicture[acc.length];
		for (int i = 0; i < acc.length; i++) {
			// A null name or the literal text "null" is blanked on the accessory object itself, so
			// the grid keeps the blank name afterwards.
			if (acc[i].name == null || acc[i].name.equalsIgnoreCase("null"))
				acc[i].name = "";
			pics[i] = new APicture(acc[i].imageUrl, acc[i].name);
		}
		
		PictureDialog pictureDialog = new PictureDialog(this, pics, initIndex);
		pictureDialog.setTitle(caption + " " + getString(R.string.label_accessories));
		pictureDialog.setCanceledOnTouchOutside(true);
		pictureDialog.getWindow().setBackgroundDrawableResource(R.drawable.filled_box_cat);
		pictureDialog.show();
	}
	
	/**
	 * Shows percent progress, such as "360 [25%]", inside the progress_specificdata string.
	 */
	protected void updateProgress360(String msg) {
		labelProgress360 = (TextView) findViewById(R.id.labelProgress360);
		labelProgress360.setText(getResources().getString(R.string.progress_specificdata, "360 [" + msg + "]"));
	}
	
	private void showProgress360(boolean show) {
		layout360 = (RelativeLayout) findViewById(R.id.layout360);
		// INVISIBLE keeps the panel's space in the layout while hidden.
		layout360.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Reads the logged-in user's profile from t_user into user. The email is upper-cased on both
	 * sides of the comparison, and its single quotes are doubled so it stays inside the SQL string
	 * literal.
	 */
	private void loadUserProfile() {
		String email = Utility.getLoggedUser(getApplicationContext());
		user.setEmail(email);
		
		String query = "select firstName, lastName, address, city, Phone1, Phone2 from t_user " + "where upper(email) = '"
				+ email.toUpperCase().replace("'", "''") + "'";
		
		DBHelper dbHelper = DBHelper.getDBAdapterInstance(this);
		ArrayList<ArrayList<String>> arr_res = new ArrayList<ArrayList<String>>();
		ArrayList<String> arr_user = new ArrayList<String>();
		
		try {
			dbHelper.openDataBase();
			arr_res = dbHelper.selectRecordsArrayList(query, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbHelper.close();
		}
		
		// Columns are read by position in the select order. If several rows match, the last one
		// wins; on a database error the profile fields stay unset.
		if (arr_res.size() > 0) {
			for (int i = 0; i < arr_res.size(); i++) {
				arr_user = arr_res.get(i);
				user.setFirstName(arr_user.get(0));
				user.setLastName(arr_user.get(1));
				user.setAddress(arr_user.get(2));
				user.setCity(arr_user.get(3));
				user.setPhone1(arr_user.get(4));
				user.setPhone2(arr_user.get(5));
			}
		}
	}
    
    private void clearAllCache() {
        // Clears cached model and accessory data for this modelId, and variant detail data with no
        // key filter.
        dataModelHandler.clearCache(this, new String[] { modelId });
        dataVariantDetailsHandler.clearCache(this, null);
        dataAccessoriesHandler.clearCache(this, new String[] { modelId });
    }
	
	/**
	 * Runs only when every task is idle. It forgets the chosen color and variant, empties the
	 * galleries and grids, clears cached and in-memory handler data, and then downloads the model
	 * and accessories again. Variant details and 360 frames load again only on demand.
	 */
	private void reload() {
		if (isDownloadComplete()) {
			selectedColor = null;
			selectedCarVariant = null;
			
            if(galleryColor != null)
                galleryColor.removeAllViewsInLayout();
            if(galleryCarVariant != null)
                galleryCarVariant.removeAllViewsInLayout();
            if(gridViewExt != null)
                gridViewExt.removeAllViewsInLayout();
            if(gridViewInt != null)
                gridViewInt.removeAllViewsInLayout();
			
			clearAllCache();
			
			dataModelHandler.clear();
			dataAccessoriesHandler.clear();
			dataVariantDetailsHandler.clear();
			
			startDownloadModel();
            startDownloadAccessories();
			reCheckLayout();
		}
	}
	
	private boolean isDownloadComplete() {
		// True when none of the model, 360, accessory, variant and call-back tasks is running; the
		// model-list fetch is not counted.
		return _taskDownloadModel == null && _taskDownload360 == null && _taskDownloadAcc == null
				&& _taskDownloadVariants == null && _taskLucy == null;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menu.findItem(R.id.item_refresh).setEnabled(isDownloadComplete());
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.catalog_dtl_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		if (item.getItemId() == R.id.item_refresh) {
			startDownloadModel();
			reCheckLayout();
			res = true;
		} else
			res = super.onOptionsItemSelected(item);
		return res;
	}
	
	/**
	 * Downloads the 360 frame list for the selected color, caches the frames through get360 and
	 * fills See360.mPhotoFiles. It then opens See360, and a progress panel is shown meanwhile.
	 */
	public class TaskDownload360 extends AsyncTask<Void, Integer, String> {
		
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			updateProgress360(values[0].toString() + "%");
		}
		
		protected void onCancelled() {
			d("TaskDownload360.onCancelled()");
			showProgress360(false);
			super.onCancelled();
		};
		
		@Override
		protected void onPreExecute() {
			d("TaskDownload360.onPreExecute()");
			super.onPreExecute();
			showProgress360(true);
		}
		
		/**
		 * Lets get360, which runs on the background thread, publish a percentage; onProgressUpdate
		 * then receives it on the UI thread.
		 */
		public void setProgress(int value) {
			publishProgress(value);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Start fetching
			try {
				// Any failure here is only printed; the cache step still runs on whatever the
				// handler's list holds.
				data360Handler.populateList360(Catalog_Model_Dtl_Act.this, selectedColor.colorId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// get cache
				boolean _cek = get360(this);
				if (_cek) {
					// Each frame path is the app cache directory plus the file name taken from the
					// frame's URL. _x advances only after a path is stored, so stored paths run
					// from index 0 without gaps.
					See360.mPhotoFiles = new String[data360Handler.list.size()];
					int _x = 0;
					for (int i = 0; i <= data360Handler.list.size() - 1; i++) {
						try {
							See360.mPhotoFiles[_x] = getCacheDir().getPath()
									+ "/"
									+ Utility.getFileName((new URL(data360Handler.list
											.get(i).imageUrl)));
							_x += 1;
						} catch (MalformedURLException e) {
							e.printStackTrace();
						}
					}
					// "ok" only when frames exist; null means no viewer will be opened.
					return (data360Handler.list.size() > 0) ? "ok" : null;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			d("TaskDownload360.onPostExecute()");
			super.onPostExecute(result);
			
			showProgress360(false);
			try {
				// The viewer opens only with a result and at least one frame path, with the title
				// set to the model name plus " 360'". The task field is cleared in finally even if
				// startActivity throws.
				if (result != null) {
					if (See360.mPhotoFiles != null
							&& See360.mPhotoFiles.length >= 1) {
						Intent i = new Intent(Catalog_Model_Dtl_Act.this,
								See360.class);
						i.putExtra("title", (modelName + " 360'"));
						startActivity(i);
					}
				}
			} finally {
				_taskDownload360 = null;
			}
		}
		
	}
	
	/**
	 * Every getView inflates a new row without reusing convertView. The row shows the color name
	 * in white and the shadowed thumbnail.
	 */
	public class CarColorListAdapter extends ArrayAdapter<ColorImage> {
		
		public CarColorListAdapter(Context context, int textViewResourceId, ColorImage[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.color_gallery_row, parent, false);
			ColorImage _data = getItem(position);
			
			TextView label = (TextView) v.findViewById(R.id.TextView01);
			label.setText(_data.colorImageName);
			label.setTextColor(Color.WHITE);
			
			LoaderImageViewCache icon = (LoaderImageViewCache) v.findViewById(R.id.Icon01);
			icon.setShadow(true);
			icon.setShadowRadius(4);
			
			icon.setImageDrawable(_data.colorImageThumbnail);
			return v;
		}
		
	}
	
	/**
	 * One white variant-type label per row of the variant gallery.
	 */
	public class CarSpecListAdapter extends ArrayAdapter<CarVariantAWO> {
		
		public CarSpecListAdapter(Context context, int textViewResourceId, CarVariantAWO[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.spec_row, parent, false);
			CarVariantAWO _data = getItem(position);
			
			TextView label = (TextView) v.findViewById(R.id.TextView01);
			label.setText(_data.type);
			label.setTextColor(Color.WHITE);
			return v;
		}
		
	}
	
	/**
	 * One row per price entry, with the area on the left and the price on the right, both in
	 * white.
	 */
	public class CarPriceListAdapter extends ArrayAdapter<VarPrice> {
		
		public CarPriceListAdapter(Context context, int textViewResourceId, VarPrice[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = getLayoutInflater().inflate(R.layout.price_row, parent, false);
			VarPrice _data = getItem(position);
			
			TextView label1 = (TextView) v.findViewById(R.id.TextViewLeft);
			label1.setText(_data.area);
			label1.setTextColor(Color.WHITE);
			
			TextView label2 = (TextView) v.findViewById(R.id.TextViewRight);
			label2.setText(_data.price);
			label2.setTextColor(Color.WHITE);
			return v;
		}
		
	}
	
	/**
	 * Downloads the model's colors, variants and main image into dataModelHandler, then builds the
	 * screen through setLayout.
	 */
	public class TaskDownloadModel extends AsyncTask<Void, Void, Void> {
		
		protected void onCancelled() {
			_taskDownloadModel = null;
			super.onCancelled();
		}
		
		@Override
		protected void onPreExecute() {
			// The header shows the download progress text until onPostExecute restores the default
			// header.
			setHeader(getResources().getString(R.string.progress2_specificdata, modelName));
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Start fetching
			String lastSynchronizeDate = Utility.getLastUpdateDateFromTable(Catalog_Model_Dtl_Act.this, "t_model_colors", "lastSynchronizeDate", "where modelId = '"
					+ String.valueOf(modelId).replace("'", "''") + "'");
			try {
				// Clearing these first means a failed fetch leaves mainImageUrl null, so setLayout
				// does not show an earlier model's image.
				dataModelHandler.modelId = null;
				dataModelHandler.modelName = null;
				dataModelHandler.mainImageUrl = null;
				
				dataModelHandler.populateListsEx(Catalog_Model_Dtl_Act.this, modelId, modelName, lastSynchronizeDate);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared before setLayout so a reload triggered from setLayout sees this task as
			// finished.
			_taskDownloadModel = null;
			super.onPostExecute(result);
			
			try {
				setLayout();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			setDefaultHeader();
			
			firstTime = false;
		}
	}
	
	/**
	 * Downloads price and spec details for selectedCarVariant. It then shows the price list or the
	 * details dialog, depending on the flag it was started with, and keeps both buttons disabled
	 * meanwhile.
	 */
	public class TaskDownloadVariants extends AsyncTask<String, Void, String> {
		
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		protected void onCancelled() {
			setDefaultHeader();
			super.onCancelled();
		};
		
		@Override
		protected String doInBackground(String... params) {
			// Start fetching
			try {
				dataVariantDetailsHandler.populateListEx(Catalog_Model_Dtl_Act.this, selectedCarVariant.variantId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return params[0];
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			// Both buttons are disabled and labelled as waiting until onPostExecute re-enables
			// them in its finally block.
			waitPricesDetailButton(false);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				AlertDialog alertDialog = null;
				View textEntryView = null;
				// Any flag other than "details" shows prices. An empty price list returns early,
				// but the finally block still clears the task and re-enables the buttons.
				if (!result.equals("details")) {
					
					try {
						if (dataVariantDetailsHandler.varPriceList.size() < 1) {
							return;
						}
						
						VarPrice[] _buf = new VarPrice[dataVariantDetailsHandler.varPriceList.size()];
						for (int i = 0; i < _buf.length; i++) {
							_buf[i] = dataVariantDetailsHandler.varPriceList.get(i);
						}
						
						CarPriceListAdapter adapter = new CarPriceListAdapter(Catalog_Model_Dtl_Act.this, R.layout.price_row,
								_buf);
						
						textEntryView = LayoutInflater.from(Catalog_Model_Dtl_Act.this).inflate(R.layout.cat_model_viewprice, null);
						
						ListView listView = (ListView) textEntryView.findViewById(R.id.listView01);
						listView.setAdapter(adapter);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// The price dialog is titled with the variant type and lists each area and
					// price through CarPriceListAdapter.
					alertDialog = new AlertDialog.Builder(Catalog_Model_Dtl_Act.this).setTitle(
							getResources().getString(R.string.price_of, selectedCarVariant.type)).setView(textEntryView)
							.setPositiveButton(getResources().getString(R.string.label_done), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
					
					alertDialog.show();
					
					return;
				} else {// details
					try {
						// The details dialog opens only when at least one spec category was
						// downloaded.
						if (dataVariantDetailsHandler.varSpecList.size() < 1) {
							return;
						}
						
						showDetailsStyle2();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			} finally {
				_taskDownloadVariants = null;
				waitPricesDetailButton(true);
			}
		}
		
	}
	
	/**
	 * A missing thumbnail URL falls back to the nophoto.png name, and the literal text "null" in
	 * name or partNumber shows as blank. The image is stretched to fill its cell.
	 */
	class ExteriorInteriorListAdapter extends ArrayAdapter<Accessories> {
		
		public ExteriorInteriorListAdapter(Context context, int textViewResourceId, Accessories[] objects) {
			super(context, textViewResourceId, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String img = "@drawable/nophoto.png";
			View v = getLayoutInflater().inflate(R.layout.extint_row, parent, false);
			Accessories _data = getItem(position);
			if (_data.imageThumbnailUrl.length() >= 1) {
				img = _data.imageThumbnailUrl;
			}
			TextView label = (TextView) v.findViewById(R.id.TextView01);
			if (_data.name.equalsIgnoreCase("null"))
				label.setText("");
			else
				label.setText(_data.name);
			
			TextView labelPartNo = (TextView) v.findViewById(R.id.TextViewPartNo);
			if (_data.partNumber.equalsIgnoreCase("null"))
				labelPartNo.setText("");
			else
				labelPartNo.setText(_data.partNumber);
			
			LoaderImageViewCache icon = (LoaderImageViewCache) v.findViewById(R.id.Icon01);
			icon.setShadow(false);
			icon.setShadowRadius(4);
			icon.setImageDrawableIfNotFound("nophoto.png");
			icon.setImageDrawable(img);
			icon.mImage.setScaleType(ScaleType.FIT_XY);
			icon.mImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			return v;
		}
		
	}
	
	/**
	 * Downloads exterior and interior accessories for modelId into dataAccessoriesHandler, then
	 * fills the two grids through setLayoutAcc.
	 */
	public class TaskDownloadAccessories extends AsyncTask<Void, Void, Void> {
		
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Start fetching
			try {
				dataAccessoriesHandler.populateListsEx(Catalog_Model_Dtl_Act.this, modelId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			d("TaskDownloadAccessories.onPostExecute()");
			super.onPostExecute(result);
			
			try {
				setLayoutAcc();
			} catch (Exception x) {
				x.printStackTrace();
				return;
			} finally {
				// Cleared whether or not setLayoutAcc throws, so a later tap can start another
				// download.
				_taskDownloadAcc = null;
			}
			
		}
	}
	
	/**
	 * Requires a chosen variant; the "details" flag makes TaskDownloadVariants open the details
	 * dialog.
	 */
	public void viewDetail(View v) {
		if (selectedCarVariant == null) {
			showMsg(getResources().getString(R.string.msg_select_variants));
			return;
		}
		startDownloadVariants("details");
	}
	
	/**
	 * Requires a chosen variant; the "prices" flag makes TaskDownloadVariants open the price list.
	 */
	public void viewPrices(View v) {
		if (selectedCarVariant == null) {
			showMsg(getResources().getString(R.string.msg_select_variants));
			return;
		}
		startDownloadVariants("prices");
	}
	
	/**
	 * Toggles both buttons without changing their labels.
	 */
	private void enablePricesDetailButton(boolean enable) {
		Button price = (Button) findViewById(R.id.ButtonPrice);
		price.setEnabled(enable);
		
		Button dtl = (Button) findViewById(R.id.ButtonDetail);
		dtl.setEnabled(enable);
	}
	
	/**
	 * false disables both buttons and shows the wait label; true restores their normal labels and
	 * enables them.
	 */
	private void waitPricesDetailButton(boolean enable) {
		Button price = (Button) findViewById(R.id.ButtonPrice);
		price.setEnabled(enable);
		price.setText(enable ? getString(R.string.cat_view_prices) : getString(R.string.label_wait));
		
		Button dtl = (Button) findViewById(R.id.ButtonDetail);
		dtl.setEnabled(enable);
		dtl.setText(enable ? getString(R.string.cat_view_detail) : getString(R.string.label_wait));
	}
	
	public void view360(View v) {
		// The call panel fades in only when it is not already visible, so repeated taps do not
		// replay the animation. The 360 download is ignored if one is already running.
		final RelativeLayout _layout = (RelativeLayout) findViewById(R.id.layoutCall);
		if (!_layout.isShown()) {
			Animation fadeImage = AnimationUtils.loadAnimation(this, R.anim.fade_in);
			fadeImage.reset();
			_layout.clearAnimation();
			_layout.startAnimation(fadeImage);
		}
		_layout.setVisibility(View.VISIBLE);
		
		startDownload360();
	}
	
	public void viewVehicles(View v) {
		d("viewAccessories:lastPageAcc=" + lastPageAcc + ",lastPageV_A" + lastPageV_A + ",PAGE_VEHICLES is "
				+ PAGE_VEHICLES);
		moveMainPage(PAGE_VEHICLES, false);
	}
	
	public void viewAccessories(View v) {
		// Accessories are downloaded only when arriving from the vehicles page; moving within the
		// accessories page triggers no new download.
		if (lastPageV_A != PAGE_ACCESSORIES) {
			startDownloadAccessories();
		}
		
		moveMainPage(PAGE_ACCESSORIES, true);
	}
	
	/**
	 * Flips layout_two to index with a slide whose direction follows moveFromRightToLeft; asking
	 * for the page already shown does nothing.
	 */
	private void moveMainPage(int index, boolean moveFromRightToLeft) {
		if (index != lastPageV_A) {
			layoutTwo = (ViewFlipper) findViewById(R.id.layout_two);
			layoutTwo.clearAnimation();
			if (moveFromRightToLeft) {
				layoutTwo.setInAnimation(GUI.inFromRightAnimation());
				layoutTwo.setOutAnimation(GUI.outToLeftAnimation());
			} else {
				layoutTwo.setInAnimation(GUI.inFromLeftAnimation());
				layoutTwo.setOutAnimation(GUI.outToRightAnimation());
			}
			
			layoutTwo.setDisplayedChild(index);
			lastPageV_A = index;
		}
	}
	
	/**
	 * Alternates between the flipper's two header TextViews: the text goes into the hidden one,
	 * which is then shown, so each change animates. The push-up animations are installed only
	 * while firstTime is true.
	 */
	private void setHeader(String msg) {
		layoutHeader = (ViewFlipper) findViewById(R.id.layout_header);
		
		if (firstTime) {
			layoutHeader.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
			layoutHeader.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		}
		
		if (layoutHeader.getDisplayedChild() == 0) {
			TextView _textHeader2 = (TextView) findViewById(R.id.TextViewHeader2);
			_textHeader2.setText(msg);
			layoutHeader.setDisplayedChild(1);
		} else {
			TextView _textHeader1 = (TextView) findViewById(R.id.TextViewHeader1);
			_textHeader1.setText(msg);
			layoutHeader.setDisplayedChild(0);
		}
	}
	
	public void viewExterior(View v) {
		moveSubPageAcc(PAGE_ACC_EXT, false);
	}
	
	public void viewInterior(View v) {
		moveSubPageAcc(PAGE_ACC_INT, true);
	}
	
	/**
	 * Same flip logic as moveMainPage, for the exterior and interior sub pages of layout_acc.
	 */
	private void moveSubPageAcc(int index, boolean moveFromRightToLeft) {
		if (index != lastPageAcc) {
			layoutAcc = (ViewFlipper) findViewById(R.id.layout_acc);
			layoutAcc.clearAnimation();
			if (moveFromRightToLeft) {
				layoutAcc.setInAnimation(GUI.inFromRightAnimation());
				layoutAcc.setOutAnimation(GUI.outToLeftAnimation());
			} else {
				layoutAcc.setInAnimation(GUI.inFromLeftAnimation());
				layoutAcc.setOutAnimation(GUI.outToRightAnimation());
			}
			
			layoutAcc.setDisplayedChild(index);
			lastPageAcc = index;
		}
	}
	
	/**
	 * Sends the call-back request on a background thread behind a non-cancelable progress dialog,
	 * then reports the outcome in a dialog.
	 */
	public class TaskLucy extends AsyncTask<Void, Void, String> {
		ProgressDialog dialog;
		private String _email;
		private String _modelId;
		private String _name;
		private String _phone;
		
		protected void onCancelled() {
			d("TaskLucy.onCancelled()");
			dialog.dismiss();
			super.onCancelled();
		};
		
		public TaskLucy(String email, String modelId, String name, String phone) {
			this._email = email;
			this._modelId = modelId;
			this._name = name;
			this._phone = phone;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			dialog.dismiss();
			// A null response, meaning the call failed, gives the generic error. Any reply other
			// than "success" is appended to that error message, and "success" gives the
			// confirmation message.
			if (result == null) {
				showDialogMsg(getResources().getString(R.string.msg_somethingwrong), R.drawable.lucywhite32, getResources()
						.getString(R.string.label_lucy));
			} else {
				if (!result.equalsIgnoreCase("success")) {
					showDialogMsg(getResources().getString(R.string.msg_somethingwrong) + " - " + result, R.drawable.lucywhite32, getResources()
							.getString(R.string.label_lucy));
				} else {
					showDialogMsg(getResources().getString(R.string.msg_lucyok), R.drawable.lucywhite32,"Request sent successfully");
				}
			}
			// Cleared only after the result dialog so viewLucy cannot open a new form while a send
			// is still pending.
			_taskLucy = null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			this.dialog = new ProgressDialog(Catalog_Model_Dtl_Act.this);
			this.dialog.setMessage("please wait...");
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(false);
			this.dialog.show();
		}
		
		@Override
		protected String doInBackground(Void... arg0) {
			
			CallJSON ws = new CallJSON();
			JSONObject _request = new JSONObject();
			String response = null;
			
			try {
				// The JSON body carries email, modelId, name and phone and goes to the service's
				// SendLetUsCallYou endpoint; a null reply is turned into an exception that is
				// caught below.
				_request.put("email", _email);
				_request.put("modelId", _modelId);
				_request.put("name", _name);
				_request.put("phone", _phone);
				
				response = ws.getResponseAsStringAfter_dWcf(ws.URL + "/SendLetUsCallYou", _request);
				if (response == null)
					throw new RuntimeException("Failed to fetch lucy from server !");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return response;
		}
		
	}

	// horizontal catalog view paging
	private void buildDots(int maxDot) {
		// Builds maxDot rows of maxDot dots, and in row i only dot i is enlarged from 8 to 12
		// pixels. Showing layout_dots child n therefore highlights dot n; for example, 3 colors
		// give 3 rows, and selecting color 1 shows the row whose middle dot is large.
		layout_dots.removeAllViews();
		for(int i=0; i<maxDot; i++){
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 12);
			params.gravity = Gravity.CENTER;
			ll.setGravity(Gravity.CENTER);
			ll.setLayoutParams(params);
			for(int j=0; j<maxDot; j++){
				ImageView dot = new ImageView(this);
				dot.setScaleType(ScaleType.FIT_XY);
				
				dot.setImageResource(R.drawable.dot_dark_1);
			
				LinearLayout.LayoutParams pDot = new LinearLayout.LayoutParams(8, 8);
				pDot.setMargins(9, 0, 9, 0);
				pDot.gravity = Gravity.CENTER;
				if(j == i){
					pDot.width = 12;
					pDot.height = 12;
				} 
				dot.setLayoutParams(pDot);
				ll.addView(dot);	
				
			}
			layout_dots.addView(ll);
		}	
	}

    public void onCreditCal(View v){
        	
        // A variant must be chosen first, because its type and variantId are passed on.
        if(selectedCarVariant == null){
            showDialogError("Please pick a variant first.");
            return;
        }

    	AlertDialog alertDialog = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle(getResources().getString(android.R.string.dialog_alert_title))
		.setMessage("This action will direct you to Credit Calculator.\nContinue ?")
		.setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
						
            @Override		  
            public void onClick(DialogInterface dialog, int whichButton) {
                // Opens the calculator in new-entry mode (ISEDIT false) with this screen's brand
                // and model names and ids plus the chosen variant. The request code is
                // CREDIT_CALC.
                Intent __i = new Intent(Catalog_Model_Dtl_Act.this, CalculatorEdit.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("ISEDIT", false);
                bundle.putString("brand", brandName);
                bundle.putString("model", modelName);
                bundle.putString("variant", selectedCarVariant.type);
                bundle.putString("brandId", brandId);
                bundle.putString("modelId", modelId);
                bundle.putString("variantId", selectedCarVariant.variantId);
                __i.putExtras(bundle);
                startActivityForResult(__i, CREDIT_CALC);         		
            }
        
        })
    	.setNegativeButton(getString(android.R.string.no), null).create();
    	
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // When the calculator returns RESULT_OK, isFromCalculator is set and a back press is
        // simulated. This screen then finishes and hands result -2 on to its own caller; other
        // results leave the screen open.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case CREDIT_CALC:
                	isFromCalculator = true;
                	onBackPressed();
            }
        }
    }
}
